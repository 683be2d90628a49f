package com.mysql.merlin.server;

import com.mysql.etools.scratch.bo.HeartbeatAcceptor;
import com.mysql.merlin.exception.NotImplementedException;
import com.mysql.merlin.nls.NLS;
import com.mysql.merlin.server.db.DbOperations;
import com.mysql.merlin.server.event.AdvisorJobEventDispatcher;
import com.mysql.merlin.server.graph.Design;
import com.mysql.merlin.server.log.LogLevel;
import com.mysql.merlin.server.monitors.MonitorOutput;
import com.mysql.merlin.server.security.dao.MySQLNetworkAccountStatus;
import com.mysql.merlin.server.topology.DataCollectionEventFilterer;
import com.mysql.util.Interval;
import com.mysql.util.Str;
import com.mysql.util.jdbctemplate.ActionExecutor;

import java.util.Collection;
import java.util.Map;

/**
 * Shared services for server jobs: database access, logging, scheduling, settings, messaging and
 * counters.
 */
public interface ResourceContainer { 
	
	public ActionExecutor getActionExecutor();
	
	public DbOperations dbOps();
	
	/** Schedule a job to be run as soon as possible */
	public void scheduleRunnable(Runnable runMe);
	
	public NLS nls();
	public Str str();
	
	/** 
	 * Is there any reason to do extra work to log stuff for this logName and loglevel?
	 * Some logs are configured to always be at debug level.  If that were the case and you called log() with debug level a lot,
	 * you'd be doing the work twice to format the data you want to log.  If you call this method and get an upfront return value
	 * of true, you can build the string you want to log and then do the actual logging if you want to.
	 */
	public boolean shouldLog(String logName, LogLevel logLevel);
	/**
	 * There is no level parameter, so the level used for a Throwable is left to the
	 * implementation.
	 */
	public void log(String logName, Throwable t);
	public void log(String logName, LogLevel logLevel, String msg);
	
	/** All purpose thread pool  */
	public ThreadPool threadPool();
	
	public AdvisorJobEventDispatcher eventDispatch();
	/** Can modify and update all filters from any of the data collection jobs. */
	public DataCollectionEventFilterer eventFilterer();
	
	/** Can be modified by different jobs. */
	public Collection<Design> autoScheduleGraphs();
	
	public com.mysql.util.Version getVersion();
	/**
	 * This returns a boxed Integer, so null is a possible result, and assigning null to an int
	 * throws NullPointerException.
	 */
	public Integer getNumHosts();
	public Settings getSettings();
	
	/** Object that accepts server heartbeats. */
	public HeartbeatAcceptor getHeartbeatAcceptor();
	
	/** Should we just log errors and continue with other hosts (data collection jobs) or should we log errors and stop processing this host.  */
	public boolean tolerantDataCollection();
	
	/** How often to collect data from this host. */
	public Interval dataCollectionInterval();
	
	/**
	 * Send a Monitor Advisor Runner state change trap for the given output object.  
	 */
	public void sendAdvisorStateChangeTrap(MonitorOutput mo);

	public void sendEmail(String recipients, String subject, String textBody, String htmlBody, Map<String,String> headers);
	
	/**
	 * These return primitive counts, so they can never return null.
	 */
	public int getAgentCount();
	public int getServerCount();
	/** how many heartbeats received but not yet processed */
	public int getHeartBeatsWaitingToBeProcessed();
	/** how many heartbeats have been processed since last restart */
	public long getHeartBeatsProcessed();
	/** get a server property */
	public String getServerPropertyAsString(String propertyName);
	/**
	 * Unlike the counts above, these return boxed values, and assigning a null result to an int or
	 * boolean throws NullPointerException.
	 */
	public Integer getServerPropertyAsInt(String propertyName);
	public Boolean getServerPropertyAsBoolean(String propertyName);
	
	public MySQLNetworkAccountStatus getCurrentLicenseKey();
	
	/**
	 * Every method throws NotImplementedException and passes on its arguments where it has any. A
	 * subclass overrides only what it uses, and any other call fails at once instead of quietly
	 * returning a default.
	 */
	public static class Stub implements ResourceContainer {
		public Collection<Design> autoScheduleGraphs() {
			throw new NotImplementedException();
		}
		public Interval dataCollectionInterval() {
			throw new NotImplementedException();
		}
		public DbOperations dbOps() {
			throw new NotImplementedException();
		}
		public AdvisorJobEventDispatcher eventDispatch() {
			throw new NotImplementedException();
		}
		public DataCollectionEventFilterer eventFilterer() {
			throw new NotImplementedException();
		}
		public ActionExecutor getActionExecutor() {
			throw new NotImplementedException();
		}
		public HeartbeatAcceptor getHeartbeatAcceptor() {
			throw new NotImplementedException();
		}
		public Settings getSettings() {
			throw new NotImplementedException();
		}
		public com.mysql.util.Version getVersion() {
			throw new NotImplementedException();
		}
		public Integer getNumHosts() {
			throw new NotImplementedException();
		}
		/**
		 * Logging throws too, so a subclass used by code that logs must override both log methods
		 * and shouldLog().
		 */
		public void log(String logName, Throwable t) {
			throw new NotImplementedException(logName, t);
		}
		public void log(String logName, LogLevel logLevel, String msg) {
			throw new NotImplementedException(logName, logLevel, msg);
		}
		public NLS nls() {
			throw new NotImplementedException();
		}
		/**
		 * This throws without running runMe, so nothing is scheduled.
		 */
		public void scheduleRunnable(Runnable runMe) {
			throw new NotImplementedException(runMe);
		}
		public void sendAdvisorStateChangeTrap(MonitorOutput mo) {
			throw new NotImplementedException(mo);
		}
		public void sendEmail(String recipients, String subject, String textBody, String htmlBody, Map<String, String> headers) {
			throw new NotImplementedException(recipients, subject, textBody, htmlBody, headers);
		}
		public Str str() {
			throw new NotImplementedException();
		}
		public ThreadPool threadPool() {
			throw new NotImplementedException();
		}
		public boolean tolerantDataCollection() {
			throw new NotImplementedException();
		}
		public int getAgentCount() {
			throw new NotImplementedException();
		}
		public int getServerCount() {
			throw new NotImplementedException();
		}
		public int getHeartBeatsWaitingToBeProcessed() {
			throw new NotImplementedException();
		}
		public long getHeartBeatsProcessed() {
			throw new NotImplementedException();
		}
		public String getServerPropertyAsString(String propertyName) {
			throw new NotImplementedException(propertyName);
		}
		public Integer getServerPropertyAsInt(String propertyName) {
			throw new NotImplementedException(propertyName);
		}
		public Boolean getServerPropertyAsBoolean(String propertyName) {
			throw new NotImplementedException(propertyName);
		}
		public MySQLNetworkAccountStatus getCurrentLicenseKey() {
			throw new NotImplementedException();
		}
		/**
		 * This throws rather than answering false, so a caller that checks shouldLog() before
		 * logging fails here before it ever reaches log().
		 */
		public boolean shouldLog(String logName, LogLevel logLevel) {
			throw new NotImplementedException();
		}
	}
	
}
