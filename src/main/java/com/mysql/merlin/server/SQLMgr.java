/*
 * Builds the JDBC layer from Settings: a DataSource made from the connect string, user id and
 * password, wrapped in an ActionExecutor whose messages go to a JDBC.html log. WrappedLog adapts
 * that Log to the DbLog interface the executor expects. shutdown() closes the executor first,
 * then, only when the settings ask for it, stops the server started through
 * ServerLauncherSocketFactory for the configured base and data directories.
 */
package com.mysql.merlin.server;

import com.mysql.management.driverlaunched.ServerLauncherSocketFactory;
import com.mysql.merlin.nls.NLS;
import com.mysql.merlin.server.log.Log;
import com.mysql.merlin.server.log.LogLevel;
import com.mysql.util.Str;
import com.mysql.util.jdbctemplate.ActionExecutor;
import com.mysql.util.jdbctemplate.ConnectionInfo;
import com.mysql.util.jdbctemplate.DbLog;

import java.io.File;

import javax.sql.DataSource;

public class SQLMgr {
	/** abstraction for database operations */
	private ActionExecutor actionExecutor;
	private final DataSource dataSource;
	private final Settings settings;
	
	public SQLMgr(boolean debug, Settings settings, NLS nls, Str str) {
		this.settings = settings;
		// The JDBC log file sits in the settings' log directory and is opened at INFO before the
		// pool exists, so the startup message comes first.
		Log jdbcLog = new Log(new File(settings.getLogDir(), "JDBC.html"), 
				LogLevel.INFO, true, nls, str);
		jdbcLog.write("Starting JDBC connection pool.", LogLevel.INFO);
		this.dataSource = newDataSource(debug, settings);
		DbLog dbLog = new WrappedLog(jdbcLog);
		this.actionExecutor = new ActionExecutor(dataSource, dbLog);
	}
	
	 public static DataSource newDataSource(boolean debug, Settings settings) {
		String jdbcConnectString = settings.jdbcConnectString();
		String userid = settings.getUserId();
		String passwd = settings.getPasswd();
		ConnectionInfo connectionInfo = new ConnectionInfo(jdbcConnectString, userid, passwd);
		// The debug flag goes only to setDebugAbandon; because this method is static, callers can
		// get a DataSource without building an SQLMgr.
		connectionInfo.setDebugAbandon(debug);
		return connectionInfo.newDataSource();
	}
	
	/** release all resources. */ 
	public void shutdown() {
		actionExecutor.close();
		// When closeConnectorMXJ() is false, only the executor is closed and any launched server
		// keeps running.
		if (settings.closeConnectorMXJ()) {
			File baseDir = settings.getConnectorMxjBaseDir();
			File dataDir = settings.getConnectorMxjDataDir();
			ServerLauncherSocketFactory.shutdown(baseDir, dataDir);
			// Both standard streams are flushed after the launcher shutdown, so its output is
			// written out before the method returns.
			System.out.flush();
			System.err.flush();
		}
	}
	
	public ActionExecutor getActionExecutor() {
		return actionExecutor;
	}
	
	/**
	 * Maps DbLog's three calls onto Log.write: throwables are written as they are, and messages go
	 * out at ERROR or INFO.
	 */
	static class WrappedLog implements DbLog {
		private Log log;
		
		public WrappedLog(Log log) {
			this.log = log;
		}
		
		public void log(Throwable t) {
			log.write(t);
		}

		public void logError(String msg) {
			log.write(msg, LogLevel.ERROR);
		}

		public void logInfo(String msg) {
			log.write(msg, LogLevel.INFO);
		}
	}
}
