/*
 * Gathers the string keys under which values are read from and written to the database server,
 * grouped by the kind of record they belong to. Every field is an implicitly public, static and
 * final String literal, so Java copies its value into each class that reads it; a changed value
 * takes effect in those classes only after they are recompiled. Several keys in different groups
 * share one value, so a key string alone does not show which group it came from.
 */
package com.mysql.merlin.constants;

/**
 * The identifiers used to look up values in the database server.
 */
public interface Database {
    // master server properties
    String DB_MASTER_HOST = "master_host";
    String DB_MASTER_PORT = "master_port";

    // threshold properties
    String DB_THRESHOLD_FIXED_TIME = "fixed_time";
    /**
     * The same three values, fixed_time, fixed_by and notes, are also used by the monitor history
     * keys DB_MONITOR_FIXED_TIME, DB_MONITOR_FIXED_BY and DB_MONITOR_NOTES.
     */
    String DB_THRESHOLD_FIXED_BY = "fixed_by";
    String DB_THRESHOLD_FIXED_NOTE = "notes";
    String DB_THRESHOLD_DESCR = "description";
    String DB_THRESHOLD_ALERT_LEVEL = "alert_level";
    String DB_THRESHOLD_EMAIL = "email";
    /**
     * The value variable_name is shared with DB_MONITOR_VARIABLE_NAME, and expression, advice and
     * info below are shared with the matching DB_MONITOR keys.
     */
    String DB_THRESHOLD_VARIABLE = "variable_name";
    String DB_THRESHOLD_EXPR = "expression";
    String DB_THRESHOLD_ADVICE = "advice";
    /**
     * The value command is shared with DB_TASK_COMMAND and DB_MONITOR_COMMAND.
     */
    String DB_THRESHOLD_COMMAND = "command";
    String DB_THRESHOLD_INFO = "info";
    /**
     * The value frequency is shared with DB_COLLECT_INTERVAL and DB_MONITOR_FREQUENCY, while
     * DB_INTERVAL uses period and DB_MONITOR_INTERVAL uses agm_interval.
     */
    String DB_THRESHOLD_INTERVAL = "frequency";
    String DB_THRESHOLD_ID = "threshold_id";
    String DB_THRESHOLD_CATEGORY = "category";

    /**
     * The value target is shared with DB_COLLECT_TARGET.
     */
    String DB_THRESHOLD_XML = "xml";
    String DB_THRESHOLD_TARGET = "target";

    // graph properties
    String DB_GRAPH_ID = "graph_id";
    String DB_GRAPH_NAME = "graph_name";
    String DB_GRAPH_XML = "graph_xml";
    String DB_GRAPH_INTERVAL = "graph_interval";

    // user properties
    String DB_USER_ID = "user_id";
    String DB_USER_NAME = "user_name";
    String DB_USER_PASS = "user_pass";
    String DB_USER_ROLE = "role_name";

    // common properties
    String DB_PROP_TYPE = "data_type";
    /**
     * The value value is shared with DB_COLLECT_VALUE and DB_MONITOR_VALUE.
     */
    String DB_PROP_VALUE = "value";
    String DB_PROP_NAME = "property";

    // Common items
    String DB_SERVER_ID = "server_id";
    String DB_SERVER_NAME = "server_name";
    /**
     * The value version is shared with DB_ITEM_VERSION, DB_MONITOR_VERSION and DB_AGENT_VERSION.
     */
    String DB_SERVER_VERSION = "version";
    String DB_SERVER_HOST = "host";
    String DB_SERVER_PORT = "port";
    String DB_SERVER_BLACKOUT = "blackout";
    String DB_SERVER_REPLICATION_GROUP_ID = "repl_id";
    
    String DB_DATABASE_ID = "database_id";
    String DB_DATABASE_NAME = "database_name";

    String DB_TABLE_ID = "table_id";
    String DB_TABLE_NAME = "table_name";

    String DB_GROUP_ID = "group_id";
    String DB_GROUP_NAME = "group_name";

    String DB_TASK_ID = "task_id";
    String DB_TASK_COMMAND = "command";
    String DB_TASK_ARGS = "args";

    String DB_AGENT_ID = "agent_id";
    /**
     * The value host is the same as DB_SERVER_HOST.
     */
    String DB_AGENT_HOSTNAME = "host";
    String DB_AGENT_UUID = "uuid";

    // Datacollection items
    String DB_COLLECT_ID = "collect_id";
    String DB_COLLECT_INTERVAL = "frequency";
    String DB_COLLECT_TARGET = "target";
    
    String DB_ITEM_ID = "item_id";
    String DB_ITEM_CATEGORY = "category";
    String DB_ITEM_NS = "namespace";
    String DB_ITEM_SOURCE = "source";
    String DB_ITEM_INSTANCE = "instance";
    /**
     * The key for the item name is attrib, not name; the value name belongs to DB_MONITOR_NAME and
     * DB_TARGET_NAME.
     */
    String DB_ITEM_NAME = "attrib";
    String DB_ITEM_COUNTER = "counter";
    String DB_ITEM_GROUP = "group";
    String DB_ITEM_DESCRIPTION = "description";
    String DB_ITEM_VERSION = "version";
    String DB_ITEM_TYPE = "type";
    String DB_ITEM_CODE = "code";
    String DB_COLLECT_LIFESPAN = "lifespan";

    String DB_DATA_ID = "data_id";
    String DB_COLLECT_VALUE = "value";
    String DB_COLLECT_START = "begin_time";
    String DB_COLLECT_STOP = "end_time";
    
    String DB_MONITOR_ID = "monitor_id";
    String DB_MONITOR_EXPRESSION = "expression";
    String DB_MONITOR_DEFAULT_FREQUENCY = "default_frequency";
    String DB_MONITOR_CERTIFIED = "is_certified";
    String DB_MONITOR_VERSION = "version";
    String DB_MONITOR_NAME = "name";
    String DB_MONITOR_DESCRIPTION = "description";
    
    String DB_MONITOR_SCHEDULE_ID = "schedule_id";
    String DB_MONITOR_FREQUENCY = "frequency";
    String DB_SCHEDULE_ENABLED = "enabled";
    String DB_MONITOR_EMAIL_TARGET = "email_target";
    String DB_MONITOR_EMAIL = "email_from";
    String DB_MONITOR_SERVER = "smtp_server";
    String DB_MONITOR_PASSWORD = "password";
    
    String DB_MONITOR_VARIABLE_NAME = "variable_name";
    String DB_MONITOR_VALUE = "value";
    String DB_MONITOR_ADVICE = "advice";
    String DB_MONITOR_COMMAND = "command";
    String DB_MONITOR_INFO = "info";
    String DB_MONITOR_INSTANCE = "instance";

    String DB_MONITOR_HISTORY_ID = "history_id";
    String DB_MONITOR_ALARM_TIME = "alarm_time";
    String DB_MONITOR_FIXED_TIME = "fixed_time";
    String DB_MONITOR_FIXED_BY = "fixed_by";
    String DB_MONITOR_NOTES = "notes";
    String DB_MONITOR_ALARM_SENT = "alarm_sent";

    String DB_MONITOR_CATEGORY_ID = "category_id";
    String DB_MONITOR_CATEGORY_NAME = "category_name";

    String DB_MONITOR_ALARM_LEVEL_ID = "alarm_level_id";
    String DB_MONITOR_ALARM_LEVEL_NAME = "alarm_level_name";

    String DB_TARGET_ID = "target_id";
    String DB_TARGET_NAME = "name";
    String DB_TARGET_LIST = "recipients";
    
    /**
     * Every key in this group carries the agm_ prefix, so none of them shares a value with a key
     * in another group.
     */
    String DB_MONITOR_AGENT_ID = "agm_agent_id";
    String DB_MONITOR_INTERVAL = "agm_interval";
    String DB_MONITOR_THRESHOLD = "agm_threshold";
    String DB_MONITOR_LAST_HEARTBEAT = "agm_last_heartbeat";
    String DB_MONITOR_ACTIVE = "agm_active";
    String DB_MONITOR_NOTIF_SEQ_ID = "agm_ntf_id";
    
    /**
     * Every key in this group carries the adh_ prefix; the script id maps to adh_ads_id.
     */
    String DB_ADVISOR_HISTORY_SCAN_ID = "adh_scan_id";
    String DB_ADVISOR_HISTORY_SERVER_XML = "adh_server_xml";
    String DB_ADVISOR_HISTORY_SCAN_TIME = "adh_scan_time";
    String DB_ADVISOR_HISTORY_SCRIPT_ID = "adh_ads_id";
    String DB_ADVISOR_HISTORY_XML_RESULT = "adh_xml_result";
    
    String DB_THRESHOLD_HISTORY_ID = "threshold_history_id";
    String DB_THRESHOLD_HISTORY_TIME = "threshold_history_time";
    String DB_THRESHOLD_RESULT = "threshold_result";

    String DB_AGENT_VERSION = "version";
    /**
     * The value period is not used by any other key in this interface.
     */
    String DB_INTERVAL = "period";

}
