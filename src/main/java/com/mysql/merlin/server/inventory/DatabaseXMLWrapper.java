/*
 * Read-only holder for one database element of an agent payload, carrying its name and the nested
 * tables wrapper; it has no setters.
 */
package com.mysql.merlin.server.inventory;

import com.mysql.merlin.server.agent.PayloadXMLWrapper;

public class DatabaseXMLWrapper implements PayloadXMLWrapper
{
  private static final long serialVersionUID = 1;

  // Maps to <name>
  private String name;

  // Maps to <tables>
  private TablesXMLWrapper tables;

  // getters
  public String getName()
  {
    return name;
  }

  public TablesXMLWrapper getTables()
  {
    return tables;
  }
}
