/*
 * Writes log records to one file whose format (XML, HTML or plain text) is chosen by the file
 * extension. The constructor opens the file through createLog, which writes a header. The public
 * write methods filter each message by the current LogLevel and pass it to printHTML or printXML,
 * which add the time. Those hand the finished text to the private write, which adds its length to
 * logSize and calls createLog again to reopen the file once the total passes maxLogSize. Both
 * public write methods, getLogLevel and setLogLevel synchronize on the instance; close,
 * getCurrentLogLevel and the size and time getters do not.
 */
package com.mysql.merlin.server.log;

import com.mysql.merlin.nls.NLS;
import com.mysql.util.DateUtil;
import com.mysql.util.Files;
import com.mysql.util.Str;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.util.Date;

public class Log
{
   // all possible types of logs
   public static final int LOG_HTML = 0;
   public static final int LOG_XML = 1;
   public static final int LOG_TEXT = 2;

   private static final String XML = "<?xml version='1.0'?>";
   private static final String HTML = "<html>";
   private static final String CR = "\r"; // need this at the end of every line!

   /**
    * Width, in characters, that HTML level labels are padded to with non-breaking spaces, so
    * messages line up under the monospace font set by SPAN_BEGIN.
    */
   private static final int LEVEL_LEN = 15;

   private static final String SPAN_BEGIN =
       "<span style=\"font-family: courier new,courier,monospace;\">";
   private static final String FONT_BEGIN = "<font size=\"-1\">";

   /**
    * Opening level spans returned by getLevelSpan; printHTML closes each one with SPAN_END right
    * after the padded level label.
    */
   private static final String DEBUG = "<span style=\"font-weight: bold;\">";
   private static final String INFO = "<span style=\"color: rgb(0,   255,   0); font-weight: bold;\">";
   private static final String WARN = "<span style=\"color: rgb(255, 204,  51); font-weight: bold;\">";
   private static final String ERROR =
       "<span style=\"color: rgb(255,  0,    0); font-weight: bold;\">";

   private static final String SPAN_END = "</span>";
   private static final String FONT_END = "</font>";
   private static final String BR = "<br>";
   private static final String SP = "&nbsp;";

   private NLS nls;

   private File logFile;

   private LogLevel logLevel;

   /**
    * One of LOG_HTML, LOG_XML or LOG_TEXT, set from the file extension each time createLog runs.
    */
   private int logType;

   /**
    * When true, the writer is flushed after every record instead of waiting for PrintWriter's
    * buffer.
    */
   private boolean log_flush;

   // keep track of how big the current log is
   private long logSize;
   private long maxLogSize = 1024000; // the log is recreated once it grows beyond this

   /**
    * Formatted time of the most recent record; null until the first record is written.
    */
   private String lastWriteUTC;

   private PrintWriter pw = null; // open on ctor

   private Str str;

   public Log(
      File logFile,
      LogLevel logLevel,
      boolean logFlush,
      NLS nls,
      Str str)
   {
      this.logLevel = logLevel;
      this.log_flush = logFlush;
      this.nls = nls;
      this.str = str;
      // Opens the file and writes its header; the logFile field is assigned inside createLog from
      // the canonical form of the parameter.
      createLog(logFile);
   }

   public String getLastWriteTime()
   {
      // Falls back to the current time when nothing has been written yet or the stored time is
      // blank.
      if (lastWriteUTC == null || str.nullOrEmpty(lastWriteUTC.trim()))
      {
         return DateUtil.toString(new java.util.Date());
      } else
      {
         return lastWriteUTC;
      }
   }

    /**
     * Counts characters passed through the private write since the file was last created, header
     * included; line endings written by writeln are not counted.
     */
    public long getLogSize()
   {
      return logSize;
   }

   private void createLog(File file)
   {
      // On rollover the previous writer is closed before the file is renamed and replaced.
      if (pw != null)
      {
         pw.close();
      }
      // get the type from the file extension
      initType(file);

      // create the new log file
      try
      {
         // get the canonical file incase file has . & ..
         logFile = file.getCanonicalFile();
         // rename the existing file incase we need it
         Files.renameToBackupFile(file);
         // Anything still at the canonical path after the backup rename is removed before the new
         // stream opens.
         if (logFile.exists())
         {
            logFile.delete();
         }
         // Reset before the header is written, so the header length is the first thing counted
         // toward the new file's size.
         logSize = 0;
         pw = new PrintWriter(new FileOutputStream(logFile));
         if (logType == LOG_XML)
         {
            // XML logs open a LOG root element; close appends the matching end tag.
            write( XML );
            write( "<LOG>" );
         } else if (logType == LOG_HTML)
         {
            write( HTML );
         }
         // Every format, text included, starts with a CR line after any header.
         writeln(CR);
      } catch (Exception e)
      {
         e.printStackTrace();
      }

   }

   private void initType(File file)
   {
      // Only the extension decides the format, ignoring case; anything other than xml or html,
      // such as log or txt, becomes plain text.
      String logFileExt = Files.extension(file);
      if ( logFileExt.equalsIgnoreCase("xml")) {
         logType = LOG_XML;
      } else if ( logFileExt.equalsIgnoreCase("html")) {
         logType = LOG_HTML;
      } else {
         logType = LOG_TEXT;
      }
   }

   // print the stack trace
   public synchronized void write(Throwable t)
   {
      // Text logs get no output from this method; only the HTML and XML branches write anything.
      lastWriteUTC = DateUtil.toString(new java.util.Date());
      if (logType == LOG_HTML)
      {
         write( BR);

         writeln("<pre>");
         // The stack text goes through the public write, so it is filtered by the current level
         // and wrapped by printHTML like any ERROR message.
         write( str.stackToString(t), LogLevel.ERROR );
         writeln("</pre>");

         write( BR );
         if (log_flush)
         {
            pw.flush();
         }
      } else if (logType == LOG_XML)
      {
         // The record is built in two halves around the stack text. That text again passes through
         // the level filter and printXML, so it appears as its own RECORD between the STACKTRACE
         // tags.
         StringBuffer sb = new StringBuffer();
         sb.append("<RECORD><TIME>");
         sb.append(lastWriteUTC);
         sb.append("</TIME>");
         sb.append("<LEVEL>");
         sb.append( getXMLLevel(LogLevel.ERROR) );
         sb.append("</LEVEL>");
         sb.append("<EXCEPTION>");
         sb.append("<MESSAGE>");
         sb.append(t.getMessage());
         sb.append("</MESSAGE>");
         sb.append("<STACKTRACE>");
         sb.append("\"");
         write( sb.toString() );
         write( str.stackToString(t), LogLevel.ERROR );
         // Empties the buffer so it can hold the closing half of the record.
         sb.delete(0,sb.length() );
         sb.append("\"");
         sb.append("</STACKTRACE>");
         sb.append("</EXCEPTION>");
         sb.append("</RECORD>");
         write( sb.toString() );
         writeln(CR);
         if (log_flush)
         {
            pw.flush();
         }
      }
   }

   /**
    * Return the current LogLevel
    *
    * @return LogLevel
    */
   public synchronized LogLevel getLogLevel()
   {
      return logLevel;
   }

   /**
    * Set the current LogLevel
    *
    * @param level Sets the LogLevel for the data that should be logged
    */
   public synchronized void setLogLevel(LogLevel level)
   {
      logLevel = level;
   }

   public synchronized void write(String msg, LogLevel level)
   {
      // NONE suppresses every message, whatever its level.
      if (logLevel == LogLevel.NONE)
         return;

      // DEBUG writes every message regardless of the message's level.
      if ( logLevel == LogLevel.DEBUG ) {
         if (logType == LOG_HTML)
         {
            printHTML(msg,level);
         } else if (logType == LOG_XML)
         {
            printXML(msg,level);
         }
      }

      // At any other setting, a message is written only when its numeric level is at or below the
      // configured one, so a larger configured value lets more messages through.
      if (logLevel != LogLevel.DEBUG && logLevel.getLogLevel() >= level.getLogLevel()) {
         if (logType == LOG_HTML)
         {
            printHTML(msg,level);
         } else if (logType == LOG_XML)
         {
            printXML(msg,level);
         }
      }

   }


   /**
    * Appends "&nbsp;" until the buffer is at least len characters. For example, a 4-character
    * label gets 11 entities. Labels of len or more are left as they are.
    */
   private void pad(StringBuffer sLevel, int len)
   {
      // need to pad the level string to len entries
      int pad = len - sLevel.length();
      if (pad > 0)
      {
         for (int i=0; i<pad; i++)
         {
            sLevel.append(SP);
         }
      }
   }

   /**
    * Returns the opening style span for the level; an unknown level yields a bare question mark,
    * and printHTML still follows it with SPAN_END.
    */
   private String getLevelSpan(LogLevel level)
   {
      if (level == LogLevel.DEBUG)
      {
         return DEBUG;
      } else if (level == LogLevel.INFO)
      {
         return INFO;
      } else if (level == LogLevel.WARNING)
      {
         return WARN;
      } else if (level == LogLevel.ERROR)
      {
         return ERROR;
      }
      return "?";
   }

   /**
    * Looks up the localized label through nls and pads it to LEVEL_LEN; an unknown level gives an
    * unpadded question mark.
    */
   private String getHTMLLevel(LogLevel level)
   {
      if (level == LogLevel.DEBUG)
      {
         StringBuffer sLevel = new StringBuffer( nls.getString("LOG_ALL") );
         pad( sLevel, LEVEL_LEN );
         return sLevel.toString();
      } else if (level == LogLevel.INFO)
      {
         StringBuffer sLevel = new StringBuffer( nls.getString("LOG_INFO") );
         pad( sLevel, LEVEL_LEN );
         return sLevel.toString();
      } else if (level == LogLevel.WARNING)
      {
         StringBuffer sLevel = new StringBuffer( nls.getString("LOG_WARNING") );
         pad( sLevel, LEVEL_LEN );
         return sLevel.toString();
      } else if (level == LogLevel.ERROR)
      {
         StringBuffer sLevel = new StringBuffer( nls.getString("LOG_ERROR") );
         pad( sLevel, LEVEL_LEN );
         return sLevel.toString();
      }
      return "?";
   }

   private String getXMLLevel(LogLevel level)
   {
      return level.getLocalLevelName(nls);
   }

   /**
    * Returns the same value as getLogLevel but reads it without synchronization.
    */
   public LogLevel getCurrentLogLevel()
   {
      return logLevel;
   }

   /**
    * Rolls the log once the running total exceeds maxLogSize. Example: at 1023990 counted
    * characters, a 20-character record brings the total to 1024010, so createLog reopens the file
    * before that record is written.
    */
   private void testSize(int len)
   {
      logSize += len;
      if ( logSize > maxLogSize )
      {
         // just recreate the log.  Old one has been renamed.
         createLog(logFile);
      }
   }

   private void writeln(String msg)
   {
      // Output here is not counted by testSize, so line breaks never trigger a rollover.
      pw.println(msg);
   }

   private void write(String msg)
   {
      // The size check runs before the write, so a record that crosses the limit lands in the
      // fresh file after its header.
      testSize(msg.length());
      pw.write(msg);
   }

   private void printXML(String msg, LogLevel level)
   {
      lastWriteUTC = DateUtil.toString(new java.util.Date());
      // The message text is inserted unchanged between the MSG tags.
      msg = "<RECORD><TIME>" + lastWriteUTC + "</TIME>" +
            "<LEVEL>" + getXMLLevel(level) + "</LEVEL>" +
            "<MSG>" + msg + "</MSG></RECORD>";
      try
      {
         write(msg);
         writeln(CR);
         if (log_flush)
         {
            pw.flush();
         }
      } catch (Exception e)
      {
         // Failures are printed instead of thrown, so a failed write does not reach the caller.
         e.printStackTrace();
      }
   }

   private void printHTML( String msg, LogLevel level )
   {
      // Skips the record when no writer has been opened.
      if (pw == null)
         return;

      lastWriteUTC = DateUtil.toString(new java.util.Date());
      // Each newline becomes a br tag plus the newline, so a browser breaks the lines while the
      // file keeps them.
      msg = str.replace(msg, "\n", "<br>\n");
      msg = SPAN_BEGIN + FONT_BEGIN +
          lastWriteUTC + SP +
          getLevelSpan(level) + getHTMLLevel(level) + SPAN_END +
          msg + SPAN_END + FONT_END + BR;
      try
      {
         write(msg);
         writeln(CR);
         if (log_flush)
         {
            pw.flush();
         }
      } catch (Exception e)
      {
         e.printStackTrace();
      }
   }

   public void close()
   {
      try
      {
         // Only XML logs get a closing tag; HTML and text files are closed as they are.
         if (logType == LOG_XML)
         {
            write( "</LOG>" );
         }
         pw.close();
      } catch (Exception e)
      {
         e.printStackTrace();
      }
   }



}
