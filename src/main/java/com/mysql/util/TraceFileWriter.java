/*
 * TraceFileWriter sends the output of a HandTrace into a new file when tracing is enabled. The
 * constructor always resets the trace, then names, opens and attaches the file. close resets the
 * trace again and closes the writers. Callers are expected to call close once tracing is finished.
 */
package com.mysql.util;

import com.mysql.merlin.server.ResourceContainer;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Date;

public class TraceFileWriter {

    private final HandTrace ht;
    private final ResourceContainer rc;
    private final FileWriter fileWriter;
    private final PrintWriter trace;

    public TraceFileWriter(boolean enableTracing, ResourceContainer rc, String traceFilePrefix) {
        this(HandTrace.getThreadLocal(), Files.tmp(), enableTracing, rc, traceFilePrefix);
    }

    /**
     * Dumps the hand trace output to a file in dir when tracing is enabled
     * 
     * @param enableTracing
     *            guard
     */
    public TraceFileWriter(HandTrace ht, File dir, boolean enableTracing, ResourceContainer rc, String traceFilePrefix) {
        // Reset runs whether or not tracing is enabled, so leftover state from earlier use is
        // always cleared.
        ht.reset();
        this.ht = ht;
        this.rc = rc;
        if (enableTracing) {
            // Every ':' in the date text is replaced with '_', so the file name contains no
            // colons.
            String fileName = traceFilePrefix + "_" + rc.str().replace(DateUtil.toString(new Date()), ":", "_") + ".trace";
            File traceFile = new File(dir, fileName);
            try {
                fileWriter = new FileWriter(traceFile);
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
            trace = new PrintWriter(new BufferedWriter(fileWriter));
            ht.setPrintWriter(trace);
            ht.setTracing(enableTracing);

        } else {
            // Both writers stay null when tracing is off, which is why close checks each one
            // before closing it.
            fileWriter=null;
            trace=null;
        }
    }

    public void close() {
        ht.reset();
        if (trace!=null){
            trace.flush();
            trace.close();
        }
        if (fileWriter!=null) {
            try {
                fileWriter.close();
            } catch (IOException e) {
                rc.log("Misc", e);
            }
        }
    }

}
