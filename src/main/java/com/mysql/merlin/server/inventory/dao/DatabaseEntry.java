package com.mysql.merlin.server.inventory.dao;

import com.mysql.util.Equals;

import java.io.Serializable;

/**
 * A Database entry represents a database name in the inventory on the server.
 */
public class DatabaseEntry implements Serializable
{
  private static final long serialVersionUID = 1;

  private final int server_id;
  private final int database_id;
  private String database_name;

  /**
   * Equal entries need the same server id, database id and name.
   */
  private final transient Equals equals = new Equals(this)
  {
    @Override
    protected boolean eval(Object obj)
    {
      DatabaseEntry other = (DatabaseEntry) obj;
      return (server_id == other.getServerId()
        && database_id == other.getDatabaseId()
        && database_name.equals(other.getDatabaseName()));
    }
  };

  public DatabaseEntry(int server_id, int database_id, String name)
  {
    this.server_id = server_id;
    this.database_id = database_id;
    this.database_name = name;
  }

  /**
   * @return a fresh entry, so the transient equality helper is initialised
   */
  private Object readResolve()
  {
    return new DatabaseEntry(server_id, database_id, database_name);
  }
  
  /**
   * @return server Id
   */
  public int getServerId()
  {
    return server_id;
  }
  
  /**
   * @return internal database id
   */
  public int getDatabaseId()
  {
    return database_id;
  }
  
  /**
   * @return database name
   */
  public String getDatabaseName()
  {
    return database_name;
  }

  @Override
  public boolean equals(Object object)
  {
    return equals.eq(object);
  }

  @Override
  public int hashCode()
  {
    // Consistent with equals, since equal entries share both ids. Example: server 3 with database
    // 5 gives 15, as does server 5 with database 3.
    return server_id * database_id;
  }
}
