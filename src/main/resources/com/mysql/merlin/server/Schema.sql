-- Schema version 38, loaded by Schema.createSchema into a database with no recorded version.
-- Schema splits this file into statements on each semicolon, and inside the blocks of the
-- stored procedures on each double semicolon, so no comment or string below holds a semicolon.
-- The schema_version table is made by Schema itself before this file runs.

SET FOREIGN_KEY_CHECKS=0;

CREATE TABLE properties (
  property VARCHAR(255) NOT NULL,
  value TEXT NOT NULL,
  PRIMARY KEY (property)
) ENGINE=InnoDB DEFAULT CHARSET=utf8;

CREATE TABLE logs (
  log_time BIGINT NOT NULL,
  log_name VARCHAR(64) NOT NULL,
  log_level INTEGER NOT NULL,
  log_msg MEDIUMTEXT,
  INDEX log_name_idx (log_name)
) ENGINE=InnoDB DEFAULT CHARSET=utf8;

CREATE TABLE users (
  user_id INTEGER NOT NULL AUTO_INCREMENT,
  user_name VARCHAR(32) NOT NULL,
  user_pass CHAR(32) NOT NULL,
  role_name VARCHAR(32) NOT NULL,
  PRIMARY KEY (user_id),
  UNIQUE KEY (user_name)
) ENGINE=InnoDB DEFAULT CHARSET=utf8;

CREATE TABLE preferences (
  user_id INTEGER NOT NULL,
  property VARCHAR(255) NOT NULL,
  value TEXT,
  PRIMARY KEY (user_id, property)
) ENGINE=InnoDB DEFAULT CHARSET=utf8;

CREATE TABLE inv_agents (
  agent_id INTEGER NOT NULL AUTO_INCREMENT,
  host VARCHAR(255),
  uuid CHAR(36) NOT NULL,
  version VARCHAR(32),
  PRIMARY KEY (agent_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8;

CREATE TABLE inv_nic (
  agent_id INTEGER NOT NULL,
  name VARCHAR(128) NOT NULL,
  UNIQUE KEY inv_nic_idx (agent_id, name),
  CONSTRAINT inv_nic_inv_nic_fk1 FOREIGN KEY (agent_id) REFERENCES inv_agents (agent_id) ON DELETE CASCADE
) ENGINE=InnoDB DEFAULT CHARSET=utf8;

CREATE TABLE inv_os (
  agent_id INTEGER NOT NULL,
  name VARCHAR(64) NOT NULL,
  value TEXT,
  PRIMARY KEY (agent_id, name),
  FOREIGN KEY (agent_id) REFERENCES inv_agents (agent_id) ON DELETE CASCADE
) ENGINE=InnoDB DEFAULT CHARSET=utf8;

CREATE TABLE inv_servers (
  server_id INTEGER NOT NULL AUTO_INCREMENT,
  agent_id INTEGER,
  server_name VARCHAR(255) NOT NULL,
  version VARCHAR(64),
  host VARCHAR(255),
  port INTEGER,
  blackout BOOLEAN NOT NULL DEFAULT false,
  repl_id INTEGER,
  PRIMARY KEY (server_id),
  UNIQUE KEY (server_name)
) ENGINE=InnoDB DEFAULT CHARSET=utf8;

CREATE TABLE inv_databases (
  database_id INTEGER NOT NULL AUTO_INCREMENT,
  server_id INTEGER NOT NULL,
  database_name VARCHAR(64) NOT NULL,
  PRIMARY KEY (database_id),
  FOREIGN KEY (server_id) REFERENCES inv_servers (server_id) ON DELETE CASCADE
) ENGINE=InnoDB DEFAULT CHARSET=utf8;

CREATE TABLE inv_tables (
  table_id INTEGER NOT NULL AUTO_INCREMENT,
  database_id INTEGER NOT NULL,
  table_name VARCHAR(64) NOT NULL,
  PRIMARY KEY (table_id),
  FOREIGN KEY (database_id) REFERENCES inv_databases (database_id) ON DELETE CASCADE
) ENGINE=InnoDB DEFAULT CHARSET=utf8;

CREATE TABLE server_auth (
  user_id INTEGER NOT NULL,
  server_id INTEGER NOT NULL,
  PRIMARY KEY (user_id, server_id),
  FOREIGN KEY (user_id) REFERENCES users (user_id) ON DELETE CASCADE,
  FOREIGN KEY (server_id) REFERENCES inv_servers (server_id) ON DELETE CASCADE
) ENGINE=InnoDB DEFAULT CHARSET=utf8;

CREATE TABLE agent_monitoring (
  agm_agent_id INTEGER NOT NULL,
  agm_interval INTEGER NOT NULL,
  agm_threshold INTEGER NOT NULL,
  agm_last_heartbeat DATETIME NOT NULL,
  agm_active BOOLEAN NOT NULL,
  agm_ntf_id INTEGER NOT NULL,
  PRIMARY KEY (agm_agent_id),
  FOREIGN KEY (agm_agent_id) REFERENCES inv_agents (agent_id) ON DELETE CASCADE
) ENGINE=InnoDB DEFAULT CHARSET=utf8;

CREATE TABLE agent_tasks (
  task_id INTEGER NOT NULL AUTO_INCREMENT,
  agent_id INTEGER NOT NULL,
  command VARCHAR(64) NOT NULL,
  state INTEGER NOT NULL,
  frequency CHAR(12),
  target_namespace VARCHAR(128),
  target_displayname VARCHAR(128),
  target_source VARCHAR(128),
  target_instance VARCHAR(128),
  target_attribute VARCHAR(128),
  PRIMARY KEY (task_id),
  FOREIGN KEY (agent_id) REFERENCES inv_agents (agent_id) ON DELETE CASCADE
) ENGINE=InnoDB DEFAULT CHARSET=utf8;

CREATE TABLE group_names (
  group_id INTEGER NOT NULL AUTO_INCREMENT,
  group_name VARCHAR(255) NOT NULL,
  PRIMARY KEY (group_id),
  UNIQUE KEY (group_name)
) ENGINE=InnoDB DEFAULT CHARSET=utf8;

CREATE TABLE group_members (
  group_id INTEGER NOT NULL,
  server_id INTEGER NOT NULL,
  PRIMARY KEY (group_id, server_id),
  FOREIGN KEY (group_id) REFERENCES group_names (group_id) ON DELETE CASCADE,
  FOREIGN KEY (server_id) REFERENCES inv_servers (server_id) ON DELETE CASCADE
) ENGINE=InnoDB DEFAULT CHARSET=utf8;

CREATE TABLE target_email (
  target_id INTEGER NOT NULL AUTO_INCREMENT,
  name VARCHAR(255) NOT NULL,
  recipients TEXT,
  PRIMARY KEY (target_id),
  UNIQUE KEY (name)
) ENGINE=InnoDB DEFAULT CHARSET=utf8;

CREATE TABLE dc_items (
  item_id INTEGER NOT NULL AUTO_INCREMENT,
  category VARCHAR(255),
  namespace VARCHAR(255) NOT NULL,
  source VARCHAR(255) NOT NULL,
  attrib VARCHAR(255) NOT NULL,
  type VARCHAR(16) NOT NULL,
  counter BOOLEAN NOT NULL,
  PRIMARY KEY (item_id),
  UNIQUE KEY (namespace, source, attrib)
) ENGINE=InnoDB DEFAULT CHARSET=utf8;

CREATE TABLE dc_known_items (
  item_id INTEGER NOT NULL,
  agent_id INTEGER NOT NULL,
  PRIMARY KEY (item_id, agent_id),
  FOREIGN KEY (item_id) REFERENCES dc_items (item_id) ON DELETE CASCADE,
  FOREIGN KEY (agent_id) REFERENCES inv_agents (agent_id) ON DELETE CASCADE
) ENGINE=InnoDB DEFAULT CHARSET=utf8;

CREATE TABLE dc_schedule (
  collect_id INTEGER NOT NULL AUTO_INCREMENT,
  item_id INTEGER NOT NULL,
  server_id INTEGER NOT NULL,
  frequency VARCHAR(32),
  instance VARCHAR(255),
  task_id INTEGER,
  PRIMARY KEY (collect_id),
  INDEX (item_id, server_id),
  FOREIGN KEY (item_id) REFERENCES dc_items (item_id) ON DELETE CASCADE,
  FOREIGN KEY (server_id) REFERENCES inv_servers (server_id) ON DELETE CASCADE
) ENGINE=InnoDB DEFAULT CHARSET=utf8;

CREATE TABLE dc_integer (
  collect_id INTEGER NOT NULL,
  value BIGINT,
  begin_time BIGINT NOT NULL,
  end_time BIGINT NOT NULL,
  PRIMARY KEY (collect_id, end_time, begin_time),
  FOREIGN KEY (collect_id) REFERENCES dc_schedule (collect_id) ON DELETE CASCADE,
  INDEX (collect_id, begin_time),
  INDEX (end_time)
) ENGINE=InnoDB DEFAULT CHARSET=utf8;

CREATE TABLE dc_float (
  collect_id INTEGER NOT NULL,
  value FLOAT,
  begin_time BIGINT NOT NULL,
  end_time BIGINT NOT NULL,
  PRIMARY KEY (collect_id, end_time, begin_time),
  FOREIGN KEY (collect_id) REFERENCES dc_schedule (collect_id) ON DELETE CASCADE,
  INDEX (collect_id, begin_time),
  INDEX (end_time)
) ENGINE=InnoDB DEFAULT CHARSET=utf8;

CREATE TABLE dc_varchar (
  collect_id INTEGER NOT NULL,
  value VARCHAR(255),
  begin_time BIGINT NOT NULL,
  end_time BIGINT NOT NULL,
  PRIMARY KEY (collect_id, end_time, begin_time),
  FOREIGN KEY (collect_id) REFERENCES dc_schedule (collect_id) ON DELETE CASCADE,
  INDEX (collect_id, begin_time),
  INDEX (end_time)
) ENGINE=InnoDB DEFAULT CHARSET=utf8;

CREATE TABLE graph_designs (
  design_id INTEGER NOT NULL AUTO_INCREMENT,
  name VARCHAR(255) NOT NULL,
  title VARCHAR(255),
  subtitle VARCHAR(255),
  domain_label VARCHAR(255),
  range_label VARCHAR(255),
  time_format VARCHAR(64),
  width INTEGER,
  height INTEGER,
  rgb_border VARCHAR(32),
  rgb_background VARCHAR(32),
  rgb_legend_background VARCHAR(32),
  rgb_legend_foreground VARCHAR(32),
  frequency VARCHAR(32),
  PRIMARY KEY (design_id),
  UNIQUE KEY (name)
) ENGINE=InnoDB DEFAULT CHARSET=utf8;

CREATE TABLE graph_series (
  design_id INTEGER NOT NULL,
  label VARCHAR(255),
  expression TEXT,
  rgb_color VARCHAR(32),
  FOREIGN KEY (design_id) REFERENCES graph_designs (design_id) ON DELETE CASCADE
) ENGINE=InnoDB DEFAULT CHARSET=utf8;

CREATE TABLE graph_variables (
  design_id INTEGER NOT NULL,
  name VARCHAR(255) NOT NULL,
  item_id INTEGER NOT NULL,
  instance VARCHAR(255),
  FOREIGN KEY (design_id) REFERENCES graph_designs (design_id) ON DELETE CASCADE
) ENGINE=InnoDB DEFAULT CHARSET=utf8;

CREATE TABLE graph_servers (
  design_id INTEGER NOT NULL,
  server_id INTEGER NOT NULL,
  PRIMARY KEY (design_id, server_id),
  FOREIGN KEY (design_id) REFERENCES graph_designs (design_id) ON DELETE CASCADE,
  FOREIGN KEY (server_id) REFERENCES inv_servers (server_id) ON DELETE CASCADE
) ENGINE=InnoDB DEFAULT CHARSET=utf8;

CREATE TABLE monitor_category (
  category_id INTEGER NOT NULL AUTO_INCREMENT,
  category_name VARCHAR(255) NOT NULL,
  PRIMARY KEY (category_id),
  UNIQUE KEY (category_name)
) ENGINE=InnoDB DEFAULT CHARSET=utf8;

CREATE TABLE monitor_alarm_level (
  alarm_level_id INTEGER NOT NULL,
  alarm_level_name VARCHAR(32) NOT NULL,
  PRIMARY KEY (alarm_level_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8;

CREATE TABLE monitors (
  monitor_id INTEGER NOT NULL AUTO_INCREMENT,
  category_id INTEGER NOT NULL,
  is_certified BOOLEAN NOT NULL,
  version VARCHAR(32),
  name VARCHAR(255) NOT NULL,
  description TEXT,
  expression TEXT,
  default_frequency VARCHAR(32),
  advice TEXT,
  command TEXT,
  info TEXT,
  default_delta_interval VARCHAR(32),
  default_dc_frequency VARCHAR(32),
  uuid CHAR(36) NOT NULL,
  dirty BOOLEAN NOT NULL,
  PRIMARY KEY (monitor_id),
  UNIQUE KEY (name),
  UNIQUE KEY (uuid),
  FOREIGN KEY (category_id) REFERENCES monitor_category (category_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8;

CREATE TABLE monitor_collect (
  monitor_id INTEGER NOT NULL,
  item_id INTEGER NOT NULL,
  variable_name VARCHAR(255) NOT NULL,
  instance VARCHAR(255),
  FOREIGN KEY (monitor_id) REFERENCES monitors (monitor_id) ON DELETE CASCADE
) ENGINE=InnoDB DEFAULT CHARSET=utf8;

CREATE TABLE monitor_thresholds (
  monitor_id INTEGER NOT NULL,
  alarm_level_id INTEGER NOT NULL,
  variable_name VARCHAR(255),
  value VARCHAR(255),
  FOREIGN KEY (monitor_id) REFERENCES monitors (monitor_id) ON DELETE CASCADE
) ENGINE=InnoDB DEFAULT CHARSET=utf8;

CREATE TABLE monitor_schedule (
  schedule_id INTEGER NOT NULL AUTO_INCREMENT,
  server_id INTEGER NOT NULL,
  monitor_id INTEGER NOT NULL,
  frequency VARCHAR(32),
  enabled BOOLEAN NOT NULL,
  delta_interval VARCHAR(32),
  dc_frequency VARCHAR(32),
  snmp_enabled BOOLEAN NOT NULL,
  PRIMARY KEY (schedule_id),
  FOREIGN KEY (server_id) REFERENCES inv_servers (server_id) ON DELETE CASCADE,
  FOREIGN KEY (monitor_id) REFERENCES monitors (monitor_id) ON DELETE CASCADE
) ENGINE=InnoDB DEFAULT CHARSET=utf8;

CREATE TABLE monitor_notify (
  schedule_id INTEGER NOT NULL,
  target_id INTEGER NOT NULL,
  FOREIGN KEY (schedule_id) REFERENCES monitor_schedule (schedule_id) ON DELETE CASCADE,
  FOREIGN KEY (target_id) REFERENCES target_email (target_id) ON DELETE CASCADE
) ENGINE=InnoDB DEFAULT CHARSET=utf8;

CREATE TABLE monitor_history (
  history_id INTEGER NOT NULL AUTO_INCREMENT,
  schedule_id INTEGER NOT NULL,
  server_id INTEGER NOT NULL,
  fixed_time DATETIME NULL DEFAULT NULL,
  fixed_by VARCHAR(255),
  notes TEXT,
  alarm_sent BOOLEAN NOT NULL,
  PRIMARY KEY (history_id),
  FOREIGN KEY (schedule_id) REFERENCES monitor_schedule (schedule_id) ON DELETE CASCADE
) ENGINE=InnoDB DEFAULT CHARSET=utf8;

CREATE TABLE monitor_history_state (
  history_id INTEGER PRIMARY KEY,
  current_alarm_time TIMESTAMP NOT NULL default 0,
  current_alarm_level INTEGER NOT NULL,
  severe_alarm_time TIMESTAMP NOT NULL default 0,
  severe_alarm_level INTEGER NOT NULL,
  FOREIGN KEY (history_id) REFERENCES monitor_history (history_id) ON DELETE CASCADE
) ENGINE=InnoDB DEFAULT CHARSET=utf8;

CREATE TABLE monitor_history_times (
  history_id INTEGER NOT NULL,
  alarm_time DATETIME NOT NULL,
  alarm_level INTEGER NOT NULL,
  PRIMARY KEY (history_id, alarm_time),
  FOREIGN KEY (history_id) REFERENCES monitor_history (history_id) ON DELETE CASCADE
) ENGINE=InnoDB DEFAULT CHARSET=utf8;

CREATE TABLE monitor_history_variables (
  history_id INTEGER NOT NULL,
  alarm_time DATETIME NOT NULL,
  name VARCHAR(255) NOT NULL,
  value TEXT,
  INDEX (history_id, alarm_time),
  FOREIGN KEY (history_id) REFERENCES monitor_history (history_id) ON DELETE CASCADE
) ENGINE=InnoDB DEFAULT CHARSET=utf8;

CREATE TABLE monitor_version (
  version VARCHAR(32),
  count INTEGER NOT NULL,
  readme TEXT,
  graph_count INTEGER NOT NULL,
  subscription VARCHAR(128)
) ENGINE=InnoDB DEFAULT CHARSET=utf8;

-- The inventory and group tables of the experimental persistence (DbPersistence), as
-- Schema.createInventoryTables and Schema.createGroupTables define them.

CREATE TABLE inventory_namespaces (
  namespace_id INTEGER AUTO_INCREMENT PRIMARY KEY,
  namespace VARCHAR(64) NOT NULL
) ENGINE=InnoDB DEFAULT CHARSET=utf8;

CREATE TABLE inventory_types (
  type_id INTEGER AUTO_INCREMENT PRIMARY KEY,
  namespace_id INTEGER NOT NULL,
  type_name VARCHAR(64) NOT NULL,
  CONSTRAINT FOREIGN KEY (namespace_id) REFERENCES inventory_namespaces (namespace_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8;

CREATE TABLE inventory_attributes (
  attribute_id INTEGER AUTO_INCREMENT PRIMARY KEY,
  type_id INTEGER NOT NULL,
  attribute_name VARCHAR(64) NOT NULL,
  attribute_type ENUM('long', 'double', 'string', 'long_counter', 'double_counter') NOT NULL,
  CONSTRAINT FOREIGN KEY (type_id) REFERENCES inventory_types (type_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8;

CREATE TABLE inventory_instances (
  instance_id INTEGER AUTO_INCREMENT PRIMARY KEY,
  type_id INTEGER NOT NULL,
  instance_name VARCHAR(255) NOT NULL,
  parent_id INTEGER,
  CONSTRAINT FOREIGN KEY (type_id) REFERENCES inventory_types (type_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8;

CREATE TABLE group_members_v2 (
  group_id INTEGER NOT NULL,
  instance_id INTEGER NOT NULL,
  CONSTRAINT UNIQUE KEY (group_id, instance_id),
  CONSTRAINT FOREIGN KEY (group_id) REFERENCES group_names (group_id),
  CONSTRAINT FOREIGN KEY (instance_id) REFERENCES inventory_instances (instance_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8;

-- The table of the log4j database appender that ApplicationFactory installs with
-- -DtestNewHeartbeat=true.

CREATE TABLE log (
  log_id INTEGER NOT NULL AUTO_INCREMENT,
  date DATETIME NOT NULL,
  logger VARCHAR(255) NOT NULL,
  priority VARCHAR(16) NOT NULL,
  message TEXT,
  PRIMARY KEY (log_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8;

SET FOREIGN_KEY_CHECKS=1;

-- The three insert procedures of the collected data, each the dc_insert template of Schema.props
-- filled in for one table.

DROP PROCEDURE IF EXISTS dc_integer_insert;
DELIMITER ;;
CREATE PROCEDURE dc_integer_insert(p_collect_id INTEGER, p_value BIGINT, p_time BIGINT)
BEGIN
  DECLARE last_value BIGINT;
  DECLARE last_end BIGINT;
  SELECT value, end_time INTO last_value, last_end FROM dc_integer
   WHERE collect_id = p_collect_id ORDER BY end_time DESC LIMIT 1;
  IF last_end IS NOT NULL AND last_value <=> p_value THEN
    UPDATE dc_integer SET end_time = p_time WHERE collect_id = p_collect_id AND end_time = last_end;
  ELSE
    INSERT INTO dc_integer (collect_id, value, begin_time, end_time) VALUES (p_collect_id, p_value, p_time, p_time);
  END IF;
END ;;
DELIMITER ;

DROP PROCEDURE IF EXISTS dc_float_insert;
DELIMITER ;;
CREATE PROCEDURE dc_float_insert(p_collect_id INTEGER, p_value FLOAT, p_time BIGINT)
BEGIN
  DECLARE last_value FLOAT;
  DECLARE last_end BIGINT;
  SELECT value, end_time INTO last_value, last_end FROM dc_float
   WHERE collect_id = p_collect_id ORDER BY end_time DESC LIMIT 1;
  IF last_end IS NOT NULL AND last_value <=> p_value THEN
    UPDATE dc_float SET end_time = p_time WHERE collect_id = p_collect_id AND end_time = last_end;
  ELSE
    INSERT INTO dc_float (collect_id, value, begin_time, end_time) VALUES (p_collect_id, p_value, p_time, p_time);
  END IF;
END ;;
DELIMITER ;

DROP PROCEDURE IF EXISTS dc_varchar_insert;
DELIMITER ;;
CREATE PROCEDURE dc_varchar_insert(p_collect_id INTEGER, p_value VARCHAR(1024), p_time BIGINT)
BEGIN
  DECLARE last_value VARCHAR(1024);
  DECLARE last_end BIGINT;
  SELECT value, end_time INTO last_value, last_end FROM dc_varchar
   WHERE collect_id = p_collect_id ORDER BY end_time DESC LIMIT 1;
  IF last_end IS NOT NULL AND last_value <=> p_value THEN
    UPDATE dc_varchar SET end_time = p_time WHERE collect_id = p_collect_id AND end_time = last_end;
  ELSE
    INSERT INTO dc_varchar (collect_id, value, begin_time, end_time) VALUES (p_collect_id, p_value, p_time, p_time);
  END IF;
END ;;
DELIMITER ;
