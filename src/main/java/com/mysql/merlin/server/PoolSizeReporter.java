/*
 * Logs the current size of the container's thread pool, with a timestamp, at ERROR level on each
 * run. Two reporters are equal when their containers return equal thread pools, and hashCode uses
 * that same pool, so equality and hashing agree.
 */
package com.mysql.merlin.server;

import com.mysql.merlin.server.log.LogLevel;
import com.mysql.util.Equals;

import java.util.Date;

class PoolSizeReporter implements Runnable {
   private ResourceContainer rc;
   private Equals equals = new Equals(this) {
      protected boolean eval(Object obj) {
         PoolSizeReporter other = (PoolSizeReporter) obj;
         return PoolSizeReporter.this.rc
               .threadPool().equals(other.rc.threadPool());
      }
   };

   public PoolSizeReporter(ResourceContainer rc) {
      this.rc = rc;
   }

   public void run() {
      String msg = new Date() + " Thread Pool Queue Size: "
            + rc.threadPool().size();
      rc.log("Misc", LogLevel.ERROR, msg);
   }

   public boolean equals(Object obj) {
      return equals.eq(obj);
   }

   public int hashCode() {
      return rc.threadPool().hashCode();
   }

   public String toString() {
      return this.getClass().getName();
   }
}
