/*
 * Shared database helpers that wrap SQL work in DatabaseAction objects and pass them to the
 * ActionExecutor from the ResourceContainer, which supplies the JDBCTemplate. Several operations
 * come in pairs: a public method builds an anonymous action and calls execute, and an overload
 * takes a JDBCTemplate directly so code already inside an action can reuse it. Named SQL text is
 * loaded once per instance from a .props resource named after the runtime class and read through
 * getSql. Several DDL helpers build statements by concatenation and ignore one given SQL error
 * code, so an error with that code is dropped instead of thrown.
 */
package com.mysql.merlin.server.db;

import com.mysql.merlin.constants.Database;
import com.mysql.merlin.constants.Merlin;
import com.mysql.merlin.nls.NLS;
import com.mysql.merlin.server.ResourceContainer;
import com.mysql.util.Files;
import com.mysql.util.Str;
import com.mysql.util.jdbctemplate.ActionExecutor;
import com.mysql.util.jdbctemplate.BooleanMapper;
import com.mysql.util.jdbctemplate.ColumnObjectMapper;
import com.mysql.util.jdbctemplate.DatabaseAction;
import com.mysql.util.jdbctemplate.DoubleMapper;
import com.mysql.util.jdbctemplate.IntMapper;
import com.mysql.util.jdbctemplate.JDBCTemplate;
import com.mysql.util.jdbctemplate.MapMapper;
import com.mysql.util.jdbctemplate.RowToObjectMapper;
import com.mysql.util.jdbctemplate.SQLRuntimeException;
import com.mysql.util.jdbctemplate.StringMapper;

import java.io.IOException;
import java.io.InputStream;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public class GeneralOperations implements Merlin, Database {
  /**
   * Filled once in the constructor. If no resource is found it stays empty, and getSql then throws
   * for every key.
   */
  private final Properties props = new Properties();
  /**
   * Supplies the action executor, the Str utility and the NLS messages used below.
   */
  protected final ResourceContainer rc;

  public GeneralOperations(ResourceContainer rc) {
    this.rc = rc;
    InputStream is = null;
    try {
      is = getClass().getResourceAsStream(str().shortClassName(getClass()) + ".props");
      // A missing resource is not an error here; only a failed read is.
      if (is != null) {
        props.load(is);
      }
    } catch (IOException e) {
      // Wraps the checked IOException so constructors of subclasses need not declare it.
      throw new RuntimeException(e);
    } finally {
      // Closes the stream in finally, so it is closed even when load fails.
      Files.close(is, false);
    }
  }

  public List<Map<String, Object>> queryForRows(String query) {
    // The anonymous action below can only capture a final local, so the parameter is copied into
    // one.
    final String  query2 = query;
    DatabaseAction<List<Map<String, Object>>> queryAction = new DatabaseAction<List<Map<String, Object>>>() {

      public List<Map<String, Object>> execute(JDBCTemplate jdbc) {
        return jdbc.executeQuery(query2, new ColumnObjectMapper());
      }
    };
    return getActionExecutor().execute(queryAction);
  }

  /**
   * Throws with the missing key and the expected .props file name, instead of returning null for
   * the caller to trip over later.
   */
  protected String getSql(String key) {
    String sql = props.getProperty(key);
    if (sql == null) {
      String msg = "'" + key + "' sql statement not found. Check " + str().shortClassName(getClass()) + ".props";
      throw new RuntimeException(msg);
    }
    return sql;
  }

  public ActionExecutor getActionExecutor() {
    return this.rc.getActionExecutor();
  }

  public Str str() {
    return this.rc.str();
  }

  protected NLS nls() {
    return this.rc.nls();
  }

  public <T> T execute(DatabaseAction<T> action) {
    return getActionExecutor().execute(action);
  }

  protected void log(Throwable t) {
    getActionExecutor().log().log(t);
  }

  protected void logInfo(String msg) {
    getActionExecutor().log().logInfo(msg);
  }

  public boolean executeStatementIgnoringErrorCode(JDBCTemplate jdbc, String sql, int ignoreErrorCode) {
    return executeStatementIgnoringErrorCodes(jdbc, sql, new int[]{ignoreErrorCode});
  }

  public boolean executeStatementIgnoringErrorCodes(JDBCTemplate jdbc, String sql, int[] ignoreErrorCodes) {
    // False is returned both when an ignored error occurs and when jdbc.execute returns false, so
    // callers cannot tell these cases apart.
    boolean results = false;
    try {
      results = jdbc.execute(sql);
    } catch (SQLRuntimeException e) {
      throwIfErrorNotInList(ignoreErrorCodes, e);
    }
    return results;
  }

  public int executeUpdateIgnoringErrorCode(JDBCTemplate jdbc, String sql, int ignoreErrorCode) {
    return executeUpdateIgnoringErrorCodes(jdbc, sql, new int[]{ignoreErrorCode});
  }

  public int executeUpdateIgnoringErrorCodes(JDBCTemplate jdbc, String sql, int[] ignoreErrorCodes) {
    // Returned only when an ignored error occurs, which keeps it separate from a real row count
    // such as 0.
    int result = Integer.MIN_VALUE;
    try {
      result = jdbc.executeUpdate(sql, new Object[0]);
    } catch (SQLRuntimeException e) {
      throwIfErrorNotInList(ignoreErrorCodes, e);
    }
    return result;
  }

  /**
   * Stops at the first matching code. For codes {1050, 1061} and an error code of 1061, the first
   * pass leaves shouldThrow true, the second sets it false, and nothing is thrown. An empty array
   * always rethrows.
   */
  private void throwIfErrorNotInList(int[] ignoreErrorCodes, SQLRuntimeException e) {
    boolean shouldThrow = true;
    for (int i = 0; shouldThrow && i < ignoreErrorCodes.length; i++) {
      int ignoreErrorCode = ignoreErrorCodes[i];
      shouldThrow = e.getErrorCode() != ignoreErrorCode;
    }
    if (shouldThrow) {
      // Rethrows the original exception, so the caller sees its error code and stack unchanged.
      throw e;
    }
  }

  public boolean executeStatement(final String sql) {
    return executeStatement(sql, new Object[0]);
  }

  public boolean executeStatement(final String sql, final Object[] params) {
    return execute(new DatabaseAction<Boolean>() {
      public Boolean execute(JDBCTemplate jdbc) {
        // Boxed because DatabaseAction is generic and cannot return a primitive.
        return new Boolean(jdbc.execute(sql, params));
      }
    }).booleanValue();
  }

  public int executeUpdate(final String sql, final Object... params) {
    return execute(new DatabaseAction<Integer>() {
      public Integer execute(JDBCTemplate jdbc) {
        return new Integer(jdbc.executeUpdate(sql, params));
      }
    }).intValue();
  }

  public int[] executeBatch(final String sql, final Object[][] params) {
    return execute(new DatabaseAction<int[]>() {
      public int[] execute(JDBCTemplate jdbc) {
        return jdbc.executeBatch(sql, params);
      }
    });
  }

  /**
   * Returns the first generated key as an int through toIntKey, or -1 when the driver returns no
   * keys.
   */
  public int executeUpdateAutoIncrement(
    final String sql,
    final Object[] params) {
    return execute(new DatabaseAction<Integer>() {
      public Integer execute(JDBCTemplate jdbc) {
        return new Integer(executeUpdateAutoIncrement(jdbc, sql, params));
      }
    }).intValue();
  }

  protected int executeUpdateAutoIncrement(JDBCTemplate jdbc, String sql, Object[] params) {
    return toIntKey(jdbc.executeUpdateReturningKeys(sql, params));
  }

  public void createTable(final String tableName, final String fieldNames) {
    execute(new VoidDatabaseAction() {
      public void exec(JDBCTemplate jdbc) {
        createTable(jdbc, tableName, fieldNames);
      }
    });
  }

  public void createTable(JDBCTemplate jdbc, String tableName, String fieldNames) {
    // Both arguments are inserted verbatim. For example, ("t", "id INT") gives "CREATE TABLE t(id
    // INT)  CHARACTER SET utf8 ENGINE=InnoDB".
    String sql = "CREATE TABLE " + tableName + "(" + fieldNames + ")  CHARACTER SET utf8 ENGINE=InnoDB";
    logInfo(sql);
    // Only error 1050 is ignored. Any other failure propagates.
    executeStatementIgnoringErrorCode(jdbc, sql, 1050);
  }

  public void dropTableIfExists(final String tableName) {
    String sql = "DROP TABLE IF EXISTS " + tableName;
    logInfo(sql);
    // Runs in its own action through executeStatement, and no error code is ignored.
    executeStatement(sql);
  }

  public void createForeignKey(String fkName, String fkTableName, String fkColumn, String pkTableName, String pkColumn,
      boolean bDeleteCascade) {
    // The constraint name gets the referencing table as a prefix. For example, ("owner", "pet",
    // "owner_id", "person", "id", true) gives "ALTER TABLE pet ADD CONSTRAINT pet_owner FOREIGN
    // KEY (owner_id) REFERENCES person(id) ON DELETE CASCADE;".
    final String sql = "ALTER TABLE " + fkTableName + " ADD CONSTRAINT " + fkTableName + "_" + fkName
        + " FOREIGN KEY (" + fkColumn + ")" + " REFERENCES " + pkTableName + "(" + pkColumn + ")"
        + (bDeleteCascade ? " ON DELETE CASCADE" : "") + ";";
    logInfo(sql);
    execute(new VoidDatabaseAction() {
      public void exec(JDBCTemplate jdbc) {
        // Error 1005 is ignored, so the method returns quietly when the database reports that
        // code.
        executeStatementIgnoringErrorCode(jdbc, sql, 1005);
      }
    });
  }

  public void createNonUniqueIndex(String tableName, String indexName, String fieldNames) {
    createIndex(tableName, indexName, fieldNames, false);
  }

  public void createUniqueIndex(String tableName, String indexName, String fieldNames) {
    createIndex(tableName, indexName, fieldNames, true);
  }

  public void createUniqueIndex(String tableName, String fieldNames) {
    // The index is named tableName + "_idx", the same name dropUniqueIndex builds, so the two work
    // as a pair.
    createIndex(tableName, tableName + "_idx", fieldNames, true);
  }

  private void createIndex(String tableName, String indexName, String fieldNames, boolean isUnique) {
    String unique = isUnique ? "UNIQUE " : "";
    // For example, ("t", "t_name", "name", true) gives "CREATE UNIQUE INDEX t_name ON t(name);".
    final String sql = "CREATE " + unique + "INDEX " + indexName + " ON " + tableName + "(" + fieldNames + ")" + ";";
    logInfo(sql);
    execute(new VoidDatabaseAction() {
      public void exec(JDBCTemplate jdbc) {
        // Error 1061 is ignored. Every other error still throws.
        executeUpdateIgnoringErrorCode(jdbc, sql, 1061);
      }
    });
  }

  public void dropUniqueIndex(String tableName) {
    // Depends on the "_idx" naming used by the two-argument createUniqueIndex. Error 1091 is
    // ignored.
    final String sql = "DROP INDEX " + tableName + "_idx ON " + tableName;
    logInfo(sql);
    execute(new VoidDatabaseAction() {
      public void exec(JDBCTemplate jdbc) {
        executeUpdateIgnoringErrorCode(jdbc, sql, 1091);
      }
    });
  }

  public int count(final String tableName) {
    Integer count = getActionExecutor().execute(new DatabaseAction<Integer>() {
      public Integer execute(JDBCTemplate jdbc) {
        return count(jdbc, tableName);
      }
    });
    return count.intValue();
  }

  private Integer count(JDBCTemplate jdbc, String tableName) {
    String query = "SELECT COUNT(*) FROM " + tableName + ";";
    // The table name is concatenated into the query, and no bind parameters are passed.
    return new Integer(jdbc.getIntWithQuery(query, null));
  }

  public String getMySQLVersion() {
    DatabaseAction<String> action = new DatabaseAction<String>() {
      public String execute(JDBCTemplate jdbc) {
        return getVersion(jdbc);
      }
    };
    return execute(action);
  }

  private String getVersion(JDBCTemplate jdbc) {
    // SHOW VARIABLES returns Variable_name/Value rows, and only the Value column is kept.
    List<String> list = jdbc.executeQuery("SHOW VARIABLES LIKE 'version';", new RowToObjectMapper<String>() {
      public String rowToObject(ResultSet rs) throws SQLException {
        return rs.getString("Value");
      }
    });
    // Returns "unknown" rather than failing when the server returns no matching row.
    return list.size() == 0 ? "unknown" : list.get(0);
  }

  public String wildCardIfNullorEmpty(String string) {
    // "%" matches any value in a LIKE clause, so a missing filter selects everything.
    return str().nullOrEmpty(string) ? "%" : string;
  }

  /**
   * LAST_INSERT_ID is tracked per connection in MySQL, so pass the same JDBCTemplate that ran the
   * insert. Returns -1 if no row comes back.
   */
  public int selectLastInsertIdAsInt(JDBCTemplate jdbc) {
    List<Integer> results = jdbc.executeQuery("SELECT LAST_INSERT_ID()", new IntMapper());
    if (results.size() == 0) {
      return -1;
    }
    return results.get(0).intValue();
  }

  /**
   * Only the first key is used. A null or empty list gives -1, and a non-Number key throws with
   * its value and class name. A Long key is narrowed by intValue.
   */
  public int toIntKey(List<?> keys) {
    if (keys == null || keys.size() == 0) {
      return -1;
    }
    Object key = keys.get(0);
    if (!(key instanceof Number)) {
      String msg = key + " not a Number.";
      if (key != null) {
        msg += " " + key.getClass().getName();
      }
      throw new RuntimeException(msg);
    }
    return ((Number) key).intValue();
  }

  public <K, V> Map<K, V> executeMapQuery(final String sql, final Object[] params, final MapMapper<K, V> mapper) {
    return getActionExecutor().execute(new DatabaseAction<Map<K, V>>() {
      public Map<K, V> execute(JDBCTemplate jdbc) {
        return executeMapQuery(jdbc, sql, params, mapper);
      }
    });
  }

  /**
   * The MapMapper fills its public map field while rows are read. The list returned by
   * executeQuery is discarded and the mapper's map is returned instead.
   */
  public <K, V> Map<K, V> executeMapQuery(JDBCTemplate jdbc, String sql, Object[] params, MapMapper<K, V> mapper) {
    jdbc.executeQuery(sql, params, mapper);
    return mapper.map;
  }

  public <T> List<T> executeQuery(final String sql, final Object[] params, final RowToObjectMapper<T> mapper) {
    DatabaseAction<List<T>> action = new DatabaseAction<List<T>>() {
      public List<T> execute(JDBCTemplate jdbc) {
        return jdbc.executeQuery(sql, params, mapper);
      }
    };
    return execute(action);
  }

  /**
   * For example, 3 gives "?,?,?": the loop appends "?," three times and the trailing comma is
   * deleted. Counts below 1 give "NULL", so the text is never empty.
   */
  public static String questionMarks(int numberOfQuestionMarks) {
    if (numberOfQuestionMarks < 1) {
      return "NULL";
    }
    StringBuffer sb = new StringBuffer(numberOfQuestionMarks * 2);
    for (int i = 0; i < numberOfQuestionMarks; i++) {
      sb.append("?,");
    }
    sb.deleteCharAt(sb.length() - 1);
    return sb.toString();
  }

  public <T> T evaluateExpression(String name, String expression, RowToObjectMapper<T> mapper) {
    // Turns a "==" comparison into SQL "=", so "a == 1" is run as "SELECT (a = 1)".
    String exp = str().replace(expression, "==", "=");
    final String sql = "SELECT (" + exp + ")";
    // No bind parameters are used, because the whole expression is embedded in the SQL text.
    final Object[] params = null;
    DatabaseAction<T> action = new DatabaseAction<T>() {
      public T execute(JDBCTemplate jdbc) {
        return jdbc.getSingleObject(sql, params, mapper);
      }
    };
    try {
      return execute(action);
    } catch (RuntimeException e) {
      String msg = name + " SQL: " + sql + ": " + e.getMessage();
      throw new RuntimeException(msg, e);
    }
  }

  public Boolean evaluateExpressionAsBoolean(String name, String expression) {
    return evaluateExpression(name, expression, new BooleanMapper());
  }
  
  public void executeAll(String[] commands){
    // All statements run inside one action, so they share a single JDBCTemplate.
    execute(new ExecuteAllAction(commands));
  }

  public boolean truncate(String tableName) {
    return executeStatement("TRUNCATE " + tableName);
  }

  public Double evaluateExpression(String name, String expression) {
    // Same as the generic overload, with each result read through DoubleMapper.
    return evaluateExpression(name, expression, new DoubleMapper());
  }

  public int foundRows(JDBCTemplate jdbc) {
    // FOUND_ROWS describes the previous query on the same connection, so call it with the
    // JDBCTemplate that ran that query.
    return jdbc.getIntWithQuery("SELECT FOUND_ROWS()", null);
  }

  public boolean tableExists(String tableName) {
    // The name is bound as a LIKE pattern, so "_" and "%" in it act as wildcards. Any matching row
    // makes the result true.
    String sql = "SHOW TABLES LIKE ?";
    Object[] params = new Object[]{tableName};
    List<String> found = executeQuery(sql, params, new StringMapper());
    return !found.isEmpty();
  }

}
