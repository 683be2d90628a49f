package com.mysql.merlin.constants;

import com.mysql.etools.scratch.bo.rule.AlarmLevel;
import com.mysql.util.Interval;

/**
 * Static configuration values used for communication with the server
 *
 */
public interface Merlin {
    // These are the alarm levels.
    String CRITICAL = AlarmLevel.CRITICAL.toString();
    /**
     * These levels come from a toString call at interface initialisation, so they are not
     * compile-time constants. They are not inlined into callers, cannot serve as switch case
     * labels, and hold whatever AlarmLevel returns.
     */
    String WARNING = AlarmLevel.WARNING.toString();
    String INFO = AlarmLevel.INFO.toString();
    String FAILURE = AlarmLevel.FAILURE.toString();
    String SUCCESS = AlarmLevel.SUCCESS.toString();
    String UNKNOWN = AlarmLevel.UNKNOWN.toString();
    String CLOSED = AlarmLevel.CLOSED.toString();

    // Advisor Update variables
    String ADV_UPD_LANGUAGE = "language";
    String ADV_UPD_COUNTRY = "country";

    // servlet properties
    String SERVLET_PROPERTY = "property";
    String SERVLET_VALUE = "value";

    // Key holding the remote address of the request.
    String SERVLET_REMOTE_ADDR = "ServletRemoteAddr";

    // properties
    String UI_FIRST_RUN = "ui.firstRun";
    
	// User roles
	String USER_AGENT_ROLE = "agent";
    /**
     * The admin role is stored as "manager". The agent and dba roles match their constant names.
     */
    String USER_ADMIN_ROLE = "manager";
    String USER_DBA_ROLE = "dba";

    // The default internal user accounts are called dba and agent
    String USER_DBA = USER_DBA_ROLE;
    /**
     * The default account names are the role strings themselves, so renaming a role constant
     * renames the default account with it.
     */
    String USER_AGENT = USER_AGENT_ROLE;

    // Agent Commands
    public final static String AGENT_CMD_TERMINATE_TASK = "terminate_task";
    /**
     * The explicit modifiers add nothing. Every interface field is already public, static and
     * final.
     */
    public final static String AGENT_CMD_LIST_KNOWN_ITEMS = "list_known_data_items";
    public final static String AGENT_CMD_LIST_INVENTORY = "list_inventory";
    public final static String AGENT_CMD_LIST_OSINFO = "list_osinfo";
    public final static String AGENT_CMD_RESYNCH = "resynchronize";
    public final static String AGENT_CMD_COLLECT_DATA = "collect_data";
    /**
     * Returns the list of instances on the machine.
     */
    public final static String AGENT_CMD_LIST_INSTANCES = "list_instances";

    // Graph properties
    String DEFAULT_GRAPH_WIDTH = "400";
    /**
     * Width and height are held as strings and have to be parsed before any arithmetic.
     */
    String DEFAULT_GRAPH_HEIGHT = "200";
    /**
     * A SimpleDateFormat-style pattern giving 24-hour hours and minutes, for example 14:05.
     */
    String DEFAULT_GRAPH_TIME_FORMAT = "HH:mm";
    /**
     * Colours are #RRGGBB hex. 7A is 122 in every channel, which gives a mid grey.
     */
    String DEFAULT_GRAPH_BACKGROUND_RGB = "#7A7A7A";
    String DEFAULT_GRAPH_LEGEND_BACKGROUND_RGB = "#BEBEBE";
    String DEFAULT_GRAPH_LEGEND_FOREGROUND_RGB = "#000000";
    String DEFAULT_GRAPH_PLOT_BACKGROUND_RGB = "#CCCCCC";

    // Value properties
    String SERVLET_SERVER_NAME = "server_name";
    /**
     * Same strings as Database.DB_SERVER_NAME and DB_SERVER_ID, so the servlet keys and the
     * database keys stay in step only while both are kept equal.
     */
    String SERVLET_SERVER_ID = "server_id";

    // Inventory
    String INVENTORY_FREQUENCY = "inventory.frequency";
    String DEFAULT_INVENTORY_FREQ = "12:00:00";

    // Advisor Update
    String SERVLET_MYSQL_NETWORK_USER_NAME = "mysql_network_user_name";
    String SERVLET_MYSQL_NETWORK_USER_PASS = "mysql_network_user_pass";
    String NETWORK_USERNAME = "network.username";
    String NETWORK_MD5_PASSWORD = "network.md5password";

    // threshold interval
    String SERVLET_THRESHOLD_INTERVAL = "frequency";

    /**
     * Servlets
     */
    String SERVLET_MAIN = "/merlin/main";
    String SERVLET_REST = "/merlin/rest";

    // Log identifiers
    String SERVLET_LOG = "log";

    //Report Generator application constants
    String SERVLET_CMD_EXECUTE_QUERY = "query"; // execute an arbitrary query
    String SERVLET_SQL_QUERY = "sql";   // arbitrary query string
    String SERVLET_REPORT_DELIM = "delim";
    String SERVLET_REPORT_FORMAT = "format";
    String SERVLET_LOG_DATA_COLLECTION = "log_datacollection";
    
    // Misc. server commands
    String SERVLET_CMD_CLEAR_LOG = "clear_log";
    String SERVLET_CMD_GET_MERLIN_INFO = "get_info";
    String SERVLET_CMD_LIST_VERSIONS = "list_versions";
    String SERVLET_CMD_LIST_SERVLETS = "list_servlets";
    String SERVLET_CMD_LIST_PROPERTIES = "list_properties"; // list all property keys
    String SERVLET_CMD_SET_PROPERTY = "set_property"; // set a property
    String SERVLET_CMD_LIST_LOGS = "list_logs";
    String SERVLET_CMD_GET_LOG = "get_log";
    String SERVLET_CMD_SET_LOG_LEVEL = "set_log_level";
    String SERVLET_CMD_GET_LOG_INFO = "get_log_info";
    String SERVLET_LOG_LEVEL = "level";
    String SERVLET_LOGS_LIFESPAN = "logs.lifespan";
    String SERVLET_DATA_LIFESPAN = "data.lifespan";
    String SERVLET_LIFESPAN_NEVER = "0";

    String SERVLET_USER_TIMEZONE = "user.timezone";
    String SERVLET_USER_LOCALE = "user.locale";

    String SERVLET_CMD_BLACKOUT = "blackout";
    String SERVLET_BLACKOUT_STATE = "blackout_state";

    // Misc
    String SERVLET_XML_HEADER = "<?xml version=\"1.0\"?>";

    // Content types
    String SERVLET_CONTENT_TYPE_XML = "text/xml; charset=utf-8";
    /**
     * Unlike the XML content type, this one declares no charset.
     */
    String SERVLET_CONTENT_TYPE_HTML = "text/html";
    String SERVLET_CONTENT_TYPE_PNG = "image/png";
    /**
     * The query selector parameter if latest is requested.
     */
    String SERVLET_PAGING_SELECTOR_XML = "paging_selector_xml";
    /**
     * The query filters parameter.
     */
    String SERVLET_QUERY_FILTERS_XML = "query_filters_xml";

    // user properties
    String SERVLET_USER_ROLE = "role.name";
    String SERVLET_LICENSE = "license";

    String SERVLET_GROUP_NAME = "group_name";
    String DEFAULT_GROUP_NAME = "All Servers";

    // SNMP Traps
    String SNMP_ENABLED = "snmp.enabled";
    String SNMP_TARGET = "snmp.target";
    String SNMP_PORT = "snmp.port";
    String SNMP_COMMUNITY = "snmp.community";

    /**
     * Each trap kind is told apart only by this string, so the three values must stay distinct.
     */
    String SNMP_ADVISOR_TRAP = "1";  // advisor critical/warning alerts
    String SNMP_UPDOWN_TRAP = "2";   // server down
    String SNMP_ERROR_TRAP = "3";    // any other errors

    // Email Notification
    String SMTP_NOTIFICATION_ENABLED = "notification.enabled";
    String SMTP_NOTIFICATION_TLS_ENABLED = "notification.tls.enabled";
    String SMTP_NOTIFICATION_DEBUG_ENABLED = "notification.debug.enabled";
    String SMTP_TO = "email.to";
    String SMTP_FROM = "email.from";
    String SMTP_SERVER = "smtp.server";
    String SMTP_ACCOUNT = "smtp.login";
    String SMTP_PASSWORD = "smtp.password";
    String SMTP_SUBJECT = "smtp.subject";
    String SMTP_BODY = "smtp.body";

    // Test address commands
    String SERVLET_CMD_TEST_EMAIL = "test_email";
    String SERVLET_CMD_TEST_SNMP = "test_snmp";
    String TEST_SNMP_TRAP = "test_snmp_trap";
    String TEST_SNMP_TRAP_SEVERITY = "test.snmp.trap.severity";

    // Error codes related to MySQL.com networks
    final public static int ERR_MYSQL_NETWORK_USER_DOES_NOT_EXIST = 1008;
    final public static int ERR_MYSQL_NETWORK_CONNECTION_FAILED = 1010;
    final public static int ERR_MYSQL_NETWORK_NO_ALERTS = 1011;
    final public static int ERR_MYSQL_NETWORK_ADVISOR_UPDATE_EMPTY = 1012;
    final public static int ERR_MYSQL_NETWORK_TRIAL_EXPIRED = 1014;
    /**
     * 1013 is listed after 1014. As int compile-time constants these are inlined and usable as
     * case labels, and two codes with the same value could not share one switch.
     */
    final public static int ERR_MYSQL_NETWORK_BUNDLE_UP_TO_DATE = 1013;
    final public static int ERR_MYSQL_NETWORK_NO_SUBSCRIPTION_INSTALLED = 1016;

    /**
     * The key string is the same as the constant name.
     */
    String TOLERANT_DATACOLLECTION = "TOLERANT_DATACOLLECTION";

    /**
     * The default interval to run replication graphs queries against the server(s). 
     */
    public static final Interval REPLICATION = Interval.FIVE_MINUTES_INTERVAL;
    /**
     * The default interval to run advisor check queries against the server(s). 
     */
    public static final Interval ADVISOR = Interval.FIVE_MINUTES_INTERVAL;

}
