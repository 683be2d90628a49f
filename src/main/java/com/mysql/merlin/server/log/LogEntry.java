/*
 * Serializable view of one stored log message that keeps its level as a raw int and converts it to
 * a LogLevel on each access. toHTML builds a line in the same span-and-font layout Log.printHTML
 * writes, taking labels from the NLS singleton and the time from the stored string. getPrettyMsg
 * gives a cached copy of the message with newlines converted by Str.newlineToBreak.
 */
package com.mysql.merlin.server.log;

import com.mysql.merlin.nls.NLS;
import com.mysql.util.Str;

import java.io.Serializable;

public class LogEntry implements Serializable
{
    private static final long serialVersionUID = 1L;

    private String name;

    /**
     * Time of the entry as an already formatted string; toHTML inserts it unchanged.
     */
    private String utc;

    /**
     * Raw numeric level; getLevel maps it through LogLevel.valueOf on every call.
     */
    private int level;

    private String msg;

    /**
     * Lazily filled cache of msg with newlines converted; null means it has not been computed yet.
     */
    private String prettyMsg;

    private static final String SPAN_BEGIN =
            "<span style=\"font-family: courier new,courier,monospace;\">";

    private static final String FONT_BEGIN = "<font size=\"-1\">";

    private static final String DEBUG = "<span style=\"font-weight: bold;\">";

    private static final String INFO =
            "<span style=\"color: rgb(0,   255,   0); font-weight: bold;\">";

    private static final String WARN =
            "<span style=\"color: rgb(255, 204,  51); font-weight: bold;\">";

    private static final String ERROR =
            "<span style=\"color: rgb(255,  0,    0); font-weight: bold;\">";

    private static final String FONT_END = "</font>";

    private static final String SPAN_END = "</span>";

    private static final String BR = "<br>";

    private static final String SP = "&nbsp;";

    private static final int LEVEL_LEN = 15;

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public String getUtc()
    {
        return utc;
    }

    public void setUtc(String utc)
    {
        this.utc = utc;
    }

    /**
     * The conversion runs on each call, so a setLevel change shows up at once and nothing is
     * cached.
     */
    public LogLevel getLevel()
    {
        return LogLevel.valueOf(this.level);
    }

    public void setLevel(int level)
    {
        this.level = level;
    }

    public String getMsg()
    {
        return msg;
    }

    public String getPrettyMsg()
    {
        // Computed from msg on the first call and kept until msg changes.
        if (prettyMsg == null)
        {
            prettyMsg = Str.newlineToBreak(msg);
        }
        return prettyMsg;
    }

    public void setMsg(String msg)
    {
        this.msg = msg;
        // Clears the cache so the next getPrettyMsg call rebuilds it from the new text.
        this.prettyMsg = null;
    }

    /**
     * prettyMsg starts null, so the first getPrettyMsg call computes it.
     */
    public LogEntry(String name, String utc, int level, String msg)
    {
        this.name = name;
        this.utc = utc;
        this.level = level;
        this.msg = msg;
    }

    /**
     * An unknown level yields a question mark in place of an opening span.
     */
    private String getLevelSpan(LogLevel level)
    {
        if (level == LogLevel.DEBUG)
        {
            return DEBUG;
        }
        else if (level == LogLevel.INFO)
        {
            return INFO;
        }
        else if (level == LogLevel.WARNING)
        {
            return WARN;
        }
        else if (level == LogLevel.ERROR)
        {
            return ERROR;
        }
        return "?";
    }

    /**
     * A 4-character label gets 11 "&nbsp;" entities to reach 15. Longer labels are left as they
     * are.
     */
    private void pad(StringBuffer sLevel, int len)
    {
        // need to pad the level string to len entries
        int pad = len - sLevel.length();
        if (pad > 0)
        {
            for (int i = 0; i < pad; i++)
            {
                sLevel.append(SP);
            }
        }
    }

    /**
     * Labels come from the NLS singleton, not an injected instance, and are padded to LEVEL_LEN
     * like those in Log.
     */
    private String getHTMLLevel(LogLevel level)
    {
        if (level == LogLevel.DEBUG)
        {
            StringBuffer sLevel =
                    new StringBuffer(NLS.getInstance().getString("LOG_ALL"));
            pad(sLevel, LEVEL_LEN);
            return sLevel.toString();
        }
        else if (level == LogLevel.INFO)
        {
            StringBuffer sLevel =
                    new StringBuffer(NLS.getInstance().getString("LOG_INFO"));
            pad(sLevel, LEVEL_LEN);
            return sLevel.toString();
        }
        else if (level == LogLevel.WARNING)
        {
            StringBuffer sLevel =
                    new StringBuffer(NLS.getInstance().getString("LOG_WARNING"));
            pad(sLevel, LEVEL_LEN);
            return sLevel.toString();
        }
        else if (level == LogLevel.ERROR)
        {
            StringBuffer sLevel =
                    new StringBuffer(NLS.getInstance().getString("LOG_ERROR"));
            pad(sLevel, LEVEL_LEN);
            return sLevel.toString();
        }
        return "?";
    }

    public String toHTML()
    {
        // Uses the raw msg, not getPrettyMsg, so embedded newlines are not turned into breaks
        // here.
        return SPAN_BEGIN
                + FONT_BEGIN
                + utc
                + SP
                + getLevelSpan(getLevel())
                + getHTMLLevel(getLevel())
                + SPAN_END
                + msg
                + SPAN_END
                + FONT_END
                + BR;
    }
    
    @Override
    public String toString()
    {
        // Plain-text form, with the level shown through LogLevel's own toString.
        return name + " " + utc + " " + getLevel() + " " + msg;
    }
}
