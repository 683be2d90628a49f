/*
 * Wraps a Runnable so that its start, finish and failure can be logged through the
 * ResourceContainer, governed by system properties read on every run. Start and finish logging
 * stay off unless their properties are "true", while failure logging stays on unless its property
 * says otherwise. Finish messages can be limited to runs longer than a millisecond threshold.
 * Cancellation and the consecutive-exception limit are forwarded to the wrapped command when it is
 * a CancelCommand.
 */
package com.mysql.merlin.server;

import com.mysql.merlin.server.log.LogLevel;
import com.mysql.util.Interval;

import java.util.Date;

public class ReportingRunnable
   implements Runnable, CancelCommand, WrappedRunnable {

   public static final String MERLIN_POOL_LOG_STARTS = "MERLIN_POOL_LOG_STARTS";
   public static final String MERLIN_POOL_LOG_FINISHES = "MERLIN_POOL_LOG_FINISHES";
   public static final String MERLIN_POOL_LOG_FINISHES_THRESHOLD = "MERLIN_POOL_LOG_FINISHES_THRESHOLD";
   public static final String MERLIN_POOL_LOG_FAILURES = "MERLIN_POOL_LOG_FAILURES";

   private Runnable command;
   private ResourceContainer rc;

   public ReportingRunnable(Runnable command, ResourceContainer rc) {
      this.command = command;
      this.rc = rc;
   }

   public void run() {
      // With all three switches off, the command runs bare. With no properties set this is false,
      // because failure logging defaults to on.
      if (loggingIsDisabled()) {
         command.run();
         return;
      }
      boolean success = false;
      long start = System.currentTimeMillis();
      if (isLoggingEnabled(MERLIN_POOL_LOG_STARTS)) {
         String msg = new Date(start) + " [STARTING] " + command;
         rc.log("Misc", LogLevel.INFO, msg);
      }
      try {
         command.run();
         success = true;
      } catch (RuntimeException e) {
         rc.log("Misc", e);
         throw e;
      } catch (Error e) {
         rc.log("Misc", e);
         throw e;
      } finally {
         // A failure is reported unless MERLIN_POOL_LOG_FAILURES says otherwise. When it is not, a
         // run is reported only with finish logging on and tooLong true, at INFO for success and
         // ERROR for failure.
         boolean printFailure = !success
               && systemPropertyBoolean(MERLIN_POOL_LOG_FAILURES, Boolean.TRUE);

         if (printFailure || isLoggingEnabled(MERLIN_POOL_LOG_FINISHES)) {
            long end = System.currentTimeMillis();
            Interval duration = new Interval(start, end);
            if (printFailure || tooLong(duration)) {
               Date endTime = new Date(end);
               String msg = completionMessage(success, duration,
                     endTime);
               LogLevel level = success ? LogLevel.INFO : LogLevel.ERROR;
               rc.log("Misc", level, msg);
            }
         }
      }
   }

   private boolean isLoggingEnabled(String prop) {
      return systemPropertyBoolean(prop, Boolean.FALSE);
   }

   private boolean systemPropertyBoolean(String prop, Boolean defaultVal) {
      String currentLogging = System.getProperty(prop, defaultVal.toString());
      return Boolean.valueOf(currentLogging);
   }

   /**
    * Without a threshold every duration counts as too long. An unparsable value is logged and
    * leaves the threshold at 0. With "500", a 700 ms run is reported and a 300 ms run is not.
    */
   private boolean tooLong(Interval duration) {
     String millisThresholdString =
      System.getProperty(MERLIN_POOL_LOG_FINISHES_THRESHOLD);
     if (millisThresholdString == null) {
        return true;
     }
     long threshold = 0;
     try {
        threshold = Long.parseLong(millisThresholdString);
     } catch (NumberFormatException e) {
        String msg = "Can not parse: '" + millisThresholdString + "'";
        rc.log("Misc", LogLevel.ERROR, msg);
        rc.log("Misc", e);
     }
     return duration.toMilliseconds() > threshold;
   }

   private boolean loggingIsDisabled() {
      return ! isLoggingEnabled(MERLIN_POOL_LOG_STARTS) &&
      ! isLoggingEnabled(MERLIN_POOL_LOG_FINISHES) &&
      ! systemPropertyBoolean(MERLIN_POOL_LOG_FAILURES, Boolean.TRUE);
   }

   private String completionMessage(boolean success, Interval duration,
         Date endTime) {
      StringBuffer buf = new StringBuffer();
      buf.append(endTime);
      if (success) {
         buf.append(" [FINISHED]");
      } else {
         buf.append(" [ FAILED ]");
      }
      buf.append(" Duration: ");
      buf.append(duration.display());
      buf.append(' ');
      buf.append(command);
      return buf.toString();
   }

   public String toString() {
      return command.toString();
   }

   public void cancel() {
      if (command instanceof CancelCommand) {
         ((CancelCommand) command).cancel();
      }
   }

   /**
    * A command that is not a CancelCommand gets Integer.MAX_VALUE.
    */
   public int maxConsecutiveExceptions() {
      if (command instanceof CancelCommand) {
         return ((CancelCommand) command).maxConsecutiveExceptions();
      }
      return Integer.MAX_VALUE;
   }

   public Runnable wrapped() {
      return command;
   }
}
