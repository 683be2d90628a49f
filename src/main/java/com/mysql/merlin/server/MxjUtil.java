/*
 * Command-line entry point for a properties file whose settings enable MXJ. For start, it opens
 * and closes one connection through a data source built from those settings. For stop, it passes
 * the configured MXJ base and data directories to ServerLauncherSocketFactory.shutdown.
 */
package com.mysql.merlin.server;

import com.mysql.management.driverlaunched.ServerLauncherSocketFactory;
import com.mysql.util.jdbctemplate.ActionExecutor;

import java.io.File;
import java.sql.Connection;
import java.sql.SQLException;

import javax.sql.DataSource;

public class MxjUtil {
   
   private Settings settings;
   
   public static void main(String[] args) {
      // Needs two arguments, the properties file and an action; a first argument containing "help"
      // prints usage instead.
      if ((args.length < 2) || (args[0].contains("help"))) {
         usage();
         return;
      }
      File propfile = new File(args[0]);
      if ((propfile.isDirectory()) || (!propfile.exists())) {
         System.err.println(propfile + " not a properties file");
         return;
      }
      final Settings settings =
         new Settings(propfile, propfile.getParentFile());
      if (!settings.useConnectorMXJ()) {
         System.err.println(propfile + " does not use Connector/MXJ");
         return;
      }
      // Actions match by suffix, so "stop" and "--stop" both stop; anything ending in neither
      // prints usage.
      if (args[1].endsWith("stop")) {
         new MxjUtil(settings).closeConnectorMXJ();
      } else if (args[1].endsWith("start")) {
         new MxjUtil(settings).startMXJ();
      } else {
         usage();
      }
      System.out.flush();
      System.err.flush();
   }
   
   public static void usage() {
      System.err.println("USAGE: java " + MxjUtil.class.getName() +
      " /path/to/propertiesFile [start|stop]");
   }
   
   public MxjUtil(Settings settings) {
      this.settings = settings;
   }

   /**
    * Shuts down only when the settings' closeConnectorMXJ flag is true; otherwise it does nothing.
    */
   public void closeConnectorMXJ() {
      closeConnectorMXJ(settings.closeConnectorMXJ());
   }
   
   public void closeConnectorMXJ(boolean close) {
      if (close) {
         final File baseDir = settings.getConnectorMxjBaseDir();
         final File dataDir = settings.getConnectorMxjDataDir(); 
         closeMXJ(baseDir, dataDir);
      }
   }
   
   /**
    * Opens and at once closes a single connection, then closes the data source in finally even
    * when connecting fails; an SQLException is rethrown unchecked.
    */
   public void startMXJ() {
      System.out.println("Starting MXJ");
      DataSource ds = SQLMgr.newDataSource(false, settings);
      try {
         Connection conn = ds.getConnection();
         conn.close();
      } catch (SQLException e) {
         throw new RuntimeException(e);
      } finally {
         ActionExecutor.closeDataSource(ds);
      }
   }
   
   public void closeMXJ(File baseDir, File dataDir) {
      ServerLauncherSocketFactory.shutdown(baseDir, dataDir);
      System.out.flush();
      System.err.flush();
   }
}
