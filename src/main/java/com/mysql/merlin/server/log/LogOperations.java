/*
 * Runs the SQL behind the log table: batched inserts of LogData, filtered and paged reads mapped
 * to LogEntry objects with a total row count, per-log summaries, deletes by age, by name or of
 * everything, and export of filtered rows to a file. Each statement text comes from getSql, keyed
 * by purpose, and runs through the inherited execute helpers. Filters and paging are appended as
 * text to the base select or export statement. Any parameters the filters add are collected in one
 * list, which is bound in order.
 */
package com.mysql.merlin.server.log;

import com.mysql.merlin.server.ResourceContainer;
import com.mysql.merlin.server.collect.DCService;
import com.mysql.merlin.server.db.GeneralOperations;
import com.mysql.merlin.server.db.PagingSelector;
import com.mysql.merlin.server.db.QueryFilters;
import com.mysql.util.DateUtil;
import com.mysql.util.jdbctemplate.DatabaseAction;
import com.mysql.util.jdbctemplate.JDBCTemplate;
import com.mysql.util.jdbctemplate.RowToObjectMapper;
import com.mysql.util.jdbctemplate.StringMapper;

import java.io.File;
import java.io.IOException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class LogOperations extends GeneralOperations 
{
  public static final String TABLE_NAME = "logs";
  
  private String CREATE_SQL          = getSql("create");
  private String PAGED_READ_SQL      = getSql("select");
  private String LOG_INFO_SQL        = getSql("logInfo");
  private String FOUND_ROWS_SQL      = getSql("foundRows");
  private String DELETE_SQL          = getSql("delete");
  private String CLEAR_LOG_SQL       = getSql("deleteType");
  private String LOG_NAMES_SQL       = getSql("logNames");  
  private String LOG_EXPORT_SQL      = getSql("export");
  
  /**
   * Reads columns by position as name, entry count, last time in milliseconds and level, so the
   * logInfo query's select list must keep that order.
   */
  private RowToObjectMapper<LogInfo> logInfoMapper = new RowToObjectMapper<LogInfo>()
  {
    public LogInfo rowToObject(ResultSet rs) throws SQLException 
    {
      String name = rs.getString(1);
      int entries = rs.getInt(2);
      long time = rs.getLong(3);
      int level = rs.getInt(4);
      
      return new LogInfo(name, entries, time, level);
    }
  };
  /**
   * Reads columns by name and turns the stored log_time milliseconds into a display string through
   * DateUtil.
   */
  private RowToObjectMapper<LogEntry> logEntryMapper = new RowToObjectMapper<LogEntry>()
  {
    public LogEntry rowToObject(ResultSet rs) throws SQLException 
    {
      long msecs = rs.getLong("log_time");
      String logTime = DateUtil.toString(new Date(msecs));
      
      String name = rs.getString("log_name");
      int level = rs.getInt("log_level");
      String msg = rs.getString("log_msg");
      
      return new LogEntry(name, logTime, level, msg);
    }
  };
  
  public LogOperations(ResourceContainer rc) 
  {
    super(rc);
  }

  /**
   * Each LogData becomes one batch row in the order msecs, name, level, msg, which must match the
   * placeholders of the create statement.
   */
  public void write(final List<LogData> data)
  {
    final Object[][] params = new Object[data.size()][4];
    
    for (int i=0; i < data.size(); i++)
    {
      LogData ld = data.get(i);
      
      params[i] = new Object[] 
      {
        new Long(ld.msecs),
        ld.name,
        new Integer(ld.level),
        ld.msg
      };
    }
    executeBatch(CREATE_SQL, params);
  }
  
  public LogEntries getLogContents(final QueryFilters filters, final PagingSelector paging)
  {
    return execute(new DatabaseAction<LogEntries>()
    {
      public LogEntries execute(JDBCTemplate jdbc)
      {
        return getLogContents(jdbc, filters, paging);
      }
    });
  }

  private LogEntries getLogContents(
    JDBCTemplate jdbc,
    QueryFilters filters,
    PagingSelector paging)
   {
     List<Object> params = new ArrayList<Object>();

     // Concatenation order matters: the filter clause follows the base select and paging comes
     // last. toStatement fills params in the same order as its placeholders.
     String sql  = PAGED_READ_SQL + filters.toStatement(rc,params) + paging;

     List<LogEntry> list = jdbc.executeQuery(
       sql, params.toArray(), logEntryMapper);

     // Runs on the same JDBCTemplate right after the paged query. The tests expect it to equal the
     // number of rows matching the filters.
     int foundRows = jdbc.getIntWithQuery(FOUND_ROWS_SQL, null);

     return new LogEntries(list.toArray(new LogEntry[list.size()]), new Integer(foundRows));
   }
  
  public List<LogInfo> getLogInfo()
  {
    return executeQuery(LOG_INFO_SQL, null, logInfoMapper);
  }

  public void clearLogs(int dayCount)
  {
    // Zero and Integer.MAX_VALUE both mean keep everything. For example, a dayCount of 2 deletes
    // rows older than now minus two days of milliseconds.
    if (dayCount != Integer.MAX_VALUE && dayCount != 0)
    {
      long dayMillis = dayCount * DCService.MSEC_IN_A_DAY;
      long cutoff = System.currentTimeMillis() - dayMillis;

      purgeLogs(cutoff);
    }
  }

  /**
   * Deletes rows older than cutoff. In the tests, a cutoff of 2 removes the two rows stamped 1 and
   * keeps those stamped 3 and later.
   */
  public void purgeLogs(long cutoff)
  {
    Object[] params = {new Long(cutoff)};

    executeStatement(DELETE_SQL,params);
  }

  public void clearLog(String name)
  {
    Object[] params = {name};

    executeStatement(CLEAR_LOG_SQL,params);
  }

  public void clearLogs()
  {
    // Empties the whole table regardless of log name.
    truncate(TABLE_NAME);
  }

  public String[] listLogs()
  {
    List<String> list = executeQuery(LOG_NAMES_SQL,null,new StringMapper());

    return list.toArray(new String[list.size()]);
  }

  public void export(
    File file,
    QueryFilters filters,
    PagingSelector paging)
  {
    List<Object> params = new ArrayList<Object>();
    
    try 
    {
      // The path must be the first parameter, ahead of any filter values, because it binds to the
      // export statement's first placeholder; an IOException here is rethrown unchecked.
      params.add(file.getCanonicalPath());
    } 
    catch (IOException e) 
    {
      throw new RuntimeException(e);
    }

    String sql  = LOG_EXPORT_SQL + filters.toStatement(rc,params) + paging;

    executeStatement(sql, params.toArray());
  }
}
