/*
 * Accepts log messages from the server and stores them through dbOps, keeping a record only if its
 * log's level, held in a server property named after the log plus "LogLevel", admits it. With the
 * single-thread strategy, write appends LogData to logJobs, and a dedicated writer thread drains
 * the whole queue into one batch on each wake-up; otherwise each record becomes its own
 * thread-pool job. init must run first: it seeds missing level properties to INFO, starts the
 * writer and schedules a daily purge. shutdown flags the service, wakes the writer and waits
 * briefly for it, and writes after that go to stderr.
 */
package com.mysql.merlin.server.log;

import com.mysql.merlin.server.MerlinService;
import com.mysql.merlin.server.collect.DCService;
import com.mysql.merlin.server.db.DbOperations;
import com.mysql.merlin.server.db.PagingSelector;
import com.mysql.merlin.server.db.QueryFilters;
import com.mysql.merlin.server.db.SortColumn;
import com.mysql.merlin.server.preferences.dao.Property;
import com.mysql.util.ThreadUtil;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;
import java.util.TreeSet;

public class LogService extends MerlinService
{
  //The log writer strategy: either a single log writer thread feeds off a fifo queue
  //which is awakened to look for LogData descriptors, or each write is handed to the
  //general purpose thread pool as its own job
  private static boolean SINGLE_THREAD_FOR_LOGS = true;

  /**
   * Only these names pass verifyLogName, and they seed the placeholder rows in getLogSummary.
   */
  public static final String[] DEFAULT_LOG_LIST =
  {
    "Advisors",
    "AgentTasks",
    "AgentMonitoring",
    "DataCollection",
    "Graphs",
    "Groups",
    "Inventory",
    "Preferences",
    "Replication",
    "Security",
    "Misc",
    "Notification"
  };

  /**
   * System property that overrides the queue cap; addToLogJobs reads it on every enqueue, so
   * changes take effect without a restart.
   */
  private static final String LOG_QUEUE_THRESHOLD = LogService.class.getName() + ".logQueueThreshold";
  //We cap the logger queue at this size
  private static final Integer LOG_QUEUE_THRESHOLD_DEFAULT = new Integer(100000);

  private Runnable clearLogsJob;
  private final List<LogData> logJobs = new LinkedList<LogData>();
  /**
   * Volatile because the writer thread reads it outside the logJobs lock.
   */
  private volatile boolean shutdownPrettyPlease = false;
  //Set once shutdown is done; log data arriving afterwards goes to stderr
  //instead of the database
  private volatile boolean giveUp = false;
  private Thread writerThread;

  public void init()
  {
    initLogProperties(DEFAULT_LOG_LIST, rc.dbOps());
    if (SINGLE_THREAD_FOR_LOGS)
    {
      writerThread = new Thread("Log Data Writer")
      {
        public void run()
        {
          writeLoop();
        }
      };
      writerThread.start();
    }
    clearLogsJob = new Runnable()
    {
      public void run()
      {
        // logs.lifespan is a number of days. The default "0" keeps everything, and a non-numeric
        // value throws inside the scheduled job.
        rc.dbOps().clearLogs(Integer.parseInt(System.getProperty("logs.lifespan","0")));
      }

      public String toString()
      {
        return "Clear logs job";
      }
    };
    // first run after 30 seconds, then once a day
    rc.threadPool().scheduleAtFixedRate(clearLogsJob, 30000L, DCService.MSEC_IN_A_DAY);
  }

  public void shutdown()
  {
    // The flag must be set before notifyAll so a writer blocked in wait wakes and sees it. giveUp
    // is set only after the join, so a batch still being flushed reaches the database; it is set
    // even if the one-second join times out.
    shutdownPrettyPlease = true;
    synchronized(logJobs)
    {
      logJobs.notifyAll();
    }

    cancelClearLogsJob();
    ThreadUtil.joinNoThrow(writerThread, 1000, rc);
    giveUp = true;
  }

  public void cancelClearLogsJob()
  {
    rc.threadPool().cancel(clearLogsJob);
  }

  public static void initLogProperties(String[] logList, DbOperations dbOps)
  {
    for(int i=0; i<logList.length; i++)
    {
      String key = logList[i] + "LogLevel";
      Property prop = dbOps.getServerProperty(key);
      if(prop.getPropValue() == null)
      {
        dbOps.setServerProperty(key, LogLevel.INFO.getLogLevel());
      }
    }
  }

  /**
   * Each pass takes one snapshot of the queue. Throwables are caught so the thread survives a
   * failed batch.
   */
  private void writeLoop()
  {
    while (true)
    {
      //On shutdown the loop exits only once the queue is empty, so records
      //queued during a write are still written.
      if (shutdownPrettyPlease)
      {
        synchronized(logJobs)
        {
          if (logJobs.isEmpty())
            break;
        }
      }
      try
      {
        LogData[] dataList;
        synchronized(logJobs)
        {
          try
          {
            // The empty check and the wait happen under the same lock that addToLogJobs uses to
            // notify, so a record added between check and wait cannot be missed.
            if (logJobs.size() == 0 && !shutdownPrettyPlease)
              logJobs.wait();
          }
          catch(InterruptedException e)
          {
            //Not expected; just drain whatever is queued.
          }
          // Copying and clearing under the lock lets producers keep enqueuing while writeInner
          // works outside it.
          dataList = logJobs.toArray(new LogData[logJobs.size()]);
          logJobs.clear();
        }
        writeInner(dataList);
      }
      catch(Throwable t)
      {
        //Can't log through this service, so fall back to stderr
        t.printStackTrace();
      }
    }
  }

  public void write(String name, Throwable t)
  {
    long currentTimeMillis = System.currentTimeMillis();
    String errMsg = t.getMessage();
    String trace = str().stackToString(t);

    // Both records share one timestamp. The stack trace is stored at INFO, so it is kept only when
    // the log's level is INFO or DEBUG.
    write(currentTimeMillis, name, LogLevel.ERROR, errMsg);
    write(currentTimeMillis, name, LogLevel.INFO, trace);
  }

  public void write(String name, LogLevel level, String msg)
  {
    write(System.currentTimeMillis(), name, level, msg);
  }

  public void write(long msecs, String name, LogLevel level, String msg)
  {
    LogData logData = new LogData(msecs,name,level.getLogLevel(),msg);
    // After shutdown begins, records skip the queue. Unless their log is set to NONE they are
    // printed to stderr; this reads the level from the database.
    if(shutdownPrettyPlease)
    {
      LogLevel logLevel = getLogLevel(logData.name);
      if(logLevel == LogLevel.NONE)
        return;
      String m = "LogService already shutdown. Not logging: ";
      System.err.print(m);
      System.err.println(logData);
      return;
    }
    if(SINGLE_THREAD_FOR_LOGS)
      addToLogJobs(logData);
    else
      addToThreadPool(logData);
  }

  public final boolean shouldLog( String logName, LogLevel targetLogLevel )
  {
    return shouldLog( logName, targetLogLevel.getLogLevel() );
  }

  /**
   * Compares numbers: a log set to WARNING (2) accepts ERROR (1) and WARNING (2) but rejects INFO
   * (4). A log at DEBUG accepts every level.
   */
  protected boolean shouldLog( String logName, int targetLogLevelAsInt )
  {
    LogLevel currentLogLevel = getLogLevel( logName );
    return( currentLogLevel.getLogLevel() >= targetLogLevelAsInt    ||
            currentLogLevel == LogLevel.DEBUG );
  }

  private void addToThreadPool(final LogData logData)
  {
    Runnable logMe = new Runnable()
    {
      public void run()
      {
        writeInner(new LogData[] { logData });
      }
      public String toString()
      {
        return "Log job: " + logData;
      }
    };
    rc.threadPool().execute(logMe);
  }
  
  private void addToLogJobs(LogData logData)
  {
    // Records beyond the cap are printed to stderr and dropped rather than queued, which bounds
    // memory when the database falls behind.
    int threshold = Integer.getInteger(LOG_QUEUE_THRESHOLD, LOG_QUEUE_THRESHOLD_DEFAULT);
    synchronized(logJobs)
    {
      int size = logJobs.size();
      if(size >= threshold)
      {
        String m = "LogService queue depth: " + size + ". Not logging: ";
        System.err.print(m);
        System.err.println(logData);
      }
      else
      {
        logJobs.add(logData);
        // notify is enough because only the single writer thread waits on this queue.
        logJobs.notify();
      }
    }
  }

  private void writeInner(LogData[] logDataList)
  {
    try
    {
      List<LogData> toWrite = new ArrayList<LogData>();
      for(LogData logData : logDataList)
      {
        // Records with a null message are dropped, as are records below their log's level. Each
        // record costs a property lookup in getLogLevel.
        if( logData.msg != null &&
            shouldLog(logData.name, logData.level) )
        {
          toWrite.add(logData);
        }
      }
      if(toWrite.isEmpty())
      {
        return;
      }
      if(!giveUp)
      {
        rc.dbOps().write(toWrite);
      }
      else
      {
        String msg = "LogService already shutdown. Not logging: ";
        synchronized(System.err)
        {
          System.err.println(msg);
          // Prints the whole input, including records that the level filter removed.
          printLogData(System.err,logDataList);
        }
      }
    }

    //A failing database write must not escape the logger; report it on stderr
    //together with the data that could not be written.

    catch(Throwable t)
    {
      synchronized(System.err)
      {
        System.err.println("Logging Failed (reason):");
        t.printStackTrace(System.err);

        System.err.println("Logging Failed (message):  ");
        printLogData(System.err,logDataList);
      }
    }
  }

  private void printLogData(PrintStream err, LogData[] logDataList)
  {
    if (logDataList == null)
      return;

    for (LogData logData : logDataList)
    {
      err.println(logData);
    }
  }

  private LogLevel getLogLevel(String name)
  {
    Property prop = rc.dbOps().getServerProperty( name + "LogLevel" );
    // Assumes the property holds a number, as initLogProperties ensures for the default names. An
    // unknown number maps to DEBUG through LogLevel.valueOf.
    int logLevelNum = Integer.parseInt(prop.getPropValue());

    return LogLevel.valueOf(logLevelNum);
  }

  public LogEntries getLogContents(QueryFilters filters, PagingSelector paging)
  {
    // An empty paging string means the caller set no paging; it is replaced by 300 rows from
    // offset 0, sorted on log_time.
    if ( paging.toString().equals("") )
    {
      int pageSize = 300;
      int offset = 0;
      SortColumn sortColumn = new SortColumn("log_time", true);

      SortColumn[] sortColumns = {sortColumn};

      paging = new PagingSelector( sortColumns, pageSize, offset );
    }
    return rc.dbOps().getLogContents(filters, paging);
  }

  public LogSummary getLogSummary()
  {
    List< LogInfo > logs = rc.dbOps().getLogInfo();
    Collection<LogInfo> col;
    // If the database reports fewer logs than the default names, placeholder rows (0 entries, time
    // -1, current level) fill the gaps. removeAll then addAll lets database rows replace
    // placeholders that compare equal to them.
    if(logs.size() >= DEFAULT_LOG_LIST.length)
      col = logs;
    else
    {
      col = getBootstrapLogInfo();
      col.removeAll(logs);
      col.addAll(logs);
    }
    LogInfo[] li = col.toArray(new LogInfo[col.size()]);
    return new LogSummary(li,LogLevel.values());
  }

  private TreeSet<LogInfo> getBootstrapLogInfo()
  {
    TreeSet<LogInfo> logs = new TreeSet<LogInfo>();
    for (int i=0; i < DEFAULT_LOG_LIST.length; i++)
    {
      String name = DEFAULT_LOG_LIST[i];
      LogInfo li = new LogInfo(name, 0, -1L, getLogLevel(name).getLogLevel());
      logs.add(li);
    }
    return logs;
  }

  static LogLevel getLogLevelForThreshold(int mask)
  {
    return LogLevel.valueOf(mask);
  }

  public void setLogLevel(LogLevel logLevel,  String name)
  {
    verifyLogName(name);
    rc.dbOps().setServerProperty(name + "LogLevel", logLevel.getLogLevel());
  }
  
  private void verifyLogName(String name)
  {
    if (!Arrays.asList(DEFAULT_LOG_LIST).contains(name))
      throw new LogException(nls().getString("LogDoesNotExist", name));
  }

  public void clearLog(String name)
  {
    // A null or empty name clears every log. Otherwise the name must be one of DEFAULT_LOG_LIST,
    // or a LogException is thrown.
    if (str().notNullOrEmpty(name))
    {
      verifyLogName(name);
      rc.dbOps().clearLog(name);
    }
    else
      rc.dbOps().clearLogs();
  }
}
