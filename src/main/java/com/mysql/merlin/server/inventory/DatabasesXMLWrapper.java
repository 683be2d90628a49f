/*
 * Holds the repeated database elements of a payload as one array, which the plural-named getter
 * returns directly.
 */
package com.mysql.merlin.server.inventory;

import com.mysql.merlin.server.agent.PayloadXMLWrapper;

public class DatabasesXMLWrapper implements PayloadXMLWrapper
{
  private static final long serialVersionUID = 1;

  // Maps to <database>
  private DatabaseXMLWrapper[] database;

  public DatabaseXMLWrapper[] getDatabases()
  {
    return database;
  }
}
