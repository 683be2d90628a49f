/*
 * Read-only holder for one table element of a payload, exposing only its name.
 */
package com.mysql.merlin.server.inventory;

import com.mysql.merlin.server.agent.PayloadXMLWrapper;

public class TableXMLWrapper implements PayloadXMLWrapper
{
  private static final long serialVersionUID = 1;

  // Maps to <name>
  private String name;

  // getters
  public String getName()
  {
    return name;
  }
}
