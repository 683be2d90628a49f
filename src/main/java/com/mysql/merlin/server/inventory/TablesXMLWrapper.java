/*
 * Holds the repeated table elements under one tables element as an array, returned directly by
 * getTables.
 */
package com.mysql.merlin.server.inventory;

import com.mysql.merlin.server.agent.PayloadXMLWrapper;

public class TablesXMLWrapper implements PayloadXMLWrapper
{
  private static final long serialVersionUID = 1;

  // Maps to <table>
  private TableXMLWrapper[] table;

  public TableXMLWrapper[] getTables()
  {
    return table;
  }
}
