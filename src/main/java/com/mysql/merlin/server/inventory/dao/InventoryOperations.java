/*
 * Data access for the inv_databases table, mapping its rows to DatabaseEntry objects identified by
 * a database id and the owning server id. Each public lookup wraps a protected or private overload
 * in a DatabaseAction passed to execute. The inherited execute supplies the JDBCTemplate, and the
 * overload only binds parameters and runs one statement. The SQL text comes from getSql by key and
 * is read once per instance when the fields initialise. createDatabase looks up by name before
 * inserting, so a repeated call for the same server and name returns the stored row.
 */
package com.mysql.merlin.server.inventory.dao;

import com.mysql.merlin.server.ResourceContainer;
import com.mysql.merlin.server.db.GeneralOperations;
import com.mysql.util.jdbctemplate.DatabaseAction;
import com.mysql.util.jdbctemplate.JDBCTemplate;
import com.mysql.util.jdbctemplate.RowToObjectMapper;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

public class InventoryOperations extends GeneralOperations
{
  public static final String TABLE_NAME = "inv_databases";

  private final String SELECT_BY_NAME = getSql("select_name");
  private final String CREATE_SQL = getSql("create");
  private final String DELETE_SQL = getSql("delete");
  private final String SELECT_BY_ID = getSql("select_id");
  private final String SELECT_BY_SERVER = getSql("select_server_id");

  /**
   * Reads columns by position: 1 is the database id, 2 the server id and 3 the name, so each
   * select must return them in that order; the constructor takes the server id first.
   */
  private RowToObjectMapper<DatabaseEntry> dbeMapper = new RowToObjectMapper<DatabaseEntry>()
  {
    public DatabaseEntry rowToObject(ResultSet rs) throws SQLException
    {
      int database_id = rs.getInt(1);
      int server_id = rs.getInt(2);
      String name = rs.getString(3);
      return new DatabaseEntry(server_id, database_id, name);
    }
  };

  public InventoryOperations(ResourceContainer rc)
  {
    super(rc);
  }

  /**
   * Get a database entry based upon its name and associated server.
   * @param database the database name
   * @param server the server holding the database
   * @return the database entry, or null if none matches
   */
  public DatabaseEntry getDatabaseByName(final String database, final ServerEntry server)
  {
    return execute(new DatabaseAction<DatabaseEntry>()
    {

      public DatabaseEntry execute(JDBCTemplate jdbc)
      {
        return getDatabaseByName(jdbc, database, server);
      }
    });
  }

  protected DatabaseEntry getDatabaseByName(JDBCTemplate jdbc, String database, ServerEntry server)
  {
    // Binds the name first and the server id second; a null server throws here before any query
    // runs.
    Object[] params = { database, new Integer(server.getServerId()) };
    return jdbc.getSingleObject(SELECT_BY_NAME, params, dbeMapper);
  }
  
  public DatabaseEntry createDatabase(ServerEntry server, String name)
  {
    DatabaseEntry db = getDatabaseByName(name, server);
    if (db != null)
      return db;

    Object[] params = { new Integer(server.getServerId()), name };
    // The value returned by executeUpdateAutoIncrement becomes the new entry's database id, and
    // the row is not read back.
    int database_id = executeUpdateAutoIncrement(CREATE_SQL, params);

    return new DatabaseEntry(server.getServerId(), database_id, name);    
  }

  public int deleteDatabase(int database_id)
  {
    return executeUpdate(DELETE_SQL, new Object [] { new Integer(database_id)});
  }

  public DatabaseEntry getDatabaseById(final int database_id)
  {
    return execute(new DatabaseAction<DatabaseEntry>()
    {
      public DatabaseEntry execute(JDBCTemplate jdbc)
      {
        return getDatabaseById(jdbc, database_id);
      }
    });
  }

  private DatabaseEntry getDatabaseById(JDBCTemplate jdbc, int database_id)
  {
    Object[] params = { new Integer(database_id) };
    return jdbc.getSingleObject(SELECT_BY_ID, params, dbeMapper);
  }

  public int getServerIdForDatabase(int database_id)
  {
    DatabaseEntry dbEntry = getDatabaseById(database_id);
    // -1 is returned when no row has this id, which is when getDatabaseById yields null.
    return (dbEntry == null ? -1 : dbEntry.getServerId());
  }

  public DatabaseEntry[] listDatabasesByServer(final int server_id)
  {
    return execute(new DatabaseAction<DatabaseEntry[]>()
    {
      public DatabaseEntry[] execute(JDBCTemplate jdbc)
      {
        return listDatabasesByServer(jdbc, server_id);
      }
    });
  }

  private DatabaseEntry[] listDatabasesByServer(JDBCTemplate jdbc, int server_id)
  {
    Object [] params = { new Integer(server_id) };
    List<DatabaseEntry> list = jdbc.executeQuery(SELECT_BY_SERVER, params, dbeMapper);
    return list.toArray(new DatabaseEntry[list.size()]);
  }
}
