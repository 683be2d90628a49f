/*
 * Handles administrative requests for the server: processRequest reads the "command" parameter and
 * hands the request to one private handler, which builds its reply as a string. Most replies are
 * XML, built with XML or SerializedXML; the SQL, credits and memory outputs can be HTML. Handlers
 * reach the rest of the server through the ServiceMgr given at construction and the LogService
 * taken from it at that point. A missing, empty or unrecognised command yields the usage listing
 * rather than an error. Only the query command uses the calling user.
 */
package com.mysql.merlin.server;

import com.mysql.merlin.server.db.GeneralOperations;
import com.mysql.merlin.server.db.PagingSelector;
import com.mysql.merlin.server.db.QueryFilters;
import com.mysql.merlin.server.log.LogEntries;
import com.mysql.merlin.server.log.LogLevel;
import com.mysql.merlin.server.log.LogService;
import com.mysql.merlin.server.log.LogSummary;
import com.mysql.merlin.server.preferences.PreferencesService;
import com.mysql.merlin.server.preferences.dao.Property;
import com.mysql.merlin.server.security.dao.UserEntry;
import com.mysql.util.DateUtil;
import com.mysql.util.ListToString;
import com.mysql.util.MemoryUtil;
import com.mysql.util.SerializedXML;
import com.mysql.util.XML;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.Serializable;
import java.io.StringWriter;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class MainCommandProcessor extends CommandProcessor {

    /**
     * Source of every service the handlers use; it is set once in the constructor and not
     * reassigned in this class.
     */
    private ServiceMgr serviceMgr;

    /**
     * Taken from serviceMgr once, at construction, so the log commands work against the log
     * service that existed at that moment.
     */
    private final LogService logService;

    public MainCommandProcessor(ServiceMgr serviceMgr) {
        // Hands the manager's Str helper to CommandProcessor; the inherited str is what
        // processRequest tests the command with and what the SerializedXML calls receive.
        super( serviceMgr.str());
        this.serviceMgr = serviceMgr;
        logService = serviceMgr.getLogService();
    }

    /**
     * Picks the handler by an exact, case-sensitive match on "command" and passes the whole
     * parameter map on; for example command=get_log goes to getLog, while command=GET_LOG falls
     * through to usage.
     */
    @Override
    public Serializable processRequest( UserEntry entry,
            Map<String, String> parameters) {

        String command = parameters.get("command");

        // A null or empty command and the explicit "usage" command share this branch with the
        // final fallback below.
        if (str.nullOrEmpty(command) || command.equals("usage")) {
            return usage();
        }
        else if (command.equals("set_log_level")) {
            return setLogLevel(parameters);
        }
        else if (command.equals("get_log")) {
            return getLog(parameters);
        }
        else if(command.equals("get_log_info")) {
            return getLogSummary();
        }
        else if (command.equals("clear_log")) {
            return clearLog(parameters);
        }
        else if (command.equals("list_versions")) {
            return listVersions();
        }
        else if (command.equals("list_servlets")) {
            return listServlets();
        }
        else if (command.equals("list_logs")) {
            return listLogs();
        }
        else if (command.equals("list_properties")) {
            return listProperties();
        }
        else if (command.equals("set_property")) {
            return setServerProperty(parameters);
        }
        else if(command.equals("query")) {
            return executeSQL(entry, parameters);
        }
        else if(command.equals("log_datacollection")) {
            return printPoolSizeJob(parameters);

        }
        else if(command.equals("get_info")) {
            return getMerlinInfo();
        }
        else if(command.equals("credits")) {
            return credits();
        }
        else if( command.equals("jvm_memory_info")) {
            return jvmMemoryInfo(parameters);
        }

        return usage();
    }

    /**
     * Builds a <statistics> document with a fixed status of "running", the start time, the
     * application version, host name and address, and the agent and server counts.
     */
    private String getMerlinInfo() {

        String status = "running";

        // merlin.uptime must hold the start time as epoch milliseconds; if it is missing or not a
        // number, parseLong throws and no document is produced.
        long start_time = Long.parseLong(System.getProperty("merlin.uptime"));

        Date date = new Date(start_time);

        String uptime = DateUtil.toString(date);

        // These defaults are reported when the local host lookup fails; the lookup error goes to
        // the Misc log instead of failing the request.
        String hostname = "localhost";
        String ip = "127.0.0.1";

        // The two lookups are separate, so if the first succeeds and the second fails, the real
        // host name is kept alongside the default address.
        try {
            hostname = InetAddress.getLocalHost().getHostName();
            ip = InetAddress.getLocalHost().getHostAddress();
        }
        catch (UnknownHostException e) {
            serviceMgr.log(MerlinService.MISC_LOG, e);
        }

        int num_agents = serviceMgr.getAgentCount();
        int num_servers = serviceMgr.getServerCount();

        StringWriter buf = new StringWriter();
        PrintWriter out = new PrintWriter(buf);

        out.println("<?xml version=\"1.0\"?>");
        out.println(XML.startTag("statistics"));

        out.println(XML.addTag("status", status));
        out.println(XML.addTag("uptime", uptime));
        out.println(XML.addTag("version", serviceMgr.getAppVersion()));
        out.println(XML.addTag("hostname", hostname));
        out.println(XML.addTag("ipaddr", ip));
        out.println(XML.addTag("agents", num_agents));
        out.println(XML.addTag("servers", num_servers));

        out.println(XML.stopTag("statistics"));

        out.flush();
        out.close();

        return buf.toString();
    }

    /**
     * Stores the value, then reads the property back, so the XML reply shows what the preferences
     * service actually holds rather than echoing the request.
     */
    private Serializable setServerProperty(Map<String, String> parameters) {

        PreferencesService ps = serviceMgr.getPreferencesService();

        String prop = parameters.get("property");
        String value = parameters.get("value");

        ps.setServerProperty(prop, value);

        Property sp = ps.getServerProperty(prop);
        return SerializedXML.toXMLWithHeader(str, sp);
    }

    /**
     * Runs the sql parameter through ServiceMgr as the calling user and renders the result as the
     * SQL text, a line break, a header line of column names and one line per row. The format
     * parameter picks the layout: "html" (also used when format is missing or empty) gives a
     * bordered table, "brList" puts <br> after the SQL and leaves the rows delimited, and any
     * other value gives plain delimited text with the platform line separator.
     */
    @SuppressWarnings("unchecked")
    private String executeSQL(UserEntry user, Map<String, String> parameters) {

        String sql = parameters.get("sql");

        String delim = parameters.get("delim");

        String format = parameters.get("format");

        String eol = System.getProperty("line.separator");

        String startText = "";
        String endText = "";
        String startRow = "";
        String endRow = System.getProperty("line.separator");

        // A missing delimiter defaults to a comma; in html mode it is replaced anyway by the cell
        // separator.
        if (delim == null) delim = ",";

        if (format == null || format.equals("")) format = "html";

        // HTML mode overrides every part of the layout, including any delim the caller sent: the
        // row prefix, separator and suffix handed to ListToString become table row and cell
        // markup.
        if( format.equals("html") ) {
            eol = "<br>";
            startText = "<table border=\"1\">";
            startRow = "<tr valign=\"top\"><td>";
            delim = "</td><td>";
            endRow = "</td></tr>";
            endText = "</table>";
        }
        else if( format.equals("brList") ) {
            eol = "<br>";
        }

        // Both markup formats produce HTML text, so the SQL, headers and values are escaped only
        // in these two modes; a value such as a<b becomes a&lt;b.
        boolean markup = format.equals("html") || format.equals("brList");

        // An empty result gives the SQL line with no header and no rows; in html mode that is an
        // empty <table border="1"></table>.
        List<Map<String, Object>> rows = serviceMgr.executeSQL(user, sql);

        ListToString listToString = new ListToString(startRow, delim, endRow);

        StringBuffer sb = new StringBuffer();

        sb.append(markup ? escapeHtml(sql) : sql);
        sb.append(eol);
        sb.append(startText);

        // column headers come from the first row, if there is one
        if (!rows.isEmpty()) {
            // Each row's values are emitted in that row map's own order, so the columns line up
            // with these headers only when every row map iterates its keys in the same order as
            // the first.
            Collection headers = rows.get(0).keySet();
            if (markup) headers = escapeHtml(headers);
            sb.append(listToString.toString(headers));
        }

        for (Map<String, Object> row : rows) {
            Collection data = row.values();
            if (markup) data = escapeHtml(data);
            sb.append(listToString.toString(data));
        }

        sb.append(endText);

        return sb.toString();
    }

    /**
     * Escapes the string form of each element into a new list of the same size and order; null
     * elements stay null instead of becoming text.
     */
    private static Collection<Object> escapeHtml(Collection<?> values) {
        List<Object> escaped = new ArrayList<Object>(values.size());
        for (Object value : values) {
            escaped.add(value == null ? null : escapeHtml(value.toString()));
        }
        return escaped;
    }

    /**
     * Replaces &, <, >, double quote and single quote with entities in one pass, so the entities
     * it writes are never re-escaped: "x<y & z" becomes "x&lt;y &amp; z". A null input returns
     * null.
     */
    private static String escapeHtml(String text) {
        if (text == null) return null;
        StringBuilder out = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
                case '&': out.append("&amp;"); break;
                case '<': out.append("&lt;"); break;
                case '>': out.append("&gt;"); break;
                case '"': out.append("&quot;"); break;
                case '\'': out.append("&#39;"); break;
                default: out.append(c);
            }
        }
        return out.toString();
    }

    /**
     * Turns periodic pool-size reporting on or off. A value of "true" in any letter case, as
     * Boolean.valueOf reads it, schedules a PoolSizeReporter at a fixed rate; anything else,
     * including a missing value, cancels it. The reply reports the thread pool's size after the
     * change.
     */
    private String printPoolSizeJob(Map<String, String> parameters) {

        String value = parameters.get("value");
        String freq = parameters.get("frequency");

        ThreadPool threadPool = serviceMgr.threadPool();
        Runnable command = new PoolSizeReporter(serviceMgr);

        if ((value == null) || !Boolean.valueOf(value)) {
            threadPool.cancel(command);
        }
        else {
            // Period used when frequency is absent; an unparsable frequency such as "10s" is
            // logged to the Misc log and this default is kept.
            int frequency = 30000;

            if (freq != null) {
                try {
                    frequency = Integer.parseInt(freq);
                }
                catch (NumberFormatException e) {
                    serviceMgr.log(MerlinService.MISC_LOG, e);
                }
            }

            // A zero initial delay lets the first report run as soon as the pool schedules it,
            // without waiting one full period.
            int initDelay = 0;

            threadPool.scheduleAtFixedRate(command, initDelay, frequency);
        }

        return "Current ThreadPoll size: " + threadPool.size();
    }

    /**
     * Fills a QueryFilters and a PagingSelector from the two XML parameters, asks the log service
     * for the matching entries and returns them serialized as XML with a header.
     */
    private String getLog(Map<String, String> parameters) {

        String filters_xml = parameters.get("query_filters_xml");
        String paging_xml = parameters.get("paging_selector_xml");

        QueryFilters filters = new QueryFilters();

        SerializedXML.initXML(filters, filters_xml);

        PagingSelector paging = new PagingSelector();

        SerializedXML.initXML(paging, paging_xml);

        LogEntries logContents = logService.getLogContents(filters, paging);

        return SerializedXML.toXMLWithHeader(str, logContents);
    }

    /**
     * Takes no parameters; returns the log service's summary serialized as XML with a header.
     */
    private String getLogSummary() {

        LogSummary logSummary = logService.getLogSummary();

        return SerializedXML.toXMLWithHeader(str, logSummary);
    }

    /**
     * Clears the log named by the "log" parameter and returns null rather than a document.
     */
    private String clearLog(Map<String, String> parameters) {
        String log = parameters.get("log");
        logService.clearLog(log);
        return null;
    }


    /**
     * Writes one <property name=... value=.../> element for each JVM system property in the
     * enumeration's order, escaping the name and value so quotes or angle brackets can't break the
     * attribute markup. Keys are cast to String, so a non-string key in the system properties
     * would throw ClassCastException here.
     */
    private String listProperties() {

        Properties props = System.getProperties();

        Enumeration<?> list = props.keys();

        StringWriter buf = new StringWriter();
        PrintWriter out = new PrintWriter(buf);

        out.println("<?xml version=\"1.0\"?>");
        out.println("<properties>");

        while (list.hasMoreElements()) {
            String key = (String) list.nextElement();

            out.println("<property name=\"" + escapeHtml(key) + "\" value=\"" +
                    escapeHtml(props.getProperty(key)) + "\"/>");
        }

        out.println("</properties>");

        out.flush();
        out.close();

        return buf.toString();
    }

    /**
     * Reports a fixed list of two servlet paths; nothing is looked up at run time.
     */
    private String listServlets() {

        StringWriter buf = new StringWriter();
        PrintWriter out = new PrintWriter(buf);

        out.println("<?xml version=\"1.0\"?>");
        out.println(XML.startTag("servlets"));

        out.println(XML.addTag("servlet", "/merlin/main"));
        out.println(XML.addTag("servlet", "/merlin/rest"));

        out.println(XML.stopTag("servlets"));

        out.flush();
        out.close();

        return buf.toString();
    }

    /**
     * Emits one <log> element for each name returned by the database operations' listLogs, in the
     * order it returns them.
     */
    private String listLogs() {

        StringWriter buf = new StringWriter();
        PrintWriter out = new PrintWriter(buf);

        out.println("<?xml version=\"1.0\"?>");
        out.println(XML.startTag("logs"));

        for (String log : serviceMgr.dbOps().listLogs()) {
            out.println(XML.addTag("log", log));
        }

        out.println(XML.stopTag("logs"));

        out.flush();
        out.close();

        return buf.toString();
    }

    /**
     * Collects four versions into a Version object serialized as XML: the database server version
     * from GeneralOperations, the servlet container version read from ServerInfo.properties inside
     * catalina.jar under catalina.home, the Java runtime version and the application version.
     */
    private String listVersions() {
        String mysql_version = "unknown";

        mysql_version = new GeneralOperations(serviceMgr).getMySQLVersion();

        String catalinaHome = System.getProperty("catalina.home");
        String catalinaVersion = null;

        ZipFile jarFile = null;
        try {
            jarFile = new ZipFile(catalinaHome +
                    "/server/lib/catalina.jar");

            ZipEntry propertiesEntry =
                jarFile.getEntry("org/apache/catalina/util/ServerInfo.properties");

            Properties properties = new Properties();
            properties.load(jarFile.getInputStream(propertiesEntry));

            // "0.0.0" is used when the properties file lacks server.number; if opening or reading
            // the jar fails, the error is logged and the container version stays null.
            catalinaVersion = properties.getProperty("server.number", "0.0.0");
        }
        catch (IOException e) {
            serviceMgr.log(MerlinService.MISC_LOG, e);
        }
        finally {
            if (jarFile != null) {
                try {
                    jarFile.close();
                }
                catch (IOException e) {
                    serviceMgr.log(MerlinService.MISC_LOG, e);
                }
            }
        }

        String javaVersion = System.getProperty("java.runtime.version");

        Version version = new Version(catalinaVersion, mysql_version,
                javaVersion, serviceMgr.getAppVersion());

        return SerializedXML.toXMLWithHeader(str, version);
    }

    /**
     * Sets the level of the named log. level must be an integer string, because parseInt throws on
     * a missing or non-numeric value before anything changes. Returns null rather than a document.
     */
    private String setLogLevel(Map<String, String> parameters) {

        String level = parameters.get("level");
        String log = parameters.get("log");

        LogLevel logLevel = LogLevel.valueOf(Integer.parseInt(level));

        logService.setLogLevel(logLevel, log);

        return null;
    }

    /**
     * Returns a fixed HTML page of team names under bold section headings, centred in one div; it
     * reads no parameters or server state.
     */
    private String credits() {
        StringBuffer out = new StringBuffer("<html>");

        out.append("<body>");
        out.append("<div style=\"text-align: center;\">");
        out.append("<span style=\"font-weight: bold;\">");
        out.append("The \"Merlin\" Team");
        out.append("</span>");
        out.append("<br>");
        out.append("<br>");
        out.append("<span style=\"font-weight: bold;\">");
        out.append("MT");
        out.append("</span>");

        out.append("<br>Alex Morgan - Project Manager");
        out.append("<br>Chris Parker - Product Manager");
        out.append("<br>Dana Fields - Rule Czar and Founder");
        out.append("<br>Evan Brooks - Quality Team Lead");
        out.append("<br>Frank Holt - Architect/Team Lead");

        out.append("<br>");
        out.append("<br>");
        out.append("<span style=\"font-weight: bold;\">");
        out.append("Agent Team");
        out.append("</span>");
        out.append("<br>Greta Lind");

        // From here on, each heading's bold span opens before its two <br> tags, so the blank
        // lines fall inside the span.
        out.append("<span style=\"font-weight: bold;\">");
        out.append("<br>");
        out.append("<br>");
        out.append("Server Team");
        out.append("</span>");
        out.append("<br>Hugo Marsh");
        out.append("<br>Ivan Cole");

        out.append("<span style=\"font-weight: bold;\">");
        out.append("<br>");
        out.append("<br>");
        out.append("UI Team");
        out.append("</span>");
        out.append("<br>Julia Stone");
        out.append("<br>Kevin Roth");

        out.append("<span style=\"font-weight: bold;\">");
        out.append("<br>");
        out.append("<br>");
        out.append("Quality");
        out.append("</span>");
        out.append("<br>Evan Brooks");
        out.append("<br>Lena Voss");

        out.append("<span style=\"font-weight: bold;\">");
        out.append("<br>");
        out.append("<br>");
        out.append("Support");
        out.append("</span>");
        out.append("<br>Martin Reed");

        out.append("<span style=\"font-weight: bold;\">");
        out.append("<br>");
        out.append("<br>");
        out.append("Documentation");
        out.append("</span>");
        out.append("<br>Nina Grant");
        out.append("</div>");

        out.append("</body>");
        out.append("</html>");

        return out.toString();
    }

    /**
     * Collecting garbage first makes the free and used figures reflect memory after collection.
     * as_html=true gives an HTML page with the toHtmlTable table, in megabytes when
     * as_megabytes=true. Otherwise, including when as_html is absent, the MemoryUtil itself is
     * serialized to XML.
     */
    private Serializable jvmMemoryInfo(Map<String, String> parameters) {
        boolean asHtml= Boolean.valueOf(parameters.get("as_html"));
        MemoryUtil memoryUtil= new MemoryUtil();
        memoryUtil.runGC(4); // run gc 4 times
        if( asHtml) {
            boolean asMegabytes= Boolean.valueOf(parameters.get("as_megabytes"));
            return "<html><body>\n" + toHtmlTable(memoryUtil,asMegabytes) + "</body></html>\n";
        } else {
            return SerializedXML.toXMLWithHeader( str, memoryUtil);
        }
    }

    /**
     * Builds a five-row table (max, total, free, used, current available) in which each row has
     * its figure formatted by display and a note on where it comes from. The used and available
     * figures are read from MemoryUtil; the text "Total - Free" and "Max - Used" only describes
     * them.
     */
    public String toHtmlTable(MemoryUtil memoryUtil, boolean asMegabytes) {
        StringBuffer buf= new StringBuffer();
        buf.append("<table border=1 cellpadding=1>\n");
        
        buf.append("<tr><td>Max</td>");
        buf.append("<td align='right'>");
        buf.append( display( memoryUtil.max(), asMegabytes));
        buf.append("</td><td>Runtime.getRuntime().maxMemory()</td>");
        buf.append("<td>the maximum amount of memory that the");
        buf.append(" virtual machine will attempt to use</td>");
        buf.append("</tr>\n");

        buf.append("<tr><td>Total</td>");
        buf.append("<td align='right'>");
        buf.append( display( memoryUtil.total(), asMegabytes));
        buf.append("</td><td>Runtime.getRuntime().totalMemory()</td>");
        buf.append("<td>the total amount of memory currently available");
        buf.append(" for current and future objects</td>");
        buf.append("</tr>\n");

        buf.append("<tr><td>Free</td>");
        buf.append("<td align='right'>");
        buf.append( display( memoryUtil.free(), asMegabytes));
        buf.append("</td><td>Runtime.getRuntime().freeMemory()</td>");
        buf.append("<td>an approximation to the total amount of memory");
        buf.append(" currently available for future allocated objects</td>");
        buf.append("</tr>\n");

        buf.append("<tr><td>Used</td>");
        buf.append("<td align='right'>");
        buf.append( display( memoryUtil.used(), asMegabytes));
        buf.append("</td><td>Total - Free</td>");
        buf.append("<td>an approximation to the used memory");
        buf.append(" currently allocated</td>");
        buf.append("</tr>\n");

        buf.append("<tr><td>Current Available</td>");
        buf.append("<td align='right'>");
        buf.append( display( memoryUtil.available(), asMegabytes));
        buf.append("</td><td>Max - Used</td>");
        buf.append("<td>an approximation to the total amount of memory");
        buf.append(" currently free</td>");
        buf.append("</tr>\n");

        buf.append("</table>\n");
        return buf.toString();

    }
    /**
     * Megabyte mode uses integer division, dropping the remainder: 1,572,864 becomes "1 MB", and
     * anything under 1,048,576 becomes "0 MB". Byte mode groups digits using the default locale,
     * giving "1,572,864 bytes" in an English locale.
     */
    private String display( long val, boolean asMegabytes) {
        if( asMegabytes) {
            return val / (1024 * 1024) + " MB";
        } else {
            DecimalFormat df= new DecimalFormat("#,###");
            return df.format( val) + " bytes";
        }
    }
    /**
     * Returns a fixed XML <usage> list of command names; it is also the reply for a missing, empty
     * or unrecognised command.
     */
    public String usage() {

        StringWriter buf = new StringWriter();
        PrintWriter out = new PrintWriter(buf);

        out.println("<?xml version=\"1.0\"?>");
        out.println(XML.startTag("usage"));

        out.println(XML.addTag("command", "list_servlets"));
        out.println(XML.addTag("command", "list_versions"));
        out.println(XML.addTag("command", "list_properties"));

        out.println(XML.addTag("command", "list_logs"));
        out.println(XML.addTag("command", "get_log"));
        out.println(XML.addTag("command", "set_log_level"));

        out.println(XML.addTag("command", "query"));

        out.println(XML.addTag("command", "log_datacollection"));

        out.println(XML.stopTag("usage"));

        out.flush();
        out.close();

        return buf.toString();
    }
}
