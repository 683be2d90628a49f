/*
 * Holds a collection of alarms with a separate available count, both fixed at construction.
 */
package com.mysql.etools.scratch.bo.rule;

import java.util.Collection;

public class Alarms {
  public final long available;
  public final Collection<Alarm> alarms;

  public Alarms( long available, Collection<Alarm> alarms ) {
    this.available = available;
    this.alarms = alarms;
  }
}
