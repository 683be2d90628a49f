/*
 * Immutable record of one log message: its time in milliseconds since the epoch, log name, numeric
 * level and text; only code in this package can create one.
 */
package com.mysql.merlin.server.log;

import com.mysql.util.DateUtil;

import java.util.Date;

public class LogData {
		public final long   msecs; // msecs since epoch
		public final String name;
		
		public final int    level;
		public final String msg;

		LogData( long   msecs
		       , String name
		       , int    level
		       , String msg ) {
			this.msecs = msecs;
			this.name  = name;
			
			this.level = level;
			this.msg   = msg;
		}
		
		@Override
		public String toString() {
			return "Time = " + DateUtil.toString(new Date(msecs)) + 
			       " LogName = '" + name + "'" + " LogLevel = '" + level + "'" + " Message: " + msg;
		}
	}
