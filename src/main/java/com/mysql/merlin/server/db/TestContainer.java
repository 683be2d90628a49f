/*
 * Supplies a ResourceContainer whose collaborators (action executor, database operations, thread
 * pool, string helper, log, heartbeat acceptor, settings, NLS) are injected through setters and
 * handed back by the matching accessors. Work passed to scheduleRunnable goes to the thread pool
 * when one is set. Log calls go to the TestLog when one is set and otherwise fall back to stderr.
 * Several answers are fixed: no auto-scheduled designs, version 1.2, zero hosts, non-tolerant
 * collection and a one-minute collection interval. Sending traps and email is not supported.
 */
package com.mysql.merlin.server.db;

import com.mysql.etools.scratch.bo.HeartbeatAcceptor;
import com.mysql.merlin.exception.NotImplementedException;
import com.mysql.merlin.nls.NLS;
import com.mysql.merlin.server.ResourceContainer;
import com.mysql.merlin.server.Settings;
import com.mysql.merlin.server.ThreadPool;
import com.mysql.merlin.server.event.AdvisorJobEventDispatcher;
import com.mysql.merlin.server.graph.Design;
import com.mysql.merlin.server.log.LogLevel;
import com.mysql.merlin.server.log.LogService;
import com.mysql.merlin.server.monitors.MonitorOutput;
import com.mysql.merlin.server.topology.DataCollectionEventFilterer;
import com.mysql.util.Interval;
import com.mysql.util.Str;
import com.mysql.util.Version;
import com.mysql.util.jdbctemplate.ActionExecutor;
import com.mysql.util.jdbctemplate.TestLog;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;

public class TestContainer extends ResourceContainer.Stub implements ResourceContainer {
    private ActionExecutor actionExecutor;
    private DbOperations dbOps;
    private Settings settings;
    private AdvisorJobEventDispatcher eventDispatcher;
    private DataCollectionEventFilterer eventFilterer;
    private LogService logService;
    private NLS nls;

    private ThreadPool threadPool;
    private Str str;
    private TestLog log;
    private HeartbeatAcceptor heartbeatAcceptor;

    public void setStr(Str str) {
        this.str = str;
    }
    
    public void setActionExecutor(ActionExecutor actionExecutor) {
        this.actionExecutor = actionExecutor;
    }
    
    public ActionExecutor getActionExecutor() {
        return actionExecutor;
    }
    
    public void setDbOperations(DbOperations dbOps) {
        this.dbOps = dbOps;
    }
    
    public DbOperations dbOps() {
        return dbOps;
    }

    public void setThreadPool(ThreadPool threadPool) {
        this.threadPool = threadPool;
    }
    
    /**
     * With no pool set, the runnable runs synchronously on the caller's thread and finishes before
     * this method returns, so its effects are visible at once.
     */
    public void scheduleRunnable(Runnable runMe) {
        if(threadPool != null) {
            threadPool.execute(runMe);
        } else {
            runMe.run();
        }
    }
    
    public AdvisorJobEventDispatcher eventDispatch() {
        return eventDispatcher;
    }

    public DataCollectionEventFilterer eventFilterer() {
        return eventFilterer;
    }

    public LogService logService() {
        return logService;
    }

    public NLS nls() {
        return nls;
    }
    
    public ThreadPool threadPool() {
        return threadPool;        
    }
    
    public Str str() {
        return str;
    }
    
    /**
     * Without a TestLog, prints the log name and the stack trace to stderr. With one, logName is
     * dropped and only the throwable reaches the log.
     */
    public void log(String logName, Throwable t) {
        if(log==null) {
            System.err.println(logName);
            t.printStackTrace();
        } else {
            log.log(t);
        }
    }
    
    /**
     * Without a TestLog, writes "name(LEVEL): msg" to stderr. With one, only ERROR maps to
     * logError, and every other level goes to logInfo.
     */
    public void log(String logName, LogLevel logLevel, String msg) {
        if(log==null) {
            System.err.println(logName + "(" + logLevel + "): "+ msg);
        } else {
            if(logLevel == LogLevel.ERROR) {
                log.logError(msg);    
            } else {
                log.logInfo(msg);
            }
        }
    }
    public void setNLS(NLS nls){
    	this.nls = nls;
    }

    /**
     * A new empty list is built on each call, so a caller that adds to it does not affect later
     * calls.
     */
    public Collection<Design> autoScheduleGraphs() {
        return new ArrayList<Design>();
    }

    public Version getVersion() {
        return new Version("1.2");
    }

    public Integer getNumHosts() {
        return 0;
    }

    public Settings getSettings() {
        return settings;
    }

    public void setLog(TestLog log) {
        this.log = log;
    }
    
    public TestLog log() {
        return log;
    }
    
    public HeartbeatAcceptor getHeartbeatAcceptor() {
        return heartbeatAcceptor;
    }

    public void setHeartbeatAcceptor(HeartbeatAcceptor heartbeatAcceptor) {
        this.heartbeatAcceptor = heartbeatAcceptor;
    }

    public void setSettings(Settings settings) {
		this.settings = settings;
	}

	public boolean tolerantDataCollection() {
        return false;
    }

    public Interval dataCollectionInterval() {
        return Interval.ONE_MINUTE_INTERVAL;
    }

    /**
     * Both outbound notifications throw NotImplementedException carrying their arguments instead
     * of sending anything.
     */
    public void sendAdvisorStateChangeTrap(MonitorOutput mo) {
        throw new NotImplementedException(mo);
    }
    
    public void sendEmail(String recipients, String subject, String textBody,
            String htmlBody, Map<String,String > headers) {
        throw new NotImplementedException(recipients, subject, textBody,
                htmlBody, headers);           
    }
}
