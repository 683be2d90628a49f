/*
 * Pairs a long count named available with a collection of alarms; both fields are final, but the
 * collection is stored as given.
 */
package com.mysql.etools.scratch.pom;

import java.util.Collection;

public class RuleAlarms {
	public final long available;
	public final Collection<RuleAlarm> alarms;

	public RuleAlarms(long available, Collection<RuleAlarm> alarms) {
		this.available = available;
		this.alarms = alarms;
	}
	
}
