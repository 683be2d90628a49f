/*
 * Keeps an in-memory copy of the users table and performs user reads and writes against it. Reads
 * call loadCache, which fills the map from the select query only while it is empty, then answer
 * from the map. Each write wraps a private synchronized method in a DatabaseAction passed to
 * execute; that method runs the SQL, then clears and refills the map or adjusts it directly. SQL
 * text is fetched by key through getSql in the constructor, and the synchronized methods lock this
 * instance so cache reads and refills do not interleave.
 */
package com.mysql.merlin.server.security.dao;

import com.mysql.etools.exception.InvalidUserNameException;
import com.mysql.etools.exception.UserDoesNotExistException;
import com.mysql.etools.exception.UserExistsException;
import com.mysql.etools.exception.UserRequiresRoleException;
import com.mysql.merlin.server.ResourceContainer;
import com.mysql.merlin.server.db.GeneralOperations;
import com.mysql.merlin.server.db.VoidDatabaseAction;
import com.mysql.util.jdbctemplate.DatabaseAction;
import com.mysql.util.jdbctemplate.JDBCTemplate;
import com.mysql.util.jdbctemplate.RowToObjectMapper;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class UserEntryOperations extends GeneralOperations {

  public static final String USERS_TABLE_NAME = "users";

  private final String SELECT_USERS;
  private final String UPDATE_USER_SQL;
  private final String UPDATE_USER_NO_PASS_SQL;
  private final String CREATE_USER_SQL;
  private final String DELETE_USER_SQL;

  private Map<String,UserEntry> userTable;  // userName is key

  private final Comparator<String> caseInsensitiveComparator = new Comparator<String>() {
    public int compare(String arg0, String arg1) {
      return arg0.compareToIgnoreCase(arg1);
    }
  };
  
  public UserEntryOperations(ResourceContainer rc) {
    super(rc);

    SELECT_USERS = getSql("select_users");
    UPDATE_USER_SQL = getSql("update_user_sql");
    UPDATE_USER_NO_PASS_SQL = getSql("update_user_no_pass_sql");
    CREATE_USER_SQL = getSql("create_user_sql");
    DELETE_USER_SQL = getSql("delete_user_sql");

    // Case-insensitive ordering makes lookups by name ignore case, so "Name" and "name" are one
    // key and the later row loaded replaces the earlier.
    userTable = new TreeMap<String,UserEntry>(caseInsensitiveComparator);
    loadCache();
  }

  /**
   * Runs the fill through execute; any exception is only logged, leaving the map as it was, so the
   * next read tries again.
   */
  private void loadCache() {
    try {
      execute(new VoidDatabaseAction() {
        public void exec(JDBCTemplate jdbc) {
          loadCache(jdbc);
        }
      });
    } catch (Exception e) {
      log(e);
    }
  }

  private synchronized void loadCache(JDBCTemplate jdbc) {
    // A non-empty map counts as loaded, so every refill must clear the map first; an empty users
    // table is queried again on each read.
    if (userTable.size() > 0) return;

    RowToObjectMapper<UserEntry> userMapper = new RowToObjectMapper<UserEntry>() {
      public UserEntry rowToObject(ResultSet rs) throws SQLException {
        UserEntry entry = new UserEntry(rs.getInt("user_id"),
                                        rs.getString("user_name"),
                                        rs.getString("user_pass"),
                                        rs.getString("role_name"));
        // The mapper fills the map as each row is mapped rather than from the query's return
        // value.
        userTable.put(entry.getUserName(), entry);
        return entry;
      }
    };
    jdbc.executeQuery(SELECT_USERS, userMapper);
  }

  /**
   * A fixed list, not read from the database.
   */
  public String[] getRoleList() {
    return new String[] { "agent", "dba", "manager",
    };
  }

  public synchronized UserEntry[] getUserList() {
    loadCache();
    return userTable.values().toArray(new UserEntry[userTable.size()]);
  }

  public synchronized UserEntry[] getManagerList() {
    loadCache();
    List<UserEntry> admins = new ArrayList<UserEntry>();
    for (UserEntry entry : userTable.values()) {
      if ("manager".equalsIgnoreCase(entry.getUserRole())) {
        admins.add(entry);
      }
    }
    return admins.toArray(new UserEntry[admins.size()]);
  }

  public synchronized UserEntry getUser(String userName) {
    loadCache();
    return userTable.get(userName);
  }

  /**
   * Linear scan over cached entries since the map is keyed by name; returns null when no id
   * matches.
   */
  public synchronized UserEntry getUser(int userId) {
    loadCache();
    for (UserEntry entry : userTable.values()) {
      if (entry.getUserId() == userId) {
        return entry;
      }
    }
    return null;
  }

  public UserEntry updateUser(final int id, final String name,
                              final String role) {
    return execute(new DatabaseAction<UserEntry>() {
      public UserEntry execute(JDBCTemplate jdbc) {
        return updateUser(jdbc, id, name, role);
      }
    });
  }
  
  private synchronized UserEntry updateUser(JDBCTemplate jdbc,
                                            int id,
                                            String name,
                                            String role) {
    Object[] params = { name, role, new Integer(id) };
    int affected = jdbc.executeUpdate(UPDATE_USER_NO_PASS_SQL, params);
    // Zero affected rows means no user has this id.
    if (affected == 0) {
      throw new UserDoesNotExistException(id);
    }
    // Clearing is required before loadCache, which returns early on a non-empty map; the result is
    // looked up by the new name.
    userTable.clear();
    loadCache(jdbc);
    return userTable.get(name);
  }
    
  public UserEntry updateUser(final int user_id, final String user_name,
                              final String user_pass,
                              final String role_name) {
    return execute(new DatabaseAction<UserEntry>() {
      public UserEntry execute(JDBCTemplate jdbc) {
        return updateUser(jdbc, user_id, user_name, user_pass, role_name);
      }
    });
  }
  
  private synchronized UserEntry updateUser(JDBCTemplate jdbc,
                                            int user_id,
                                            String user_name,
                                            String user_pass,
                                            String role_name) {
    Object[] params = { user_name, user_pass, role_name,
                        new Integer(user_id) };
    int affected = jdbc.executeUpdate(UPDATE_USER_SQL, params);
    if (affected == 0) {
      throw new UserDoesNotExistException(user_id);
    }
    // Same refill as the no-password update; returns null if the reloaded rows hold no user under
    // user_name.
    userTable.clear();
    loadCache(jdbc);
    return userTable.get(user_name);
  }
    
  public UserEntry createUser(final String user_name,
                              final String user_pass,
                              final String role_name) {
    return execute(new DatabaseAction<UserEntry>() {
      public UserEntry execute(JDBCTemplate jdbc) {
        return createUser(jdbc, user_name, user_pass, role_name);
      }
    });
  }

  public synchronized UserEntry createUser(JDBCTemplate jdbc,
                                           String user_name,
                                           String user_pass,
                                           String role_name) {
    if (user_name == null) {
      throw new InvalidUserNameException(null);
    }
    // verify user doesn't already exist
    UserEntry entry = getUser(user_name);
    if (entry != null) {
      throw new UserExistsException(user_name);
    }

    Object[] params = { user_name, user_pass, role_name };
    jdbc.executeUpdate(CREATE_USER_SQL, params);
    // getUser refills the map through its own execute call, not the jdbc passed in, so the new row
    // is picked up; clearing again afterwards leaves the next read to reload.
    userTable.clear();
    UserEntry user = getUser(user_name);
    userTable.clear();
    return user;
  }

  public UserEntry deleteUser(final int user_id) {
    return execute(new DatabaseAction<UserEntry>() {
      public UserEntry execute(JDBCTemplate jdbc) {
        return deleteUser(jdbc, user_id);
      }
    });
  }

  /**
   * Looks the user up by id first so an unknown id raises UserDoesNotExistException before any SQL
   * runs.
   */
  private synchronized UserEntry deleteUser(JDBCTemplate jdbc, int user_id) {
    // delete this user
    UserEntry entry = getUser(user_id);
    if (entry == null) {
      throw new UserDoesNotExistException(user_id);
    }
    Object[] params = { new Integer(user_id) };
    jdbc.execute(DELETE_USER_SQL, params);
    // Only this entry is removed from the map; no reload happens.
    userTable.remove(entry.getUserName());
    // The returned copy has id -1 and a masked password, so it is not equal to the cached entry.
    return new UserEntry(-1, entry.getUserName(), "****", entry.getUserRole());
  }

  /**
   * A null name or unknown user raises UserDoesNotExistException; a null role skips the role test,
   * otherwise roles compare ignoring case, so "DBA" accepts a user whose role is "dba".
   */
  public synchronized UserEntry getUserWithRole(String name, String role) {
    UserEntry entry = null;
    if (name != null) {
      entry = getUser(name);
    }
    if (entry == null) {
      throw new UserDoesNotExistException(name);
    }
    if (role != null && !entry.getUserRole().equalsIgnoreCase(role)) {
      throw new UserRequiresRoleException(entry, role);
    }
    return entry;
  }
  
  /**
   * Checks existence only, by passing a null role.
   */
  public UserEntry validUser(String userName) {
    return getUserWithRole(userName, null);
  }

}
