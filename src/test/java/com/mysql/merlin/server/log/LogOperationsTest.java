/*
 * Exercises LogOperations against the database fixture from OperationsTestCase. It covers batched
 * writes, listing names, filtered reads with found-row counts, purging by time, clearing one or
 * all logs, per-log summaries, export to a temporary file, and storing a long nested stack trace.
 * Each test gets fresh QueryFilters and an empty PagingSelector, and tearDown deletes any export
 * file before the base teardown.
 */
package com.mysql.merlin.server.log;

import com.mysql.merlin.server.collect.DCService;
import com.mysql.merlin.server.db.OperationsTestCase;
import com.mysql.merlin.server.db.PagingSelector;
import com.mysql.merlin.server.db.QueryFilter;
import com.mysql.merlin.server.db.QueryFilters;
import com.mysql.util.Files;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class LogOperationsTest extends OperationsTestCase
{
  private QueryFilters filters;
  private PagingSelector paging;
  private File logFile;

  public void setUp()
  {
    super.setUp();

    filters = new QueryFilters();
    paging = new PagingSelector();
  }

  public void tearDown()
  {
    try 
    {
      if (logFile != null)
      {
        Files.deleteTree(logFile);
      }
    } 
    finally 
    {
      super.tearDown();
    }
  }

  public void testBasics()
  {
    String[] logs = dbOps.listLogs();
    assertEquals(0,logs.length);
    List<LogData> lData = new ArrayList<LogData>();
    lData.add(new LogData(1, "foo", 1, "fmsg1"));
    lData.add(new LogData(1, "foo", 1, "fmsg2"));
    // Two batches write five foo records and two bar records, so listLogs later reports two names.
    lData.add(new LogData(3, "bar", 1, "bmsg1"));
    lData.add(new LogData(4, "foo", 1, "fmsg3"));
    dbOps.write(lData);
    lData = new ArrayList<LogData>();
    lData.add(new LogData(5, "foo", 1, "fmsg4"));
    lData.add(new LogData(6, "foo", 1, "fmsg5"));
    lData.add(new LogData(7, "bar", 1, "bmsg2"));
    dbOps.write(lData);
    logs = dbOps.listLogs();
    assertEquals(2, logs.length);
    filters.addQueryFilter(new QueryFilter("log_name", "=", new String[] {"foo"}));
    LogEntries entries = dbOps.getLogContents(filters, paging);
    assertEquals(new Integer(5), entries.foundRows());
    LogEntry[] list = entries.getLogEntryList();
    assertEquals(5, list.length);
    for (int i = 0; i < list.length; i++)
    {
      assertTrue(list[i].getMsg().startsWith("fmsg"));
    }
    // Cutoff 2 removes the two foo rows stamped 1, leaving three of the five.
    dbOps.purgeLogs(2);
    entries = dbOps.getLogContents(filters, paging);
    assertEquals(new Integer(3), entries.foundRows());
    // Removing bar leaves foo as the only name; clearLogs then empties the table.
    dbOps.clearLog("bar");
    logs = dbOps.listLogs();
    assertEquals(1, logs.length);
    dbOps.clearLogs();
    logs = dbOps.listLogs();
    assertEquals(0, logs.length);
  }

  public void testLogInfo()
  {
    // Seeds level properties for foo and bar before reading summaries, which carry a level column.
    LogService.initLogProperties(new String[] { "foo", "bar" }, dbOps);

    List<LogData> lData = new ArrayList<LogData>();
    lData.add(new LogData(1, "foo", 1, "fmsg1"));
    lData.add(new LogData(1, "foo", 1, "fmsg2"));
    lData.add(new LogData(3, "bar", 1, "bmsg1"));
    lData.add(new LogData(4, "foo", 1, "fmsg3"));
    dbOps.write(lData);
    List<LogInfo> logs = dbOps.getLogInfo();
    assertEquals(2, logs.size());
    // Rows are expected ordered by name, bar before foo. The last-modified value is the newest
    // time: foo's times 1, 1 and 4 give 4.
    LogInfo barLi = logs.get(0);
    assertEquals("bar", barLi.getName());
    assertEquals(1, barLi.getEntries());
    assertEquals(new Date(3), barLi.getLastModified());
    LogInfo fooLi = logs.get(1);
    assertEquals("foo", fooLi.getName());
    assertEquals(3, fooLi.getEntries());
    assertEquals(new Date(4), fooLi.getLastModified());
  }

  public void testExport()
  {
    List<LogData> lData = new ArrayList<LogData>();
    lData.add(new LogData(1, "foo", 1, "fmsg1"));
    lData.add(new LogData(1, "foo", 1, "fmsg2"));
    lData.add(new LogData(3, "bar", 1, "bmsg1"));
    lData.add(new LogData(4, "foo", 1, "fmsg3"));
    dbOps.write(lData);
    // The timestamp in the file name keeps repeated runs from colliding.
    logFile = new File(Files.tmp(), "LogOperationsTest_testExport_" + System.currentTimeMillis());
    filters.addQueryFilter(new QueryFilter("log_name", "=", new String[] {"foo"}));
    dbOps.export(logFile, filters, paging);
    String logFileStr = Files.asString(logFile);
    assertTrue(logFileStr, logFileStr.indexOf("fmsg1") >= 0);
    // The absence of bmsg1 shows that the name filter also applies to the export statement.
    assertTrue(logFileStr, logFileStr.indexOf("bmsg1") == -1);
  }

  public void testClearLogs()
  {
    String logName = "foo";
    int logLevel = 1;

    PagingSelector ps = new PagingSelector();
    QueryFilters qf = new QueryFilters();

    String[] logs = dbOps.listLogs();
    assertEquals(0, logs.length);

    long now = System.currentTimeMillis();
    // one day and one hour ago
    long yesterday = now - DCService.MSEC_IN_A_DAY - 3600000L;

    List<LogData> lData = new ArrayList<LogData>();
    lData.add(new LogData(yesterday, logName, logLevel, new Date(yesterday) + " yesterday"));
    dbOps.write(lData);
    
    lData = new ArrayList<LogData>();
    lData.add(new LogData(now, logName, logLevel, new Date(now) + " now"));
    dbOps.write(lData);

    // Zero and Integer.MAX_VALUE are the keep-everything values, so both rows stay.
    dbOps.clearLogs(0);
    assertEquals(2, dbOps.getLogContents(qf, ps).foundRows().intValue());

    dbOps.clearLogs(Integer.MAX_VALUE);
    assertEquals(2, dbOps.getLogContents(qf, ps).foundRows().intValue());

    for (int i = 1; i <= 365; i++)
    {
      // The first pass (i = 1) deletes the older row. Every later, longer span deletes nothing
      // more, so one row remains throughout.
      dbOps.clearLogs(i);
      assertEquals(1, dbOps.getLogContents(qf, ps).foundRows().intValue());
    }
  }

  public void testLoggingBigException() throws Exception
  {
    final int NESTING_DEPTH = 100;
    Exception bigGuy = null;

    // One hundred nested causes produce a very long trace text. The test passes only if some
    // stored message contains that whole text unchanged.
    for (int i = 0; i < NESTING_DEPTH; i++)
    {
      bigGuy = new Exception("TEST_" + i, bigGuy);
    }

    String stackTrace = str().stackToString(bigGuy);
    long msecs = System.currentTimeMillis();
    String errMsg = bigGuy.getMessage();
    String trace = str().stackToString(bigGuy);
    String name = "AgentTasks";
    int errInt = LogLevel.ERROR.getLogLevel();
    int debugInt = LogLevel.DEBUG.getLogLevel();

    List<LogData> logData = new ArrayList<LogData>();
    logData.add(new LogData(msecs, name, errInt, errMsg));
    logData.add(new LogData(msecs, name, debugInt, trace));
    dbOps.write(logData);

    LogEntries entries = rc.dbOps().getLogContents(new QueryFilters(),
        new PagingSelector());

    boolean found = false;
    LogEntry[] logEntryList = entries.getLogEntryList();

    for (int i = 0; !found && i < logEntryList.length; i++)
    {
      LogEntry logEntry = logEntryList[i];
      String msg = logEntry.getMsg();
      if (msg != null && msg.indexOf(stackTrace) >= 0)
      {
        found = true;
      }
    }
    
    if (!found)
    {
      fail("stacktrace not found in " + entries);
    }
  }
}
