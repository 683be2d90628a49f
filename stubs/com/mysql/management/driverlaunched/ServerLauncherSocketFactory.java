/*
 * Stand-in for com.mysql.management.driverlaunched.ServerLauncherSocketFactory of the embedded
 * database server launcher, which cannot be had. The code calls only its static shutdown(File, File)
 * (SQLMgr.shutdown and MxjUtil, when use_connector_mxj is on). With no embedded server there is
 * nothing to stop: the call does nothing and answers false.
 */
package com.mysql.management.driverlaunched;

import java.io.File;

public class ServerLauncherSocketFactory {

	public static synchronized boolean shutdown(File baseDir, File dataDir) {
		return false;
	}
}
