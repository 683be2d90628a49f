/*
 * Builds the application's Settings, log4j setup, service manager and optional Manager lazily,
 * then hands them out through synchronized static getters. The first getManager or
 * getApplicationService call runs initApps. It reads the config file from merlin.home and the log
 * directory from catalina.home, configures log4j, and creates a ServiceMgr. It also builds a
 * Hibernate-backed Manager wired into that ServiceMgr, but only when the testNewHeartbeat system
 * property is true. The static fields are shared by all callers and guarded by the class lock,
 * because initApps is reached only through static synchronized methods.
 */
package com.mysql.etools;

import com.mysql.etools.scratch.bo.HeartbeatAcceptor;
import com.mysql.etools.scratch.bo.Manager;
import com.mysql.etools.scratch.pom.Persistence;
import com.mysql.etools.scratch.pom.hib.HibDcReaderWriter;
import com.mysql.etools.scratch.pom.hib.HibPersistence;
import com.mysql.etools.scratch.pom.hib.HibernateExecutor;
import com.mysql.merlin.server.ApplicationService;
import com.mysql.merlin.server.ServiceMgr;
import com.mysql.merlin.server.ServiceMgrServices;
import com.mysql.merlin.server.Settings;
import com.mysql.util.Files;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import org.apache.log4j.BasicConfigurator;
import org.apache.log4j.PropertyConfigurator;

public class ApplicationFactory {
	/**
	 * While non-null, this makes getApplicationService skip initApps; getManager skips it when
	 * either field is set.
	 */
	private static ApplicationService serviceMgr;
	/**
	 * Stays null unless testNewHeartbeat was true when initApps ran.
	 */
	private static Manager newManager;
	
	
	/**
	 * Parent of the log directory; an unset catalina.home fails with RuntimeException rather than
	 * using a fallback.
	 */
	private static File defaultHomeDir() {
		String catalinaHome = System.getProperty("catalina.home");
		if (catalinaHome == null)
			throw new RuntimeException("catalina.home not set");
		
		return new File(catalinaHome);
	}
	/**
	 * Settings must load first because both the ServiceMgr and the JDBC log appender read them.
	 */
	private static void initApps() {
		loadSettings();

		Properties props = new Properties();
		InputStream is = null;
		try {
			is = ApplicationFactory.class
					.getResourceAsStream("/log4j.hibernate.properties");
			if (is == null)
				throw new IOException("log4j.hibernate.properties not found");
			props.load(is);
			PropertyConfigurator.configure(props);
		} catch (IOException e) {
			e.printStackTrace();
			BasicConfigurator.configure();
		} finally {
			Files.close(is, false);
		}

		boolean debugDatasource = false;
		boolean truncateTables = false;

		// init Service Manager
		ServiceMgr svcMgr = new ServiceMgr(settings, debugDatasource,
				truncateTables);


		// init Manager
		if (Boolean.getBoolean("testNewHeartbeat")) {

			// Boolean.getBoolean is true only when the system property equals "true", ignoring
			// case; otherwise no Manager is built.
			HibernateExecutor he = new HibernateExecutor(svcMgr.getSettings());
			HibDcReaderWriter dc = new HibDcReaderWriter(he, svcMgr);
			Persistence persistence = new HibPersistence(he, dc);

			// Reuses props, so whatever was loaded above stays in force while the root logger
			// becomes level warn sent to the merlin appender, which writes events through the JDBC
			// URL, user and password from settings.
			props.setProperty("log4j.rootLogger", "warn, merlin");
			props.setProperty("log4j.appender.merlin", "org.apache.log4j.jdbc.JDBCAppender");
			props.setProperty("log4j.appender.merlin.URL", 
					settings.jdbcConnectString());
			props.setProperty("log4j.appender.merlin.user", settings.getUserId());
			props.setProperty("log4j.appender.merlin.password", settings.getPasswd());
			// PatternLayout fills each row: %d gives date and time joined by a space, %c the
			// logger name, %p the level and %m the message, while log_id is sent as NULL.
			props.setProperty("log4j.appender.merlin.sql", 
			"INSERT INTO log (log_id, " +
			 "date, logger, priority, message) VALUES (NULL, " +
			 "'%d{yyyy-MM-dd} %d{HH:mm:ss}','%c','%p','%m')");
			props.setProperty("log4j.appender.merlin.layout", "org.apache.log4j.PatternLayout");	
			PropertyConfigurator.configure(props);
										
			// init runs before the Manager is handed to svcMgr and the HeartbeatAcceptor.
			newManager = new Manager(persistence, svcMgr);
			newManager.init();
			svcMgr.setNewManager(newManager);				
			svcMgr.setHeartbeatAcceptor(new HeartbeatAcceptor(newManager));
		}

		// Once serviceMgr is set, neither getter calls initApps again.
		setInstance(new ServiceMgrServices(svcMgr));
		
		setInstance(newManager);
	}
	
	private static Settings settings;

	/**
	 * Settings are built only once, and later calls keep that first instance.
	 */
	private static synchronized void loadSettings() {
		if (settings == null) {
			File logDir = new File(defaultHomeDir(), "logs");
			File cfgFile = new File(defaultConfigDir(), "config.properties");
	        settings = new Settings(cfgFile, logDir);
			System.err.println(cfgFile);
		}
	}
	
	/**
	 * Not synchronized itself; it is reached only from initApps, which already holds the class
	 * lock.
	 */
	private static void setInstance(Manager manager) {
		newManager = manager;
		
	}
	/**
	 * Throws RuntimeException when merlin.home is unset.
	 */
	public static File defaultConfigDir() {
		String contextHome = System.getProperty("merlin.home");
		if (contextHome == null)
			throw new RuntimeException("merlin.home not set");
		return new File(contextHome);
	}
	/**
	 * Initializes only when both fields are null, so once a service exists, a null Manager is
	 * returned as is and not retried.
	 */
	public static synchronized Manager getManager() {
		if (newManager == null && serviceMgr == null)
			initApps();
		return newManager;
	}
	public static synchronized ApplicationService getApplicationService() {
		if (serviceMgr == null)
			initApps();
		return serviceMgr;
	}

	/**
	 * A service installed before the first getter call makes getApplicationService return it and
	 * getManager return null, without running initApps.
	 */
	public static synchronized void setInstance(ApplicationService svc) {
		serviceMgr = svc;
	}
	
	/**
	 * True for any set value except "false" in any case, e.g. "yes" gives true and "FALSE" gives
	 * false; an unset property gives false.
	 */
	public static boolean useFalconDb() {
		String useFalcon = System.getProperty("useFalcon");
		return useFalcon != null && !useFalcon.equalsIgnoreCase("false");
	}

}
