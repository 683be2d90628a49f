/*
 * Keeps the application's database schema at a target version recorded in a one-row schema_version
 * table. migrate() reads that version, creating the table if needed and supplying 0 as the default
 * value, then either builds the whole schema from the Schema.sql resource plus generated stored
 * procedures or runs each upgrade step from the stored version up to 38 in order. Each step writes
 * its own version number when it finishes. Work that needs the JDBCTemplate is wrapped in
 * DatabaseAction or VoidDatabaseAction objects handed to the inherited execute, while other
 * helpers call inherited statement methods directly. dropTables tears down every table and three
 * dc_*_insert procedures.
 */
package com.mysql.merlin.server;

import com.mysql.etools.ApplicationFactory;
import com.mysql.merlin.server.db.GeneralOperations;
import com.mysql.merlin.server.db.VoidDatabaseAction;
import com.mysql.util.MyURI;
import com.mysql.util.StreamReader;
import com.mysql.util.jdbctemplate.DatabaseAction;
import com.mysql.util.jdbctemplate.JDBCTemplate;
import com.mysql.util.jdbctemplate.MapMapper;
import com.mysql.util.jdbctemplate.SQLRuntimeException;
import com.mysql.util.jdbctemplate.StringMapper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Class to manage the creation, migration, and destruction of the resources
 * used by a <code>ResourceContainer</code>.
 * 
 */
public class Schema extends GeneralOperations {
    /**
     * Passes the container to GeneralOperations, whose rc field later supplies settings, logging
     * and string helpers here.
     */
    public Schema(ResourceContainer rc) {
        super(rc);
    }

    /*
     * We use a specific table in the mysqlenterprise database to contain the
     * schema version of the resources for the merlin application.
     */
    static final String TABLE_SCHEMA_VERSION = "schema_version";

    /**
     * Runs the teardown inside one execute call, so the same JDBCTemplate lists the tables that
     * are then dropped.
     */
    public void dropTables() {
        execute(new VoidDatabaseAction() {
            @Override
            public void exec(JDBCTemplate jdbc) {
                dropTables(jdbc);
            }
        });
    }

    /**
     * A database with no recorded version reads as 0, so it gets the full current schema rather
     * than stepwise upgrades.
     */
    public void migrate() {
        migrate(getSchemaVersion());
    }

    /*
     * This logic drives the migration process. If the version were less, you
     * would drop through the cases in order. The code for each case should make
     * incremental updates to the schema to get us to the new, desired level.
     * The setSchemaVersion at the end of each block must be incremented.
     */
    private void migrate(int schemaVersion) {
        // Passed to createSchema on a fresh install, so it must equal the number written by the
        // newest migrateSchemaNN step; both are 38 here.
        final int currentVersion = 38;
        switch (schemaVersion) {
        /* A fresh install gets the current schema directly */
        case 0:
            createSchema(currentVersion);
            break;
        // Cases have no break, so entry at one case runs every later step; stored version 35
        // enters at case 35 and runs only steps 36, 37 and 38.
        case 20:
            migrateSchema21();
        case 21:
            migrateSchema22();
        case 22:
            migrateSchema23();
        case 23:
            migrateSchema24();
        case 24:
            migrateSchema25();
        case 25:
            migrateSchema26();
        case 26:
            migrateSchema27();
        case 27:
            migrateSchema28();
        case 28:
            migrateSchema29();
        case 29:
            migrateSchema30();
        case 30:
            migrateSchema31();
        case 31:
            migrateSchema32();
        case 32:
            migrateSchema33();
        case 33:
            migrateSchema34();
        case 34:
            migrateSchema35();
        case 35:
            migrateSchema36();
        case 36:
            migrateSchema37();
        case 37:
            migrateSchema38();
        // Already current, so nothing runs.
        case 38:
            ;
            break;
        // Versions 1 to 19, negatives and anything above 38 have no path and stop with an
        // exception before any change is made.
        default:
            throw new RuntimeException(
                    "Can not migrate from schema version:  " + schemaVersion);
        }
    }

    /**
     * Runs the read in its own execute call and unboxes the Integer result.
     */
    private int getSchemaVersion() {
        return execute(new DatabaseAction<Integer>() {
            public Integer execute(JDBCTemplate jdbc) {
                return getSchemaVersion(jdbc);
            }
        });
    }

    /**
     * Creates the version table first so the SELECT cannot hit a missing table; 0 is supplied as
     * the default value, and migrate treats 0 as a fresh install.
     */
    private int getSchemaVersion(JDBCTemplate jdbc) {
        Integer defaultVersion = new Integer(0);
        ensureSchemaTableExists(jdbc);
        String sql = "SELECT version FROM " + TABLE_SCHEMA_VERSION;
        return jdbc.getIntWithQuery(defaultVersion, sql);
    }

    /**
     * Returns true only when this call created the table, and false when it already existed.
     */
    boolean ensureSchemaTableExists(JDBCTemplate jdbc) {
        if (tableExists(TABLE_SCHEMA_VERSION)) {
            return false;
        }

        String cols = "version INTEGER NOT NULL";
        createTable(jdbc, TABLE_SCHEMA_VERSION, cols);

        return true;
    }

    /**
     * The parameter is copied into a final local so the anonymous action can capture it; the write
     * runs in its own execute call.
     */
    void setSchemaVersion(int schemaVersion) {
        final int _schemaVersion = schemaVersion;
        execute(new VoidDatabaseAction() {
            @Override
            public void exec(JDBCTemplate jdbc) {
                setSchemaVersion(jdbc, _schemaVersion);
            }
        });
    }

    /**
     * Keeps the table at one row by emptying it before the insert, so getSchemaVersion reads a
     * single value.
     */
    private void setSchemaVersion(JDBCTemplate jdbc, int schemaVersion) {
        ensureSchemaTableExists(jdbc);
        truncate(TABLE_SCHEMA_VERSION);
        String sql = "INSERT INTO " + TABLE_SCHEMA_VERSION + " VALUES ( ? )";
        jdbc.executeUpdate(sql, new Integer(schemaVersion));
    }

    private void dropTables(JDBCTemplate jdbc) {
        /*
         * Drops all tables with a single statement, with foreign key checks
         * switched off around it.
         */
        boolean singleDropTable = true; // fast mode
        if (singleDropTable) {
            String tableList = "";
            // Builds a comma-separated list from SHOW TABLES, so [a, b, c] becomes "a,b,c"; a
            // comma is added only while more names follow.
            List<String> tables = jdbc.executeQuery("SHOW TABLES",
                    new StringMapper());
            for (int i = 0; i < tables.size(); i++) {
                tableList += tables.get(i);
                if (tables.size() > i + 1) {
                    tableList += ",";
                }
            }
            // An empty list skips the DROP. Foreign key checks are off around the single DROP so
            // referencing tables can be removed in any order, and they are switched back on
            // afterwards.
            if (tableList.length() > 1) {
                executeStatement("SET FOREIGN_KEY_CHECKS = 0");
                executeStatement("DROP TABLE IF EXISTS " + tableList);
                executeStatement("SET FOREIGN_KEY_CHECKS = 1");
            }
        } else {
            // Drops tables one at a time, retrying until all are gone
            boolean success = false;
            SQLRuntimeException last = null;
            // Each pass drops whatever SHOW TABLES still returns. Any failure marks the pass
            // unsuccessful and keeps the latest exception, and another pass follows, up to 100
            // passes.
            for (int retries = 0; !success && (retries < 100); retries++) {
                success = true;
                List<String> tables = jdbc.executeQuery("SHOW TABLES",
                        new StringMapper());
                for (String tableName : tables) {
                    try {
                        dropTableIfExists(tableName);
                    } catch (SQLRuntimeException e) {
                        success = false;
                        last = e;
                    }
                }
            }
            if (!success) {
                throw last; // retries exhausted
            }
        }

        // These procedure drops run after the tables in either mode.
        executeStatement("DROP PROCEDURE IF EXISTS dc_string_insert");
        executeStatement("DROP PROCEDURE IF EXISTS dc_long_insert");
        executeStatement("DROP PROCEDURE IF EXISTS dc_double_insert");
    }

    private void createSchema(int schemaVersion) {
        try {
            // When the useConnectorMXJ setting is on, a database named test is dropped first. Any
            // exception here, including one from reading settings, is only logged so that creation
            // continues.
            if (rc.getSettings().useConnectorMXJ()) {
                executeStatement("DROP DATABASE IF EXISTS test");
            }
        } catch (Exception e) {
            log(e);
        }

        // The version is written inside createSchema(String, int), before the stored procedures
        // are created.
        createSchema("Schema.sql", schemaVersion);
        createDcStoredProcs();
    }

    /**
     * Loads the resource relative to this class, can switch the storage engine, splits the text
     * into statements and runs them all, and records the version only after every statement has
     * run.
     */
    void createSchema(String schemaResourceName, int schemaVersion) {
        final StreamReader sr = new StreamReader();
        String all = sr.getResourceAsString(getClass(), schemaResourceName);

        // Every ENGINE=InnoDB clause is rewritten. replaceAll reads its first argument as a regex,
        // which here has no special characters and so matches literally.
        if (ApplicationFactory.useFalconDb()) {
            all = all.replaceAll("ENGINE=InnoDB", "ENGINE=falcon");
        }

        final String[] commands = splitSqlDumpFileIntoCommands(all);
        executeAll(commands);
        setSchemaVersion(schemaVersion);
    }

    /**
     * Splits on the case-sensitive word DELIMITER, then splits each block on ";;" if its trimmed
     * text starts with that and on ";" otherwise. Pieces are not trimmed, and split drops only
     * trailing empty strings. Example: "a;b;DELIMITER ;;\nc;d;;" gives blocks "a;b;" and "
     * ;;\nc;d;;", which yield "a" and "b", then " " and "\nc;d". The inner ";" of the second block
     * stays inside one command.
     */
    public static String[] splitSqlDumpFileIntoCommands(String all) {
        final List<String> commandsList = new ArrayList<String>();
        final String[] blocks = all.split("DELIMITER");
        for (String sqlStmts : blocks) {
            String delim = sqlStmts.trim().startsWith(";;") ? ";;" : ";";
            final String[] commands = sqlStmts.split(delim);
            for (String stmt : commands) {
                commandsList.add(stmt);
            }
        }
        return commandsList.toArray(new String[commandsList
                .size()]);
    }

    /**
     * Each step applies its changes and then writes its number. A failure partway through leaves
     * the stored version at the last completed step, and the next migrate resumes from there.
     */
    private void migrateSchema21() {
        String sql = "ALTER TABLE inv_agents "
                + "MODIFY COLUMN version VARCHAR(32)";
        // The statement has no placeholders, so no parameters are supplied.
        super.executeUpdate(sql, null);
        setSchemaVersion(21);
    }

    /**
     * Creates insert procedures for the integer, float and varchar dc tables from the dc_insert
     * template, then removes data_id and its index from those tables and widens properties.value.
     */
    private void migrateSchema22() {
        String tmpl = getSql("dc_insert");
        createDcInsertProc(tmpl, "INTEGER", "BIGINT");
        createDcInsertProc(tmpl, "FLOAT", "FLOAT");
        createDcInsertProc(tmpl, "VARCHAR", "VARCHAR(1024)");
        dropDataIdColumn("INTEGER");
        dropDataIdColumn("FLOAT");
        dropDataIdColumn("VARCHAR");
        super.executeUpdate("ALTER TABLE properties "
                + "MODIFY COLUMN value VARCHAR(1024)", null);
        setSchemaVersion(22);
    }

    private void migrateSchema23() {
        String sql = "ALTER TABLE monitor_schedule "
                + "             ADD COLUMN snmp_enabled BOOLEAN NOT NULL";
        super.executeUpdate(sql, null);
        setSchemaVersion(23);
    }

    private void migrateSchema24() {
        String sql = "ALTER TABLE inv_servers "
                + "             ADD COLUMN blackout BOOLEAN NOT NULL DEFAULT false";
        super.executeUpdate(sql, null);
        setSchemaVersion(24);
    }

    private void migrateSchema25() {
        String sql = "DROP TABLE users_mysqlnetwork";

        super.executeUpdate(sql, null);
        setSchemaVersion(25);
    }

    private void migrateSchema26() {
        String sql = "ALTER TABLE monitor_version "
                + "             ADD COLUMN graph_count INTEGER NOT NULL";
        super.executeUpdate(sql, null);
        setSchemaVersion(26);
    }

    private void migrateSchema27() {
        // Multi-table DELETE: it removes only dc_known_items rows whose item_id joins a dc_items
        // row with a category containing Replication, and leaves dc_items untouched.
        String sql = "DELETE FROM dc_known_items USING dc_known_items JOIN dc_items using (item_id) WHERE category LIKE '%Replication%'";
        super.executeUpdate(sql, null);
        setSchemaVersion(27);
    }

    private void migrateSchema28() {
        // Renames log name Log to Misc, then widens properties.value to TEXT, up from the
        // VARCHAR(1024) set in step 22.
        String sql = "UPDATE logs SET log_name='Misc' where log_name='Log'";
        super.executeUpdate(sql, null);
        sql = "ALTER TABLE properties MODIFY COLUMN value text NOT NULL";
        super.executeUpdate(sql, null);
        setSchemaVersion(28);
    }

    private void migrateSchema29() {
        String sql = "ALTER TABLE monitor_version ADD COLUMN subscription VARCHAR(128)";
        super.executeUpdate(sql, null);
        setSchemaVersion(29);
    }

    /**
     * Lowercases the type to pick the table, so "FLOAT" targets dc_float. The dc_idx1 index and
     * data_id are dropped in one statement.
     */
    private void dropDataIdColumn(String type) {
        String sql = "ALTER TABLE dc_%type% DROP INDEX dc_idx1, DROP COLUMN data_id";
        sql = sql.replace("%type%", type.toLowerCase());
        executeStatement(sql);
    }

    /**
     * Fills the %TABLE% placeholder with the lowercased table and %DB_TYPE% with the column type,
     * then runs the result as one statement. For example, ("INTEGER", "BIGINT") inserts "integer"
     * and "BIGINT". Only the local copy of tmpl is reassigned, so callers reuse their unchanged
     * template for the next call.
     */
    private void createDcInsertProc(String tmpl, String table, String dbtype) {
        table = table.toLowerCase();
        tmpl = str().replace(tmpl, "%TABLE%", table);
        tmpl = str().replace(tmpl, "%DB_TYPE%", dbtype);
        executeStatement(tmpl);
    }

    /**
     * Moves data out of the XML args column. The six columns are added first, every task's args is
     * read, each row is updated from its parsed values, and only then is args dropped.
     */
    private void migrateSchema30() {
        String[] addColumns = new String[] {
                "ALTER TABLE agent_tasks ADD COLUMN frequency char(12)",
                "ALTER TABLE agent_tasks ADD COLUMN target_namespace varchar(128)",
                "ALTER TABLE agent_tasks ADD COLUMN target_displayname varchar(128)",
                "ALTER TABLE agent_tasks ADD COLUMN target_source varchar(128)",
                "ALTER TABLE agent_tasks ADD COLUMN target_instance varchar(128)",
                "ALTER TABLE agent_tasks ADD COLUMN target_attribute varchar(128)" };

        for (String sql : addColumns) {
            executeStatement(sql);
        }

        MapMapper<Object, Object> mapper = new MapMapper<Object, Object>();
        // The mapper collects rows keyed by task_id with the args value, which fillParams reads
        // from each entry.
        executeQuery("SELECT task_id, args FROM agent_tasks", null, mapper);

        for (Map.Entry<Object, Object> each : mapper.map.entrySet()) {
            String sql = "UPDATE agent_tasks " + "  SET frequency=?, "
                    + "      target_namespace=?, "
                    + "      target_displayname=?, " + "      target_source=?, "
                    + "      target_instance=?, "
                    + "      target_attribute=? " + "WHERE task_id=?";
            // fillParams returns seven values: the six SET placeholders in order, followed by
            // task_id for the WHERE.
            executeUpdate(sql, fillParams(each));
        }
        // drop the args column
        executeStatement("ALTER TABLE agent_tasks DROP COLUMN args");
        setSchemaVersion(30);
    }

    /**
     * Slot 0 is frequency, slots 1 to 5 are namespace, server name, source, instance and attribute
     * name from the target URI, and slot 6 is task_id. Unset slots stay null, so a row with no
     * target or an unparsable one gets null target columns while its frequency is still written.
     */
    private Object[] fillParams(Map.Entry<Object, Object> entry) {
        /*
         * The args value is XML holding a <frequency> element and a <target>
         * element whose content is a MyURI string.
         */
        final Object params[] = new Object[7];
        params[6] = entry.getKey();
        // Concatenating with "" turns the value into text, and a null value becomes the text
        // "null".
        String clob = entry.getValue() + "";
        params[0] = str().findBetween(clob, "<frequency>", "</frequency>");
        String myuristr = str().findBetween(clob, "<target>", "</target>");
        if (str().notNullOrEmpty(myuristr)) {
            try {
                final MyURI myUri = new MyURI(myuristr);
                params[1] = myUri.getNamespace();
                params[2] = myUri.getServerName();
                params[3] = myUri.getAttribSource();
                params[4] = myUri.getAttribInstance();
                params[5] = myUri.getAttribName();
            } catch (Exception e) {
                rc.log("Misc", e);
            }
        }
        return params;
    }

    private void migrateSchema31() {
        executeStatement("ALTER TABLE logs ADD INDEX log_name_idx (log_name)");
        setSchemaVersion(31);
    }

    /**
     * Steps 32 and 33 change nothing but the version number, which keeps the fall-through chain
     * continuous.
     */
    private void migrateSchema32() {
        setSchemaVersion(32);
    }

    private void migrateSchema33() {
        setSchemaVersion(33);
    }

    private void migrateSchema34() {
        String sql = "ALTER TABLE dc_schedule ADD INDEX ( item_id, server_id )";
        super.executeUpdate(sql, null);
        setSchemaVersion(34);
    }

    /**
     * Adds repl_id, and creates inv_nic with a unique (agent_id, name) index and a foreign key
     * inv_nic_fk1 to inv_agents.
     */
    private void migrateSchema35() {
        String sql = "ALTER TABLE inv_servers ADD COLUMN repl_id INTEGER";
        super.executeUpdate(sql, null);
        super.createTable("inv_nic",
                "agent_id INTEGER NOT NULL, name VARCHAR(128) NOT NULL");
        super.createUniqueIndex("inv_nic", "agent_id,name");
        super.createForeignKey("inv_nic_fk1", "inv_nic", "agent_id",
                "inv_agents", "agent_id", true);
        setSchemaVersion(35);
    }

    /**
     * monitor_history_state holds at most one row per monitor_history entry, and that row is
     * removed with its history row through ON DELETE CASCADE. It is filled from the
     * populateMonitorHistoryState SQL right after creation.
     */
    private void migrateSchema36() {
        String cols = "history_id INTEGER PRIMARY KEY, "
                + "current_alarm_time TIMESTAMP NOT NULL default 0, "
                + "current_alarm_level INTEGER NOT NULL, "
                + "severe_alarm_time TIMESTAMP NOT NULL default 0, "
                + "severe_alarm_level INTEGER NOT NULL, "
                + "FOREIGN KEY (history_id) REFERENCES monitor_history (history_id) "
                + "ON DELETE CASCADE";

        createTable("monitor_history_state", cols);

        String sql = getSql("populateMonitorHistoryState");
        executeStatement(sql);

        setSchemaVersion(36);
    }

    /**
     * Rebuilds the three dc value tables. Each old table is renamed to *_old, and a new table
     * keyed on (collect_id, end_time, begin_time) is created. The insert procedures are then
     * recreated from dc_insert, and the initDcMigration SQL runs once per type with %DC% set to
     * it.
     */
    private void migrateSchema37() {
        String[] sqls = new String[] 
                {"RENAME TABLE %TABLE% to %TABLE%_old"};

            // sqls holds one template, so this loop runs once and issues three renames, such as
            // dc_float to dc_float_old.
            for (String sql : sqls) {
                String tsql = rc.str().replace(sql, "%TABLE%", "dc_integer");
                super.executeUpdate(tsql, null);
                tsql = rc.str().replace(sql, "%TABLE%", "dc_float");
                super.executeUpdate(tsql, null);
                tsql = rc.str().replace(sql, "%TABLE%", "dc_varchar");
                super.executeUpdate(tsql, null);
            }

            String cols = 
               "collect_id INTEGER NOT NULL, value %TYPE%, "  
             + "begin_time BIGINT NOT NULL, end_time BIGINT NOT NULL, "
             + "PRIMARY KEY (collect_id, end_time, begin_time), "
             + "FOREIGN KEY (collect_id) REFERENCES dc_schedule (collect_id) "
             + "ON DELETE CASCADE, "
             + "INDEX (collect_id, begin_time), "
             + "INDEX (end_time)";

            createTable("dc_integer", rc.str().replace(cols, "%TYPE%", "BIGINT"));
            createTable("dc_varchar", rc.str().replace(cols, "%TYPE%", "VARCHAR(255)"));
            createTable("dc_float", rc.str().replace(cols, "%TYPE%", "FLOAT"));

            // These drops have no IF EXISTS, so the step expects the procedures to be present, as
            // they are once step 22 has created them.
            super.executeUpdate("DROP PROCEDURE dc_integer_insert", null);
            super.executeUpdate("DROP PROCEDURE dc_float_insert", null);
            super.executeUpdate("DROP PROCEDURE dc_varchar_insert", null);

            String tmpl = getSql("dc_insert");
            createDcInsertProc(tmpl, "INTEGER", "BIGINT");
            createDcInsertProc(tmpl, "FLOAT", "FLOAT");
            createDcInsertProc(tmpl, "VARCHAR", "VARCHAR(1024)");

            tmpl = getSql("initDcMigration");
            executeStatement(str().replace(tmpl, "%DC%", "integer"));
            executeStatement(str().replace(tmpl, "%DC%", "varchar"));
            executeStatement(str().replace(tmpl, "%DC%", "float"));

        setSchemaVersion(37);
    }
    
    /**
     * Renames eight preference keys for all users, then splits the two interval preferences into
     * hour and minute keys, and finally records version 38.
     */
    private void migrateSchema38() {
        // update preferences     
        String sql = "update preferences set property=? where property=?";     
        // Arguments bind in order: the new name goes into SET and the old name into WHERE.
        super.executeUpdate(sql, "graph.thumb.width.default", "graph.default.thumbnail.width");     
        super.executeUpdate(sql, "graph.thumb.height.default", "graph.default.thumbnail.height");     
        super.executeUpdate(sql, "graph.width.default", "graph.default.width");     
        super.executeUpdate(sql, "graph.height.default", "graph.default.height");     
        super.executeUpdate(sql, "graph.full.width.default", "graph.main.width");     
        super.executeUpdate(sql, "graph.full.height.default", "graph.main.height");     
        super.executeUpdate(sql, "user.locale", "ui.locale");     
        super.executeUpdate(sql, "user.timezone", "ui.timezone");

        // split preferences     
        splitIntervalPreference("graph.default.interval", "graph.dashboard.interval.hours.default", "graph.dashboard.interval.minutes.default");     
        splitIntervalPreference("graph.main.interval", "graph.interval.hours.default", "graph.interval.minutes.default"); 

        setSchemaVersion(38);     
    }

    /**
     * For each user holding originalKey, it inserts the hour and minute parts under the new keys
     * and then deletes the original row. For example, "2:30" stores hourKey "2" and minuteKey
     * "30".
     */
    private void splitIntervalPreference(String originalKey, String hourKey, String minuteKey) {
        String sql = "select user_id, value from preferences where property=?";     
        MapMapper<Number, String> dashboardIntervalMapper = new MapMapper<Number, String>();     
        // Rows are collected into a map keyed by user_id with the stored value.
        executeQuery(sql, new Object[] {originalKey}, dashboardIntervalMapper);

        for (Map.Entry<Number, String> each : dashboardIntervalMapper.map.entrySet()) {     
            Number userId = each.getKey();     
            String dashboardInterval = each.getValue();

            // Only the first two colon-separated parts are used, so "2:30:00" still yields "2" and
            // "30".
            String[] dashboardIntervalSplit = dashboardInterval.split(":");     
            String dashboardIntervalHours = dashboardIntervalSplit[0];     
            String dashboardIntervalMinutes = dashboardIntervalSplit[1];

            sql = "insert into preferences set user_id=?, property=?, value=?";     
            super.executeUpdate(sql, userId, hourKey, dashboardIntervalHours);     
            super.executeUpdate(sql, userId, minuteKey, dashboardIntervalMinutes);

            // drop existing row     
            sql = "delete from preferences where user_id=? and property=?";     
            super.executeUpdate(sql, userId, originalKey);     
        }
    }

    /**
     * Creates group_members_v2, which pairs group_names rows with inventory_instances rows and
     * allows each (group, instance) pair once. Both referenced tables must exist before the
     * foreign keys can be created.
     */
    @SuppressWarnings("unused")
    private void createGroupTables(JDBCTemplate jdbc) {
        String cols = 
                "group_id INTEGER NOT NULL, "
            + "instance_id INTEGER NOT NULL, "
            + "CONSTRAINT UNIQUE KEY (group_id, instance_id), "          
            + "CONSTRAINT FOREIGN KEY (group_id) " 
            + "    REFERENCES group_names (group_id), " 
            + "CONSTRAINT FOREIGN KEY (instance_id) "
            + "    REFERENCES inventory_instances (instance_id) ";
         
        createTable(jdbc, "group_members_v2", cols);
    }
    
    /**
     * Creates the tables in dependency order: namespaces, then types, then attributes and
     * instances, which both reference types. Each foreign key needs its target table to exist
     * first.
     */
    private void createInventoryTables(JDBCTemplate jdbc) {
        String cols = 
                "namespace_id INTEGER AUTO_INCREMENT PRIMARY KEY, "
            + "namespace VARCHAR(64) NOT NULL";
         
        createTable(jdbc, "inventory_namespaces", cols);
        cols = 
                "type_id INTEGER AUTO_INCREMENT PRIMARY KEY, "
            + "namespace_id INTEGER NOT NULL, "
            + "type_name VARCHAR(64) NOT NULL, "          
            + "CONSTRAINT FOREIGN KEY (namespace_id) " 
            + "    REFERENCES inventory_namespaces (namespace_id)";
         
        createTable(jdbc, "inventory_types", cols);
        cols = 
                "attribute_id INTEGER AUTO_INCREMENT PRIMARY KEY, "
            + "type_id INTEGER NOT NULL, "
            + "attribute_name VARCHAR(64) NOT NULL, "          
            + "attribute_type ENUM('long', 'double', 'string', 'long_counter', 'double_counter') NOT NULL, "          
            + "CONSTRAINT FOREIGN KEY (type_id) " 
            + "    REFERENCES inventory_types (type_id)";

        createTable(jdbc, "inventory_attributes", cols);
        cols = 
                "instance_id INTEGER AUTO_INCREMENT PRIMARY KEY, "
            + "type_id INTEGER NOT NULL, "
            + "instance_name VARCHAR(255) NOT NULL, "          
            + "parent_id INTEGER, "          
            + "CONSTRAINT FOREIGN KEY (type_id) " 
            + "    REFERENCES inventory_types (type_id)";
        
        createTable(jdbc, "inventory_instances", cols);
    }
    
    // Column types of the stored procs created from dc_insert.sql

    private final String dcStringColumnType = "VARCHAR(2048)";
    private final String dcLongColumnType = "BIGINT";
    private final String dcDoubleColumnType = "DOUBLE";

    /**
     * Reads dc_insert.sql relative to this class and creates one procedure per value kind: string
     * with VARCHAR(2048), long with BIGINT and double with DOUBLE. On a fresh install it runs
     * after Schema.sql has been applied.
     */
    public void createDcStoredProcs() {
        final StreamReader sr = new StreamReader();
        final String tmpl = sr.getResourceAsString(getClass(), "dc_insert.sql");
        createDcInsertProc(tmpl, "string", dcStringColumnType);
        createDcInsertProc(tmpl, "long", dcLongColumnType);
        createDcInsertProc(tmpl, "double", dcDoubleColumnType);
    }

}
