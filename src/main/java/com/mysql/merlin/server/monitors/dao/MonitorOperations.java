/*
 * Stores monitor definitions, categories, alarm levels, schedules (a monitor bound to a server),
 * e-mail notification links and alarm history in database tables, and keeps in-memory caches of
 * alarm levels, monitors and schedules. Most public methods wrap a private overload in an
 * execute(...) action that supplies a JDBCTemplate, and that overload runs SQL text loaded once by
 * getSql in the constructor. The row mappers resolve ids through the caches, so alarm levels must
 * be cached before monitors, and monitors before schedules. Recording an alarm runs in a fixed
 * order: find the current history, lock its row, write a history_time row, update the state row,
 * then store the variables.
 */
package com.mysql.merlin.server.monitors.dao;

import com.mysql.merlin.constants.Merlin;
import com.mysql.merlin.exception.MerlinIntervalException;
import com.mysql.merlin.server.ResourceContainer;
import com.mysql.merlin.server.collect.dao.Item;
import com.mysql.merlin.server.collect.dao.ItemsOperations;
import com.mysql.merlin.server.db.GeneralOperations;
import com.mysql.merlin.server.db.PagingSelector;
import com.mysql.merlin.server.db.QueryFilter;
import com.mysql.merlin.server.db.QueryFilters;
import com.mysql.merlin.server.db.VoidDatabaseAction;
import com.mysql.merlin.server.inventory.dao.ServerEntry;
import com.mysql.merlin.server.inventory.dao.ServerEntryOperations;
import com.mysql.merlin.server.monitors.MonitorException;
import com.mysql.merlin.server.monitors.ui.MonitorDetail;
import com.mysql.merlin.server.notification.EmailTarget;
import com.mysql.util.Interval;
import com.mysql.util.jdbctemplate.DatabaseAction;
import com.mysql.util.jdbctemplate.IntMapper;
import com.mysql.util.jdbctemplate.JDBCTemplate;
import com.mysql.util.jdbctemplate.MapMapper;
import com.mysql.util.jdbctemplate.RowToObjectMapper;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Subclass of GeneralOperations, which supplies the unqualified helpers used throughout: execute,
 * executeQuery, executeMapQuery, getSql, toIntKey, foundRows, questionMarks, str, nls, log and the
 * rc field.
 */
public class MonitorOperations extends GeneralOperations {

    /**
     * Level ids come from the AlarmLevel enum's getLevel values. createAlarmLevel stores these
     * same ids, and updateHistory and updateHistoryTime compare against them, so the ids in the
     * table match these constants.
     */
    public static final int FAILURE_ALARM_LEVEL = com.mysql.etools.scratch.bo.rule.AlarmLevel.FAILURE.getLevel();
    public static final int CRITICAL_ALARM_LEVEL = com.mysql.etools.scratch.bo.rule.AlarmLevel.CRITICAL.getLevel();
    public static final int WARNING_ALARM_LEVEL = com.mysql.etools.scratch.bo.rule.AlarmLevel.WARNING.getLevel();
    public static final int INFO_ALARM_LEVEL = com.mysql.etools.scratch.bo.rule.AlarmLevel.INFO.getLevel();
    public static final int SUCCESS_ALARM_LEVEL = com.mysql.etools.scratch.bo.rule.AlarmLevel.SUCCESS.getLevel();
    public static final int UNKNOWN_ALARM_LEVEL = com.mysql.etools.scratch.bo.rule.AlarmLevel.UNKNOWN.getLevel();
    public static final int CLOSED_ALARM_LEVEL = com.mysql.etools.scratch.bo.rule.AlarmLevel.CLOSED.getLevel();
        

    public static final String TABLE_NAME_MONITOR_CATEG = "monitor_category";
    public static final String TABLE_NAME_MONITOR_ALARM_LEV = "monitor_alarm_level";
    public static final String TABLE_NAME_MONITORS = "monitors";
    public static final String TABLE_NAME_MONITOR_SCHED = "monitor_schedule";
    public static final String TABLE_NAME_MONITOR_NOTIFY = "monitor_notify";
    public static final String TABLE_NAME_MONITOR_THRESH = "monitor_thresholds";
    public static final String TABLE_NAME_MONITOR_COLLECT = "monitor_collect";
    public static final String TABLE_NAME_MONITOR_HISTORY = "monitor_history";
    public static final String TABLE_NAME_MONITOR_HIST_TIMES = "monitor_history_times";
    public static final String TABLE_NAME_MONITOR_VERSION = "monitor_version";
    
    /**
     * Keyed by alarm_level_id. loadAlarmLevelCaches clears and refills it together with
     * alarmLevelNameCache, so both maps always hold the same set of levels.
     */
    private Map<Integer, AlarmLevel> alarmLevelIdCache;
    /**
     * Keyed by the stored level name. Lookups go through normalizeAlarmLevelName first, so callers
     * never index it with raw, mixed-case input.
     */
    private Map<String, AlarmLevel> alarmLevelNameCache;
    /**
     * Source for findMonitor, findMonitorRaw, findMonitorByUuid and the public listMonitors, none
     * of which query the database. Create, update and delete keep it in step by hand.
     */
    private MonitorCache monitorCache;
    /**
     * Schedule objects keyed by schedule id. Every read and write happens while holding the lock
     * on this object, either through synchronized methods or synchronized blocks.
     */
    private Map<Integer, Schedule> scheduleCache;

    /**
     * Both history mappers read the same first eleven columns by position. Column 12 differs: the
     * current mapper expects a monitor id and the severe mapper expects a monitor name.
     */
    private RowToObjectMapper<History> currentHistoryMapper;
    private RowToObjectMapper<History> severeHistoryMapper;
    private RowToObjectMapper<Category> categoryMapper;
    private RowToObjectMapper<Schedule> scheduleMapper;
    
    /**
     * Each field holds SQL text fetched by key through getSql in the constructor. The placeholder
     * order in that text must match the params arrays built below.
     */
    private String FIND_SEVEREST_HISTORY_SQL;
    private String FIND_SEVEREST_HISTORY_SQL2;
    private String SELECT_SCHEDULE_SQL;
    private String INSERT_ALARM_LEVEL_SQL;
    private String SELECT_ALARM_LELVELS_SQL;
    private String MONITOR_VER_SQL;
    private String MONITOR_INPORT_INFO_SQL;
    private String CLEAR_MONITOR_VERION_SQL;
    private String INSERT_MONITOR_VERSION_SQL;
    private String CREATE_CATEGORY_SQL;
    private String UPDATE_CATEGORY_SQL;
    private String DELETE_CATEGORY_SQL;
    private String SELECT_CATEGORY_SQL;
    private String SELECT_CATEGORY_BY_NAME_SQL;
    private String CREATE_COLLECT_SQL;
    private String CREATE_THRESHOLD_SQL;
    private String CREATE_MONITOR_SQL;
    private String CREATE_SCHEDULE_SQL;
    private String UPDATE_MONITOR_SQL;
    private String DELETE_MONITOR_COLLECT_SQL;
    private String DELETE_MON_THESHOLD_SQL;
    private String UPDATE_MONITOR_FREQ_SQL;
    private String DELETE_MONITOR_SQL;
    private String SELECT_MONITOR_BY_NAME_SQL;
    private String SELECT_COLLECTS_SQL;
    private String SELECT_THRESHOLDS_SQL;
    private String SELECT_MONITOR_NAMES_SQL;
    private String SELECT_MONITOR_NAMES_CATEGORY_SQL;
    private String SELECT_MONITOR_CATEGORY_SQL;
    private String FIND_HISTORY_IDS_SQL;
    private String UPDATE_MONITOR_HISTORY_SQL;
    private String SELECT_SCHEDULES_SQL;
    private String SELECT_SCHEDULES_BY_UUID_SQL;
    private String SELECT_SCHEDULES_BY_SERVER_SQL;
    private String SELECT_EMAIL_TARGETS_SQL;
    private String CREATE_NOTIFICATION_SQL;
    private String SELECT_MONITOR_DETAILS_SQL;
    private String SELECT_CURRENT_HISTORIES_SQL;
    private String SELECT_HISTORY_VARIABLES_SQL;
    private String SELECT_MONITOR_SCHEDULE_SQL;
    private String UPDATE_SCHEDULE_SQL;
    private String DELETE_NOTIFY_BY_SCHEDULE_SQL;
    private String DELETE_SCHEDULE_ENTRY_SQL;
    private String UPDATE_ALARM_SENT_SQL;
    private String UPDATE_HISTORY_TIME_SQL;
    private String ROW_LOCK_HISTORY_SQL;
    private String CREATE_HISTORY_SQL;
    private String SELECT_MONITORS_BY_CATEGORY_SQL;
    private String DELETE_OLD_EVENTS_SQL;
    private String SELECT_CURRENT_HISTORY_ALARM_COUNTS_SQL;
    private String SELECT_NUMBER_OF_RULES_SQL;
    private final String CREATE_HISTORY_TIME_VARIABLES_SQL;
    private String INSERT_HISTORY_TIME_SQL;
    private String UPDATE_MONITOR_HISTORY_STATE;
    
    /**
     * Used by the mappers to turn stored server ids into ServerEntry objects.
     */
    private final ServerEntryOperations servOps;
    /**
     * Used to resolve collect items, to list the item ids known for a server, and to resync item
     * schedules after a schedule is deleted.
     */
    private final ItemsOperations itemsOps;

    public MonitorOperations(ResourceContainer rc, ServerEntryOperations servOps, ItemsOperations itemsOps) {
    	super(rc);
    	// Any Throwable raised during construction, checked exceptions included, leaves through
    	// rethrow unchanged and is not wrapped.
    	try { // unchecked exceptions only
    		this.servOps = servOps;
    		this.itemsOps = itemsOps;

    		// All SQL text must be loaded before loadCaches runs, because the cache loaders read
    		// several of these fields.
    		this.SELECT_SCHEDULE_SQL = getSql("selectSchedule");
    		this.INSERT_ALARM_LEVEL_SQL = getSql("insertAlarmLevel");
    		this.SELECT_ALARM_LELVELS_SQL = getSql("selectAlarmLevels");
    		this.MONITOR_VER_SQL = getSql("selectMonitorVersion");
    		this.MONITOR_INPORT_INFO_SQL = getSql("selectMonitorImportInfo");
    		this.FIND_SEVEREST_HISTORY_SQL = getSql("selectSeverestHistory");
    		this.FIND_SEVEREST_HISTORY_SQL2 = getSql("selectSeverestHistory2");
    		this.CLEAR_MONITOR_VERION_SQL = getSql("clearMonitorVersion");
    		this.INSERT_MONITOR_VERSION_SQL = getSql("insertMonitorVersion");
    		this.CREATE_CATEGORY_SQL = getSql("createCategory");
    		this.UPDATE_CATEGORY_SQL = getSql("updateCategory");
    		this.DELETE_CATEGORY_SQL = getSql("deleteCategory");
    		this.SELECT_CATEGORY_SQL = getSql("selectCategory");
    		this.SELECT_CATEGORY_BY_NAME_SQL = getSql("selectCategoryByName");
    		this.CREATE_COLLECT_SQL = getSql("createCollect");
    		this.CREATE_THRESHOLD_SQL = getSql("createThreshold");
    		this.CREATE_MONITOR_SQL = getSql("createMonitor");
    		this.CREATE_SCHEDULE_SQL = getSql("createSchedule");
    		this.UPDATE_MONITOR_SQL = getSql("updateMonitor");
    		this.DELETE_MONITOR_COLLECT_SQL = getSql("deleteMonitorCollect");
    		this.DELETE_MON_THESHOLD_SQL = getSql("deleteThreshold");
    		this.UPDATE_MONITOR_FREQ_SQL = getSql("updateMonitorFreq");
    		this.DELETE_MONITOR_SQL = getSql("deleteMonitor");
    		this.SELECT_MONITOR_BY_NAME_SQL = getSql("selectMonitorByName");
    		this.SELECT_COLLECTS_SQL = getSql("selectCollects");
    		this.SELECT_THRESHOLDS_SQL = getSql("selectThresholds");
    		this.SELECT_MONITOR_NAMES_CATEGORY_SQL = getSql("selectMonitorNamesCategory");
    		this.SELECT_MONITOR_NAMES_SQL = getSql("selectMonitorNames");
    		this.SELECT_MONITOR_CATEGORY_SQL = getSql("selectMonitorCategories");
    		this.FIND_HISTORY_IDS_SQL = getSql("selectHistoryId");
    		this.UPDATE_MONITOR_HISTORY_SQL = getSql("updateMonitorHistory");
    		this.SELECT_SCHEDULES_SQL = getSql("selectSchedules");
    		this.SELECT_SCHEDULES_BY_UUID_SQL = getSql("selectSchedulesByUUID");
    		this.SELECT_SCHEDULES_BY_SERVER_SQL = getSql("selectScheduleByServer");
    		this.SELECT_EMAIL_TARGETS_SQL = getSql("selectEmailTargets");
    		this.CREATE_NOTIFICATION_SQL = getSql("createNotification");
    		this.SELECT_MONITOR_DETAILS_SQL = getSql("selectMonitorDetails");
    		this.SELECT_CURRENT_HISTORIES_SQL = getSql("selectCurrentHistories");
    		this.SELECT_HISTORY_VARIABLES_SQL = getSql("selectHistoryVariables");
    		this.SELECT_MONITOR_SCHEDULE_SQL = getSql("selectMonitorSchedule");
    		this.UPDATE_SCHEDULE_SQL = getSql("updateSchedule");
    		this.DELETE_NOTIFY_BY_SCHEDULE_SQL = getSql("deleteNotifyBySchedule");
    		this.DELETE_SCHEDULE_ENTRY_SQL = getSql("deleteScheduleEntry");
    		this.UPDATE_ALARM_SENT_SQL = getSql("updateAlarmSent");
    		this.UPDATE_HISTORY_TIME_SQL = getSql("updateHistoryTime");
    		this.ROW_LOCK_HISTORY_SQL = getSql("rowLockHistoryId");
    		this.CREATE_HISTORY_SQL = getSql("createHistory");
    		this.SELECT_MONITORS_BY_CATEGORY_SQL = getSql("selectMonitorsByCategory");
    		this.DELETE_OLD_EVENTS_SQL = getSql("deleteOldEvents");
    		this.SELECT_CURRENT_HISTORY_ALARM_COUNTS_SQL = getSql("currentHistoryAlarmCounts");
    		this.SELECT_NUMBER_OF_RULES_SQL = getSql("selectCountRules");
    		this.CREATE_HISTORY_TIME_VARIABLES_SQL = getSql("createHistoryTimeVariables");
    		this.INSERT_HISTORY_TIME_SQL = getSql("createHistoryTime");
    		this.UPDATE_MONITOR_HISTORY_STATE = getSql("updateMonitorHistoryState");
    	
    		// The caches exist before the mappers are built and before loadCaches, because the
    		// mappers write into and read from them.
    		alarmLevelIdCache = new HashMap<Integer, AlarmLevel>();
    		alarmLevelNameCache = new HashMap<String, AlarmLevel>();
    		scheduleCache = new HashMap<Integer, Schedule>();
    		monitorCache = new MonitorCache();

    		// Turns a current-history row into a History. Twelve positional columns are read, so
    		// the selectCurrentHistories statement must return them in exactly this order.
    		currentHistoryMapper = new RowToObjectMapper<History>() {

    			@Override
    			public History rowToObject(ResultSet rs) throws SQLException {
    				int historyId = rs.getInt(1);
    				int pulledScheduleId = rs.getInt(2);
    				int serverId = rs.getInt(3);
    				Date fixedTime = rs.getTimestamp(4);
    				String fixedBy = rs.getString(5);
    				String notes = rs.getString(6);
    				boolean alarmSent = rs.getBoolean(7);
    				Date currentAlarmTime = rs.getTimestamp(8);
    				int currentAlarmLevelId = rs.getInt(9);
    				Date severeAlarmTime = rs.getTimestamp(10);
    				int severeAlarmLevelId = rs.getInt(11);
    				int monitorId = rs.getInt(12);

    				// An alarm level id that is missing from the cache gives a null level here
    				// rather than an error.
    				AlarmLevel currentAlarmLevel = alarmLevelIdCache.get(new Integer(
    						currentAlarmLevelId));
    				AlarmLevel severeAlarmLevel = alarmLevelIdCache.get(new Integer(severeAlarmLevelId));
    				ServerEntry serverEntry = servOps.getServerById(serverId);
    				// The monitor is resolved by id from monitorCache only. A monitor that is not
    				// cached gives History a null monitor.
    				Monitor monitor = findMonitor(monitorId);

    				return new History(historyId, pulledScheduleId, monitor, serverEntry, severeAlarmLevel,
    						severeAlarmTime, currentAlarmLevel, currentAlarmTime, fixedTime, fixedBy, notes, alarmSent);
    			}
    		};

    		// Same column layout as currentHistoryMapper except column 12, which holds the monitor
    		// name and is resolved with findMonitorRaw.
    		severeHistoryMapper = new RowToObjectMapper<History>() {
    			@Override
    			public History rowToObject(ResultSet rs) throws SQLException {

    				int historyId = rs.getInt(1);
    				int pulledScheduleId = rs.getInt(2);
    				int serverId = rs.getInt(3);
    				Date fixedTime = rs.getTimestamp(4);
    				String fixedBy = rs.getString(5);
    				String notes = rs.getString(6);
    				boolean alarmSent = rs.getBoolean(7);
    				Date currentAlarmTime = rs.getTimestamp(8);
    				int currentAlarmLevelId = rs.getInt(9);
    				Date severeAlarmTime = rs.getTimestamp(10);
    				int severeAlarmLevelId = rs.getInt(11);
    				String monitorName = rs.getString(12);

    				AlarmLevel severeAlarmLevel = alarmLevelIdCache.get(new Integer(severeAlarmLevelId));
    				AlarmLevel currentAlarmLevel = alarmLevelIdCache.get(new Integer(
    						currentAlarmLevelId));
    				ServerEntry serverEntry = servOps.getServerById(serverId);
    				Monitor monitor = findMonitorRaw(monitorName);

    				return new History(historyId, pulledScheduleId, monitor, serverEntry, severeAlarmLevel,
    						severeAlarmTime, currentAlarmLevel, currentAlarmTime, fixedTime, fixedBy, notes, alarmSent);
    			}
    		};

    		// Reads by column label, so any statement that uses this mapper must expose
    		// category_id and category_name.
    		categoryMapper = new RowToObjectMapper<Category>() {
    			@Override
    			public Category rowToObject(ResultSet rs) throws SQLException {
    				return new Category(rs.getInt("category_id"), rs.getString("category_name"));
    			}
    		};

    		// Created here, after servOps is assigned, because the mapper reads servOps and
    		// monitorCache when each row is mapped.
    		scheduleMapper = newScheduleMapper();

    		// Fills all three caches in one database action. The schedule and history mappers
    		// depend on monitors and alarm levels already being cached.
    		loadCaches();

    		// Seeding has its own try block. A failure here is only logged, so construction still
    		// completes with whatever caches were loaded.
    		try {
    			// createCategory looks the name up first and returns the existing row, so repeated
    			// construction does not insert duplicate categories.
    			createCategory("Security");
    			createCategory("Administration");
    			createCategory("Schema");
    			createCategory("Performance");
    			createCategory("Replication");
    			createCategory("Memory Usage");

    			// Each call is skipped when the normalized name is already in alarmLevelNameCache.
    			// On a database that was seeded before, this issues no SQL.
    			createAlarmLevel(FAILURE_ALARM_LEVEL, FAILURE);
    			createAlarmLevel(CRITICAL_ALARM_LEVEL, CRITICAL);
    			createAlarmLevel(WARNING_ALARM_LEVEL, WARNING);
    			createAlarmLevel(INFO_ALARM_LEVEL, INFO);
    			createAlarmLevel(SUCCESS_ALARM_LEVEL, SUCCESS);
    			createAlarmLevel(UNKNOWN_ALARM_LEVEL, UNKNOWN);
    			createAlarmLevel(CLOSED_ALARM_LEVEL, CLOSED);
    		} catch (Exception e) {
    			log(e);
    		}
    	} catch (Throwable t) {
    		throw rethrow(t);
    	}
    }

    /**
     * Builds a fresh mapper for each getNotifications call. Columns 1 to 3 give the target id,
     * name and list string, in that order.
     */
    private final RowToObjectMapper<EmailTarget> newTargetMapper() {
    	try {
    		return new RowToObjectMapper<EmailTarget>() {

    			@Override
    			public EmailTarget rowToObject(ResultSet rs) throws SQLException {

    				int id = rs.getInt(1);
    				String name = rs.getString(2);
    				String list = rs.getString(3);

    				return new EmailTarget(id, name, list);
    			}
    		};
    	} catch (Throwable t) {
    		throw rethrow(t);
    	}
    }

    /**
     * Maps a schedule row. Columns 4, 6 and 7 hold interval text, which is parsed with new
     * Interval(...). A SQL NULL there becomes a null Interval rather than a parse error.
     */
    private final RowToObjectMapper<Schedule> newScheduleMapper() {
    	try {
    		return new RowToObjectMapper<Schedule>() {

    			@Override
    			public Schedule rowToObject(ResultSet rs) throws SQLException {
    				int id = rs.getInt(1);
    				int serverId = rs.getInt(2);
    				int monitId = rs.getInt(3);
    				String freq = rs.getString(4);
    				Interval frequency = freq == null ? null : new Interval(freq);
    				boolean enabled = rs.getBoolean(5);
    				String delta = rs.getString(6);
    				Interval deltaInterval = delta == null ? null : new Interval(delta);
    				String dcFreq = rs.getString(7);
    				Interval dcFrequency = dcFreq == null ? null : new Interval(dcFreq);
    				boolean snmpEnabled = rs.getBoolean(8);

    				// The server comes from servOps and the monitor comes from the cache by id, so
    				// a schedule whose monitor is not cached gets a null monitor.
    				ServerEntry server = servOps.getServerById(serverId);
    				Monitor monitor = findMonitor(monitId);

    				// rc is the inherited field. The constructor parameter of the same name is not
    				// in scope inside this anonymous class.
    				return new Schedule(rc, id, monitor, server, frequency, deltaInterval, dcFrequency, enabled, snmpEnabled);
    			}
    		};
    	} catch (Throwable t) {
    		throw rethrow(t);
    	}
    }

    /**
     * The order is required: the alarm levels feed the threshold mapper, and the monitors feed the
     * schedule mapper.
     */
    private void loadCaches() {
    	execute(new VoidDatabaseAction() {
    		@Override
    		public void exec(JDBCTemplate jdbc) {
    			loadAlarmLevelCaches(jdbc);
    			loadMonitorCache(jdbc);
    			loadScheduleCache(jdbc);
    		}
    	});
    }

    /**
     * Clears the cache first so monitors removed from the database disappear. listMonitors(jdbc,
     * null) then loads every monitor name and builds each full monitor, including collects and
     * thresholds.
     */
    private synchronized void loadMonitorCache(JDBCTemplate jdbc) {
    	monitorCache.clear();
    	for (Monitor monitor : listMonitors(jdbc, null)) {
    		monitorCache.put(monitor);
    	}
    }

    /**
     * Clear-then-refill. Schedules are rebuilt from SELECT_SCHEDULES_SQL, and any id that is no
     * longer returned drops out.
     */
    private synchronized void loadScheduleCache(JDBCTemplate jdbc) {
    	scheduleCache.clear();
    	queryAndCacheSchedules(jdbc);
    }

    /**
     * Rebuilds both alarm level maps as a side effect of mapping each row.
     */
    private synchronized void loadAlarmLevelCaches(JDBCTemplate jdbc) {
        try { // unchecked exceptions only
            alarmLevelIdCache.clear();
            alarmLevelNameCache.clear();
            // Each mapped row is stored under its id and under its name before it is returned.
            RowToObjectMapper<AlarmLevel> alarmLevelMapper = new RowToObjectMapper<AlarmLevel>() {
                @Override
                public AlarmLevel rowToObject(ResultSet rs) throws SQLException {
                    AlarmLevel lev = new AlarmLevel(rs.getInt("alarm_level_id"), rs.getString("alarm_level_name"));
                    alarmLevelIdCache.put(new Integer(lev.getLevelId()), lev);
                    alarmLevelNameCache.put(lev.getLevelName(), lev);
                    return lev;
                }
            };
            // The returned list is ignored, because the mapper has already filled both caches.
            jdbc.executeQuery(SELECT_ALARM_LELVELS_SQL, alarmLevelMapper);
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }
    
    /**
     * Returns the single string produced by the version query, without any further processing.
     */
    public String getMonitorBundleVersion() {
        return execute(new DatabaseAction<String>() {
            @Override
            public String execute(JDBCTemplate jdbc) {
                return jdbc.getSingleStringWithQuery(MONITOR_VER_SQL);
            }
        });
    }

    /**
     * Reads the single row of import info. The nested try blocks let any checked exception from
     * the mapper or the action leave through rethrow unchanged.
     */
    public MonitorImportInfo getMonitorBundleInfo() {
        try { // unchecked exceptions only
            MonitorImportInfo info = execute(new DatabaseAction<MonitorImportInfo>() {
                @Override
                public MonitorImportInfo execute(JDBCTemplate jdbc) {
                    try { // unchecked exceptions only
                        RowToObjectMapper<MonitorImportInfo> mapper = new RowToObjectMapper<MonitorImportInfo>() {
                            @Override
                            public MonitorImportInfo rowToObject(ResultSet rs) throws SQLException {
                                // Five positional columns, three strings followed by two ints, are
                                // passed to the MonitorImportInfo constructor in that order.
                                MonitorImportInfo info = new MonitorImportInfo(rs.getString(1), rs.getString(2),
                                        rs.getString(3), rs.getInt(4), rs.getInt(5));
                                return info;
                            }
                        };
                        return jdbc.getSingleObject(MONITOR_INPORT_INFO_SQL, mapper);
                    } catch (Throwable t) {
                        throw rethrow(t);
                    }
                }
            });
            return info;
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    /**
     * Runs the clear statement before the insert within one action. The insert parameters are
     * version, count, readme, graph count and subscription, in that order.
     */
    public void setMonitorBundleInfo(final MonitorImportInfo info) {
        execute(new VoidDatabaseAction() {
            @Override
            public void exec(JDBCTemplate jdbc) {
                Object[] params = { info.getVersion(), new Integer(info.getCount()), info.getReadme(), new Integer(info.getGraphCount()),
                        info.getSubscription() };
                jdbc.execute(CLEAR_MONITOR_VERION_SQL);
                jdbc.executeUpdate(INSERT_MONITOR_VERSION_SQL, params);
            }
        });
    }

    /**
     * Delegates to the private overload. The category is created on demand, and the new monitor is
     * added to monitorCache.
     */
    public Monitor createMonitor(
    		final String categoryName,
    		final boolean certified,
    		final String version,
    		final String name,
    		final String description,
    		final String expression,
    		final String defaultFrequency,
    		final String advice,
    		final String command,
    		final String info,
    		final String defaultDeltaInterval,
    		final String defaultDcFrequency,
    		final UUID uuid,
    		final Collect[] collectList,
    		final Threshold[] thresholdList) {
    	return execute(new DatabaseAction<Monitor>() {
    		@Override
    		public Monitor execute(JDBCTemplate jdbc) throws MerlinIntervalException {
    			return createMonitor(jdbc, categoryName, certified, version, name, description,
    					expression, defaultFrequency, advice, command, info, defaultDeltaInterval,
    					defaultDcFrequency, uuid, collectList, thresholdList);
    		}
    	});
    }

    /**
     * Find-or-create by name: an existing row is returned unchanged, and a new row is inserted
     * only when the name lookup finds nothing.
     */
    public Category createCategory(final String categoryName) {
        return execute(new DatabaseAction<Category>() {
            @Override
            public Category execute(JDBCTemplate jdbc) {
            	Category category = findCategory(jdbc, categoryName);
            	if (category == null) {
            		category = createCategory(jdbc, categoryName);
            	}
            	return category;
            }
        });
    }

    public Category updateCategory(final Category category) {
    	return execute(new DatabaseAction<Category>() {
    		@Override
    		public Category execute(JDBCTemplate jdbc) {
    			return updateCategory(jdbc, category);
    		}
    	});
    }

    /**
     * Writes the new name for the category id, then tells monitorCache so that cached monitors in
     * this category reflect the change.
     */
    private Category updateCategory(JDBCTemplate jdbc, Category category) {
    	Object[] params = {category.getName(), new Integer(category.getId()) };
    	jdbc.executeUpdate(UPDATE_CATEGORY_SQL, params);
        monitorCache.updateCategory(category);
    	return category;
    }

    public void deleteCategory(final Category category) {
    	execute(new VoidDatabaseAction() {
    		@Override
    		public void exec(JDBCTemplate jdbc) {
    			// Deletes by category id only.
    			Object[] params = {category.getId()};
    			jdbc.executeUpdate(DELETE_CATEGORY_SQL, params);
    		}
    	});
    }

    /**
     * Lookup by exact name. The callers treat a null result as "not found".
     */
    private Category findCategory(JDBCTemplate jdbc, String categoryName) {
        Object[] params = {categoryName};
    	return jdbc.getSingleObject(SELECT_CATEGORY_BY_NAME_SQL, params, categoryMapper);
    }

    public Category findCategory(final String name) {
    	return execute(new DatabaseAction<Category>() {
    		@Override
    		public Category execute(JDBCTemplate jdbc) {
    			return findCategory(jdbc, name);
    		}
    	});
    }

    public Category findCategory(final int id) {
    	return execute(new DatabaseAction<Category>() {
    		@Override
    		public Category execute(JDBCTemplate jdbc) {
    			return findCategory(jdbc, id);
    		}
    	});
    }

    /**
     * Lookup by primary key, used by the monitor mapper for each monitor row.
     */
    private Category findCategory(JDBCTemplate jdbc, int categoryId) {
        Object[] params = {new Integer(categoryId)};
    	return jdbc.getSingleObject(SELECT_CATEGORY_SQL, params, categoryMapper);
    }

    /**
     * Inserts the name and builds the Category from the generated key, which toIntKey converts to
     * an int.
     */
    private Category createCategory(JDBCTemplate jdbc, String categoryName) {
        Object[] params = {categoryName};
        List<Object> keys = jdbc.executeUpdateReturningKeys(CREATE_CATEGORY_SQL, params);
        return new Category(toIntKey(keys), categoryName);
    }

    /**
     * Normalizes the name before the cache check. For example, "Severe" becomes "severe", which is
     * mapped to CRITICAL, so it is only inserted when no CRITICAL entry is cached.
     */
    private void createAlarmLevel(final int level, final String name) {
    	final String normalizedName = normalizeAlarmLevelName(name);
    	if (alarmLevelNameCache.containsKey(normalizedName)) {
    		return; // idempotence
    	}
    	execute(new VoidDatabaseAction() {
    		@Override
    		public void exec(JDBCTemplate jdbc) {
    			createAlarmLevel(jdbc, level, normalizedName);
    		}
    	});
    }

    /**
     * Lowercases the input first, so "SEVERE" and "Severe" also map to CRITICAL.
     */
    private String normalizeAlarmLevelName(String name) {  // 'severe' is accepted as a synonym for the critical level
    	name = name.toLowerCase();
    	if (name.equals("severe")) {
    		name = CRITICAL;
    	}
    	return name;
    }

    /**
     * Inserts the level, then reloads both caches from the table, and returns the cached entry
     * under the given name.
     */
    private synchronized AlarmLevel createAlarmLevel(JDBCTemplate jdbc, int level, String alarmName) {
        Object[] params = {new Integer(level), alarmName};
    	jdbc.executeUpdate(INSERT_ALARM_LEVEL_SQL, params);
    	loadAlarmLevelCaches(jdbc);    // reload in case there were changes
    	return alarmLevelNameCache.get(alarmName);
    }

    /**
     * Inserts one monitor_collect row. The collect must already carry a resolved item, because its
     * item id is read here.
     */
    private void createCollect(JDBCTemplate jdbc, Collect collect) {
        Object[] params = {
        		new Integer(collect.getMonitorId()),
        		new Integer(collect.getItem().getItemId()),
                collect.getVariableName(),
                collect.getInstance()};
    	jdbc.executeUpdateReturningKeys(CREATE_COLLECT_SQL, params);
    }

    /**
     * Inserts one threshold row. The threshold's alarm level must already be the cached instance,
     * because its level id is stored.
     */
    private Threshold createThreshold(JDBCTemplate jdbc, Threshold threshold) {
        Object[] params = {
        		new Integer(threshold.getMonitorId()),
                new Integer(threshold.getAlarmLevel().getLevelId()),
                threshold.getVariableName(),
                threshold.getValue() };
    	jdbc.executeUpdate(CREATE_THRESHOLD_SQL, params);
		return threshold;
    }

    /**
     * Steps run in this order: ensure the category, insert the monitor row, build the Monitor with
     * the generated id, insert collects, insert thresholds, then cache the monitor. An invalid
     * collect item throws before any threshold is written and before the cache is touched.
     */
    private Monitor createMonitor(
    		JDBCTemplate jdbc,
    		String categoryName,
    		boolean certified,
    		String version,
    		String name,
    		String description,
    		String expression,
    		String defaultFrequency,
    		String advice,
    		String command,
    		String info,
    		String defaultDeltaInterval,
    		String defaultDcFrequency,
    		UUID uuid,
    		Collect[] collectList,
    		Threshold[] thresholdList) {

    	Category category = ensureCategoryExists(jdbc, categoryName);
        // Parameter order must match CREATE_MONITOR_SQL. uuid must be non-null, because
        // uuid.toString() is called on it.
        Object[] params = {
        		category.getId(),
        		(certified ? Boolean.TRUE : Boolean.FALSE),
                version,
                name,
                description,
        		expression,
                defaultFrequency,
                advice,
                command,
                info,
                defaultDeltaInterval,
                defaultDcFrequency,
                uuid.toString(),
                Boolean.FALSE };  // starts out not dirty

    	// The generated key becomes the monitor id, and later collect and threshold rows are
    	// linked to it.
    	List<Object> keys = jdbc.executeUpdateReturningKeys(CREATE_MONITOR_SQL, params);
    	Monitor monitor = new Monitor(toIntKey(keys), certified, version, uuid, name, expression, description,
    			defaultFrequency, defaultDeltaInterval, defaultDcFrequency, advice, command, info, false); // dirty =false
    	monitor.setCategory(category);

		createMonitorCollects(jdbc, monitor, collectList);
		createMonitorThresholds(jdbc, monitor, thresholdList);
    	monitorCache.put(monitor);
    	return monitor;
    }

    /**
     * Sorts with Threshold.sort, then stores only thresholds whose value is null or non-empty. For
     * example, values {"10", "", null} store the first and third. Each stored threshold gets the
     * monitor id and the cached alarm level.
     */
    private void createMonitorThresholds(JDBCTemplate jdbc, Monitor monitor , Threshold[] thresholdList) {
        Threshold.sort(thresholdList);
        List<Threshold> keepers = new ArrayList<Threshold>();
        for (int i = 0; i < thresholdList.length; i++) {
        	Threshold threshold = thresholdList[i];
        	String value = threshold.getValue();
        	// An empty string means "no threshold at this level" and is skipped. A null value is
        	// kept.
        	if (value == null || !value.equals("")) {
        		threshold.setMonitorId(monitor.getMonitorId());
        		// Replaces the caller's level with the cached one by name. An unknown name throws
        		// MonitorException from findAlarmLevel.
        		AlarmLevel alarmLevel = findAlarmLevel(threshold.getAlarmLevel().getLevelName());
        		threshold.setAlarmLevel(alarmLevel);
        		createThreshold(jdbc, threshold);
        		keepers.add(threshold);
        	}
        }
        // Reassigns only the local parameter. The monitor receives just the stored thresholds.
        thresholdList = keepers.toArray(new Threshold[0]);
        monitor.setThresholds(new Thresholds(thresholdList));
    }

    /**
     * Resolves each collect's item by namespace, class and attribute through itemsOps, then stores
     * it with the monitor id. The caller's Collect objects are changed in place. A null item,
     * whether given or unresolved, throws MonitorException naming the monitor.
     */
    private void createMonitorCollects(JDBCTemplate jdbc, Monitor monitor, Collect[] collectList) {
    	for (Collect collect : collectList) {
    		Item item = collect.getItem();  // item as given by the caller, not yet resolved to a stored item
    		if (item == null) {
    			throw new MonitorException(nls().getString("MonitorInvalidItem", monitor.getName()));
    		}
			item = itemsOps.getDataCollectItem(item.getNameSpace(), item.getClassName(),  item.getAttribName()); // synchronized with item_id
    		collect.setItem(item);
    		if (item == null) {
    			throw new MonitorException(nls().getString("MonitorInvalidItem", monitor.getName()));
    		}
    		collect.setMonitorId(monitor.getMonitorId());
    		createCollect(jdbc, collect);
    	}
		monitor.setCollects(new Collects(collectList));
    }

    /**
     * Normalizes the name, then reads only the cache. A missing level throws MonitorException,
     * whose message uses the caller's original spelling.
     */
    public AlarmLevel findAlarmLevel(String alarmLevelName) {
        String normalizedName = normalizeAlarmLevelName(alarmLevelName);
    	AlarmLevel alarmlevel = alarmLevelNameCache.get(normalizedName);
        if (alarmlevel == null) {
            throw new MonitorException(nls().getString("AlarmLevelDoesNotExist", alarmLevelName));
        }
        return alarmlevel;
    }

    /**
     * Convenience overload that takes the server and monitor from the schedule.
     */
    public MonitorSupported serverSupportsMonitor(
    		JDBCTemplate jdbc,
    		Schedule schedule) {
    	return serverSupportsMonitor(jdbc, schedule.getServer(), schedule.getMonitor());
    }

    /**
     * Inserts the schedule and links it to each notification target within one database action.
     */
    public Schedule createSchedule(
    		final Monitor monitor,
    		final ServerEntry server,
    		final Interval frequency,
    		final Interval deltaInterval,
    		final Interval dcFreq,
    		final boolean enabled,
    		final boolean snmpEnabled,
    		final EmailTarget[] notifyTargets) {

    	return execute(new DatabaseAction<Schedule>() {
    		@Override
    		public Schedule execute(JDBCTemplate jdbc) throws MerlinIntervalException {
    			return createSchedule(jdbc, monitor, server, frequency, deltaInterval, dcFreq, enabled, snmpEnabled, notifyTargets);
    		}
    	});
    }

    /**
     * Creates the schedule row first, because the notification rows need its generated id.
     */
    private Schedule createSchedule(
    		final JDBCTemplate jdbc,
    		final Monitor monitor,
    		final ServerEntry server,
    		final Interval frequency,
    		final Interval deltaInterval,
    		final Interval dcFreq,
    		final boolean enabled,
    		final boolean snmpEnabled,
    		final EmailTarget[] notifyTargets) {

    	Schedule sched = createSchedule(jdbc, monitor, server, frequency, deltaInterval, dcFreq, enabled, snmpEnabled);
    	createNotifications(jdbc, notifyTargets, sched);
    	return sched;
    }

    /**
     * Validates the inputs, inserts the row, then reads it back by id through scheduleMapper, so
     * the cached Schedule is built from stored data and resolved objects.
     */
    private Schedule createSchedule(
    		final JDBCTemplate jdbc,
    		Monitor monitor,
    		ServerEntry serverEntry,
    		Interval frequency,
    		Interval deltaInterval,
    		Interval dcFrequency,
    		boolean enabled,
    		boolean snmp) {

    	// Server and monitor must be non-null. Of the three intervals, only frequency is checked
    	// in the next call, so delta and dc may be null.
    	checkNotNull(serverEntry, monitor);
    	checkNotNull(monitor, frequency, deltaInterval, dcFrequency);

    	// Intervals are stored as their toString text, and the schedule mapper parses that text
    	// back with new Interval(...).
    	String frequencyStr = (frequency == null ? null : frequency.toString());
    	String deltaStr = (deltaInterval == null ? null : deltaInterval.toString());
    	String dcFrequencyStr = (dcFrequency == null ? null : dcFrequency.toString());

        Object[] params = {
        		Integer.valueOf(serverEntry.getServerId()),
        		Integer.valueOf(monitor.getMonitorId()),
                frequencyStr,
                enabled ? Boolean.TRUE : Boolean.FALSE,
                deltaStr,
                dcFrequencyStr,
                snmp ? Boolean.TRUE : Boolean.FALSE };
        int key;
        try {
        	// The generated key is the new schedule id used for the read-back below.
        	key = toIntKey(jdbc.executeUpdateReturningKeys(CREATE_SCHEDULE_SQL, params));
        } catch (RuntimeException e) {
        	throw e;
        }
    	Schedule sched;
    	// Holds the lock so the cache fill and the put happen together for other threads using
    	// scheduleCache.
    	synchronized (this) {
    		sched = queryAndCacheSchedule(jdbc, key);
    		scheduleCache.put(key, sched);
    	}
    	return sched;
    }

	/**
	 * Throws only when frequency is null. The message includes all four values.
	 */
	private void checkNotNull(Monitor monitor, Interval frequency, Interval deltaInterval, Interval dcFrequency) {
		if (frequency == null) {
    		throw new IllegalArgumentException(monitor + " frequency: " + frequency + " deltaInterval: " + deltaInterval + " dcFrequency: " + dcFrequency);
		}
	}

    /**
     * Collects the item ids the monitor's collects need, removes the ids known for the server, and
     * resolves the rest to Items. For example, required [3, 5, 7] and known [3, 7] leave item 5 as
     * unsupported. The first argument to MonitorSupported is whether any item is known.
     */
    public MonitorSupported serverSupportsMonitor(JDBCTemplate jdbc, ServerEntry serverEntry, Monitor monitor) {
        List<Integer> knownItemsIds = itemsOps.getKnownItemIdsForServer(jdbc, serverEntry);
    	List<Integer> requiredItemIds = new ArrayList<Integer>();
		for (Collect collect : monitor.getCollectList()) {
    		Integer itemId = new Integer(collect.getItem().getItemId());
    		requiredItemIds.add(itemId);
    	}
    	// removeAll drops every occurrence, so duplicate required ids are all cleared when they
    	// are known.
    	requiredItemIds.removeAll(knownItemsIds);

    	List<Item> unsupportedItems = new ArrayList<Item>();
    	for (Integer itemId : requiredItemIds) {
    		unsupportedItems.add(itemsOps.getDataCollectItem(itemId.intValue()));
    	}
    	return new MonitorSupported(knownItemsIds.size() > 0, unsupportedItems);
    }

    /**
     * Full update wrapped in one database action.
     */
    public Monitor updateMonitor(final Monitor monitor, final String version, final boolean isCertified, final String categoryName, final String name,
    		final String description,
    		final String expression,
    		final String defaultFrequency,
    		final String defaultDeltaInterval,
    		final String defaultDcFrequency,
    		final String advice,
    		final String command,
    		final String info,
    		final Collect[] collectList,
    		final Threshold[] thresholdList) {
    	return execute(new DatabaseAction<Monitor>() {
    		@Override
    		public Monitor execute(JDBCTemplate jdbc) {
    			return updateMonitor(jdbc, monitor, isCertified, version, categoryName, name, description, expression,
    					defaultFrequency, defaultDeltaInterval, defaultDcFrequency, advice, command, info, collectList,
    					thresholdList);
    		}
    	});
    }

    /**
     * The old name and category are captured before the setters overwrite them, so monitorCache
     * can locate the entries under the previous keys. After that: ensure the category, update the
     * row, copy the fields onto the object, replace the collects and thresholds, then re-cache.
     */
    private Monitor updateMonitor(JDBCTemplate jdbc, Monitor monitor, 
    		boolean isCertified,
    		String version,
    		final String categoryName,
    		String name,
    		String description,
    		String expression,
    		String defaultFrequency,
    		String defaultDeltaInterval,
    		String defaultDcFrequency,
    		String advice,
    		String command,
    		String info,
            final Collect[] collectList,
            final Threshold[] thresholdList) {

    	String oldName = monitor.getName();
    	Category oldCategory = monitor.getCategory();
    	Integer monitorId = Integer.valueOf(monitor.getMonitorId());
    	Category category = ensureCategoryExists(jdbc, categoryName);
    	int categoryId = category.getId();
        // monitorId comes last, matching the WHERE position in UPDATE_MONITOR_SQL. The category id
        // is taken from the category just ensured.
        Object[] updateParams = { categoryId, (isCertified ? Boolean.TRUE : Boolean.FALSE), version, name, description, expression,
        		defaultFrequency, defaultDeltaInterval, defaultDcFrequency, advice, command, info, monitorId };

    	jdbc.execute(UPDATE_MONITOR_SQL, updateParams);
        
        monitor.setAdvice(advice);
        monitor.setCategory(category);
        monitor.setCertified(isCertified);
        monitor.setVersion(version);
        monitor.setName(name);
        monitor.setDescription(description);
        monitor.setExpression(expression);
        monitor.setDefaultFrequency(defaultFrequency);
        monitor.setDefaultDeltaInterval(defaultDeltaInterval);
        monitor.setDefaultDcFrequency(defaultDcFrequency);
        monitor.setCommand(command);
        monitor.setInfo(info);

        // All collect rows for the monitor are deleted before createMonitorCollects inserts the
        // new list.
        jdbc.execute(DELETE_MONITOR_COLLECT_SQL, new Object[] {monitorId});
        createMonitorCollects(jdbc, monitor, collectList);
		updateMonitorThresholds(jdbc, monitor, thresholdList);
    	monitorCache.put(monitor, oldName, oldCategory);  // caches should be updated whenever there is a change
		return monitor;
    }

    /**
     * Delete-then-insert, so the stored thresholds become exactly the kept entries of the new
     * list.
     */
    private void updateMonitorThresholds(JDBCTemplate jdbc, Monitor mon, Threshold[] thresholdList) {
    	jdbc.execute(DELETE_MON_THESHOLD_SQL, new Object[] {Integer.valueOf(mon.getMonitorId())});
		createMonitorThresholds(jdbc, mon, thresholdList);
    }

    //method used to update just the default frequency and the thresholds
    public Monitor updateMonitor(final Monitor monitor, final String defaultFrequency, final Threshold[] thresholdList) {
    	return execute(new DatabaseAction<Monitor>() {
    		@Override
    		public Monitor execute(JDBCTemplate jdbc) {
    			return updateMonitor(jdbc, monitor, defaultFrequency, thresholdList);
    		}
    	});
    }

    /**
     * Writes only the default frequency, then marks the in-memory monitor dirty and replaces its
     * thresholds. The params hold just the frequency and the id.
     */
    private Monitor updateMonitor(JDBCTemplate jdbc, Monitor monitor, final String defaultFrequency, final Threshold[] thresholdList) {
    	Integer monitorId = Integer.valueOf(monitor.getMonitorId());
        Object[] params = { defaultFrequency, monitorId };
    	jdbc.executeUpdate(UPDATE_MONITOR_FREQ_SQL, params);
    	monitor.setDefaultFrequency(defaultFrequency);
    	monitor.setDirty(true);  // monitor is now out of sync and needs to be declared dirty
		updateMonitorThresholds(jdbc, monitor, thresholdList);
		return monitor;
    }

    /**
     * Find-or-create by name, shared by createMonitor and updateMonitor.
     */
    private Category ensureCategoryExists(JDBCTemplate jdbc, String categoryName) {
    	Category category = findCategory(jdbc, categoryName);
    	if (category == null) {
    		category = createCategory(jdbc, categoryName);
    	}
    	return category;
    }

    public void deleteMonitor(final String monitorName) {
    	execute(new VoidDatabaseAction() {
    		@Override
    		public void exec(JDBCTemplate jdbc) {
    			deleteMonitor(jdbc, monitorName);
    		}
    	});
    }

    /**
     * Deletes the row by name, then removes the name from monitorCache.
     */
    private void deleteMonitor(JDBCTemplate jdbc, String monitorName) {
        Object[] params = {monitorName};
    	jdbc.executeUpdate(DELETE_MONITOR_SQL, params);
    	monitorCache.remove(monitorName);
    }

    /**
     * Cache lookup only; no query is run.
     */
    private Monitor findMonitor(int monitorId) {
    	return monitorCache.get(monitorId);
    }

    /**
     * Cache lookup by name with no validation. Used by severeHistoryMapper and by findMonitor.
     */
    public Monitor findMonitorRaw(String monitorName) {
    	return monitorCache.get(monitorName);
    }
    
    public Monitor findMonitorByUuid(UUID uuid) {
    	return monitorCache.getByUuid(uuid);
    }

    /**
     * Throws MonitorException for a null or empty name, and for a name that is not cached.
     */
    public Monitor findMonitor(String monitorName) {
    	if (str().nullOrEmpty(monitorName)) {
            throw new MonitorException(nls().getString("MonitorDoesNotExist", monitorName));
    	}
    	Monitor monitor = findMonitorRaw(monitorName);

        if (monitor == null) {
            throw new MonitorException(nls().getString("MonitorDoesNotExist", monitorName));
        }
        return monitor;
    }

    /**
     * Loads one monitor from the database: the row by name, its category by a separate query, then
     * its collects and thresholds. Returns null when there is no row. A malformed uuid column
     * makes UUID.fromString throw.
     */
    private Monitor findMonitor(final JDBCTemplate jdbc, String monitorName) {
        try { // unchecked exceptions only
	        Object[] params = {monitorName};
	        RowToObjectMapper<Monitor> monitorMapper = new RowToObjectMapper<Monitor>() {
	            @Override
	            public Monitor rowToObject(ResultSet rs) throws SQLException {
	            	Monitor monitor = new Monitor(
	                        rs.getInt("monitor_id"),
	                        rs.getBoolean("is_certified"),
	                        rs.getString("version"),
	                        UUID.fromString(rs.getString("uuid")),
	                        rs.getString("name"),
	                        rs.getString("expression"),
	                        rs.getString("description"),
	                        rs.getString("default_frequency"),
	                        rs.getString("default_delta_interval"),
	                        rs.getString("default_dc_frequency"),
	                        rs.getString("advice"),
	                        rs.getString("command"),
	                        rs.getString("info"),
	                        rs.getBoolean("dirty"));
	                // Each mapped row triggers its own category query on the same template.
	                int categoryId = rs.getInt("category_id");
	                Category category = findCategory(jdbc, categoryId);
	                monitor.setCategory(category);
	                return monitor;
	            }
	        };
        	Monitor monitor = jdbc.getSingleObject(SELECT_MONITOR_BY_NAME_SQL, params, monitorMapper);
        	if (monitor == null) {
        		return null;
        	}
            Collects collects = getCollects(jdbc, monitor.getMonitorId());
            monitor.setCollects(collects);
            Thresholds thresholds = getThresholds(jdbc, monitor.getMonitorId());
            monitor.setThresholds(thresholds);
            return monitor;
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    /**
     * Each row's item_id is resolved through itemsOps, and the variable name and instance are read
     * by column label.
     */
    private Collects getCollects(JDBCTemplate jdbc, final int monitorId) {
        try { // unchecked exceptions only
            Object[] params = {new Integer(monitorId)};
            RowToObjectMapper<Collect> collectMapper = new RowToObjectMapper<Collect>() {
                @Override
                public Collect rowToObject(ResultSet rs) throws SQLException {
                    int itemId = rs.getInt("item_id");
                    Item item = itemsOps.getDataCollectItem(itemId);
                    String instance = rs.getString("instance");
                    String name = rs.getString("variable_name");
                    return new Collect(monitorId, item, name, instance);
                }
            };
	    List<Collect> r = jdbc.executeQuery(SELECT_COLLECTS_SQL, params, collectMapper);
            return new Collects(r.toArray(new Collect[r.size()]));
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    /**
     * Levels come from alarmLevelIdCache, so alarm levels must be loaded before monitors. An
     * unknown id gives a null level.
     */
    private Thresholds getThresholds(JDBCTemplate jdbc, final int monitorId) {
        try { // unchecked exceptions only
            Object[] params = {new Integer(monitorId)};
            RowToObjectMapper<Threshold> thresholdMapper = new RowToObjectMapper<Threshold>() {
                @Override
                public Threshold rowToObject(ResultSet rs) throws SQLException {
                	AlarmLevel alarmLevel = alarmLevelIdCache.get(new Integer(rs.getInt("alarm_level_id")));
                    String variableName = rs.getString("variable_name");
                    String value = rs.getString("value");
                    return new Threshold(monitorId, alarmLevel, variableName, value);
                }
            };
            List<Threshold> list = jdbc.executeQuery(SELECT_THRESHOLDS_SQL, params, thresholdMapper);
            Threshold[] thresholdList = list.toArray(new Threshold[list.size()]);
            return new Thresholds(thresholdList);
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    /**
     * Served from the cache: a null or empty category returns every monitor, otherwise only that
     * category's monitors.
     */
    public Monitor[] listMonitors(String categoryName) {
    	Monitor[] mons;
    	if (str().nullOrEmpty(categoryName)) {
    		mons = monitorCache.get();
    	} else {
    		mons = monitorCache.getCategory(categoryName);
    	}
    	return mons;
  }

    /**
     * Database path used to build the cache. One query fetches the names, filtered by category
     * when one is given, then findMonitor runs several more queries for each name.
     */
    private Monitor[] listMonitors(final JDBCTemplate jdbc, String categoryName) {
        try { // unchecked exceptions only
            String sql;
            Object[] params;
            if (str().notNullOrEmpty(categoryName)) {
                sql = SELECT_MONITOR_NAMES_CATEGORY_SQL;
                params = new Object[] {categoryName};
            } else {
                sql = SELECT_MONITOR_NAMES_SQL;
                params = null;
            }
            RowToObjectMapper<String> mapper = new RowToObjectMapper<String>() {
                @Override
                public String rowToObject(ResultSet rs) throws SQLException {
                    return rs.getString("name");
                }
            };
            List<Monitor> list = new ArrayList<Monitor>() ;
            List<String> names = jdbc.executeQuery(sql, params, mapper);
            for (int i = 0; i < names.size(); i++) {
                String monitorName = names.get(i);
                list.add(findMonitor(jdbc, monitorName));
            }
            return list.toArray(new Monitor[list.size()]);
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    public Category[] listCategories() {
    	return execute(new DatabaseAction<Category[]>() {
    		@Override
    		public Category[] execute(JDBCTemplate jdbc) throws MerlinIntervalException {
    			return listCategories(jdbc);
    		}
    	});
    }

    /**
     * Returns categories in the order the statement yields them.
     */
    private Category[] listCategories(JDBCTemplate jdbc) {
    	List<Category> list = jdbc.executeQuery(SELECT_MONITOR_CATEGORY_SQL, categoryMapper);
		return list.toArray(new Category[list.size()]);
    }

    public void closeMonitorIssue(final int scheduleId, final ServerEntry server, final String fixedBy, final String fixedNotes, final String monitorName) {
    	execute(new VoidDatabaseAction() {
    		@Override
    		public void exec(JDBCTemplate jdbc) {
    			closeMonitorIssue(jdbc, scheduleId, server, fixedBy, fixedNotes, monitorName);
    		}
    	});
    }

    /**
     * Stamps the current time and fixer details on history for this schedule and server. A null
     * server is sent as server id -1.
     */
    private void closeMonitorIssue(JDBCTemplate jdbc, int scheduleId, ServerEntry server, String fixedBy, String fixedNotes, String monitorName) {
        int serverid = (server == null ? -1 : server.getServerId());
        Date now = new Date();
        Object[] params = {now, fixedBy, fixedNotes, new Integer(scheduleId), new Integer(serverid)};
    	jdbc.executeUpdate(UPDATE_MONITOR_HISTORY_SQL, params);
    }

    /**
     * Returns a snapshot array taken under the lock. Later cache changes do not affect it.
     */
    public synchronized Schedule[] listSchedules() {
    	return scheduleCache.values().toArray(new Schedule[scheduleCache.size()]);
    }

    public Schedule[] listSchedules(final UUID monitorUuid) {
    	return execute(new DatabaseAction<Schedule[]>() {
    		@Override
    		public Schedule[] execute(JDBCTemplate jdbc) {
    			return listSchedules(jdbc, monitorUuid);
    		}
    	});
    }

    /**
     * The statement returns only schedule ids, and the Schedule objects come from the cache.
     */
    private Schedule[] listSchedules(JDBCTemplate jdbc, UUID monitorUuid) {
        Object[] params = {monitorUuid.toString()};
        return getSchedules(jdbc, SELECT_SCHEDULES_BY_UUID_SQL, params);
    }

    public Schedule[] listSchedules(final ServerEntry server) {
    	return execute(new DatabaseAction<Schedule[]>() {
    		@Override
    		public Schedule[] execute(JDBCTemplate jdbc) {
    			return listSchedules(jdbc, server);
    		}
    	});
    }

    private Schedule[] listSchedules(JDBCTemplate jdbc, ServerEntry server) {
        Object[] params = {Integer.valueOf(server.getServerId())};
        return getSchedules(jdbc, SELECT_SCHEDULES_BY_SERVER_SQL, params);
    }

    public Schedule findSchedule(final Monitor monitor, final ServerEntry server) {
    	return execute(new DatabaseAction<Schedule>() {
    		@Override
    		public Schedule execute(JDBCTemplate jdbc) {
    			return findSchedule(jdbc, monitor, server);
    		}
    	});
    }

    /**
     * Throws IllegalArgumentException for a null server or monitor. Returns the first cached
     * schedule whose id matches, or null when none does.
     */
    public Schedule findSchedule(JDBCTemplate jdbc, Monitor monitor, ServerEntry server) {
        checkNotNull(server, monitor);
        Object[] params = {Integer.valueOf(server.getServerId()), Integer.valueOf(monitor.getMonitorId())};
        Schedule[] list = getSchedules(jdbc, SELECT_SCHEDULE_SQL, params);
        return (list.length <= 0) ? null : list[0];
    }

	private void checkNotNull(ServerEntry server, Monitor monitor) {
		if (server == null) {
    		throw new IllegalArgumentException(ServerEntry.class.getName());
    	}
    	if (monitor == null) {
    		throw new IllegalArgumentException(Monitor.class.getName());
    	}
	}

	/**
	 * findSchedule here is the public overload, which runs its own execute action.
	 * serverSupportsMonitor uses the jdbc passed in.
	 */
	public ScheduleAndSupported findScheduleAndSupported(JDBCTemplate jdbc, Monitor monitor, ServerEntry serverEntry) {
		Schedule schedule = findSchedule(monitor, serverEntry);
		MonitorSupported monitorSupported = serverSupportsMonitor(jdbc, serverEntry, monitor);
		return new ScheduleAndSupported(schedule, monitorSupported);
    }

    /**
     * Fills the cache from one row, then reads it back, which gives null when no row has that id.
     */
    private Schedule queryAndCacheSchedule(JDBCTemplate jdbc, final int scheduleId) {
        queryAndCacheSchedules(jdbc, SELECT_MONITOR_SCHEDULE_SQL, new Object[] {scheduleId});
        return scheduleCache.get(scheduleId);
    }

    private void queryAndCacheSchedules(JDBCTemplate jdbc) {
        queryAndCacheSchedules(jdbc, SELECT_SCHEDULES_SQL, null);
    }

    /**
     * put replaces any cached schedule with the same id, so a re-query refreshes the entry with
     * new objects.
     */
    private void queryAndCacheSchedules(JDBCTemplate jdbc, String sql, Object[] params) {
    	List<Schedule> list = jdbc.executeQuery(sql, params, scheduleMapper);
    	for (Schedule schedule : list) {
    		scheduleCache.put(schedule.getId(), schedule);
    	}
    }

    /**
     * Runs an id-only query, then maps the ids through the cache. Ids with no cached schedule are
     * silently left out.
     */
    private Schedule[] getSchedules(JDBCTemplate jdbc, String sql, Object[] params) {
        List<Integer> scheduleIds = jdbc.executeQuery(sql, params, new IntMapper());
        return findSchedules(scheduleIds);
    }

    public EmailTarget[] getNotifications(final Schedule schedule) {
        return execute(new DatabaseAction<EmailTarget[]>() {
            @Override
            public EmailTarget[] execute(JDBCTemplate jdbc) {
                return getNotifications(jdbc, schedule);
            }
        });
    }

    /**
     * Lists the e-mail targets linked to the schedule id.
     */
    private EmailTarget[] getNotifications(JDBCTemplate jdbc, Schedule schedule) {
        Object[] params = {schedule.getId()};
        List<EmailTarget> list = jdbc.executeQuery(SELECT_EMAIL_TARGETS_SQL, params, newTargetMapper());
        return list.toArray(new EmailTarget[0]);
    }

    /**
     * A null array links no targets. Otherwise one row is inserted per target, pairing the
     * schedule id with the target id.
     */
    private void createNotifications(JDBCTemplate jdbc, EmailTarget[] targets, Schedule sched) {
        if (targets != null) {
            Integer sid = new Integer(sched.getId());
            for (int i = 0; i < targets.length; i++) {
                Object[] params = {sid, new Integer(targets[i].getId())};
                jdbc.executeUpdate(CREATE_NOTIFICATION_SQL, params);
            }
        }
    }

    public MonitorDetail getMonitorDetail(final Monitor monitor, final ServerEntry server) {
    	return execute(new DatabaseAction<MonitorDetail>() {
    		@Override
    		public MonitorDetail execute(JDBCTemplate jdbc) {
    			return getMonitorDetail(jdbc, monitor, server);
    		}
    	});
    }

    /**
     * Wraps the monitor and attaches its schedule on this server, which may be null.
     */
    private MonitorDetail getMonitorDetail(JDBCTemplate jdbc, Monitor monitor, ServerEntry server) {
    	MonitorDetail detail = new MonitorDetail(monitor);
    	Schedule schedule = findSchedule(jdbc, monitor, server);
    	detail.setSchedule(schedule);
    	return detail;
    }

    /**
     * Runs through the inherited executeQuery rather than an action. Column 1 is the monitor id
     * and column 2 the schedule id. JDBC getInt returns 0 for SQL NULL, so a monitor with no
     * schedule on this server keeps a null schedule.
     */
    public MonitorDetail[] getMonitorDetails(ServerEntry server) {

        try { // unchecked exceptions only
            RowToObjectMapper<MonitorDetail> monitorDetailMapper = new RowToObjectMapper<MonitorDetail>() {
                @Override
                public MonitorDetail rowToObject(ResultSet rs) throws SQLException {
                    int monitorId = rs.getInt(1);
                    Monitor monitor = findMonitor(monitorId);
                    MonitorDetail md = new MonitorDetail(monitor);
                    int scheduleId = rs.getInt(2);
                    if (scheduleId > 0) {
                        md.setSchedule(findSchedule(scheduleId));
                    }
                    return md;
                }
            };
            Object[] params = {new Integer(server.getServerId())};
            List<MonitorDetail> details = executeQuery(SELECT_MONITOR_DETAILS_SQL, params, monitorDetailMapper);
            return details.toArray(new MonitorDetail[details.size()]);
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    public History[] listCurrentHistories(
            final ServerEntry server,
            final Monitor[] monitors,
            final boolean populateHistoryVariables) {

    	return execute(new DatabaseAction<History[]>() {
    		@Override
    		public History[] execute(JDBCTemplate jdbc) {
    			return listCurrentHistories(jdbc, server, monitors, populateHistoryVariables);
    		}
    	});
    }

    /**
     * Returns an empty array for a null server or no monitors. The placeholder becomes
     * questionMarks(monitors.length), and the parameters are the server id followed by each
     * monitor id, 1 + n values in all.
     */
    private History[] listCurrentHistories(JDBCTemplate jdbc, ServerEntry server, Monitor[] monitors, final boolean populateHistoryVariables) {
    	if (server == null || monitors == null || monitors.length == 0) {
    		return new History[0];
    	}
        List<Integer> params = new ArrayList<Integer>();
        params.add(new Integer(server.getServerId()));
        for (int i = 0; i < monitors.length; i++) {
            params.add(new Integer(monitors[i].getMonitorId()));
        }
        String sql = str().replace(SELECT_CURRENT_HISTORIES_SQL, "%question_marks%", questionMarks(monitors.length));

        List<History> results = jdbc.executeQuery(sql, params.toArray(), currentHistoryMapper);
        // Variables are loaded for the current alarm timestamp, one extra query per history.
        if (populateHistoryVariables) {
        	for (History history : results) {
        		setHistoryVariables(jdbc, history, true);
        	}
        }
        return results.toArray(new History[results.size()]);
    }

    /**
     * Checks a single monitor on the schedule's server, with variables loaded. Returns the first
     * history found, or null.
     */
    public History findCurrentHistory(Schedule schedule) {
		Monitor[] monitors = new Monitor[] {schedule.getMonitor()};
		History[] histories = listCurrentHistories(schedule.getServer(), monitors, true);
		return (histories.length == 0 ? null : histories[0]);
    }

    /**
     * Uses FIND_SEVEREST_HISTORY_SQL. listHistory2 differs only in the statement it passes.
     */
    public Histories listHistory(final Monitor monitor, final ServerEntry server, final QueryFilters filters, final PagingSelector paging) {

        return execute(new DatabaseAction<Histories>() {
            @Override
            public Histories execute(JDBCTemplate jdbc) {
                return listHistory(jdbc, FIND_SEVEREST_HISTORY_SQL, monitor, server, filters, paging);
            }
        });
    }

    public Histories listHistory2(final Monitor monitor, final ServerEntry server, final QueryFilters filters, final PagingSelector paging) {

        return execute(new DatabaseAction<Histories>() {
            @Override
            public Histories execute(JDBCTemplate jdbc) {
                return listHistory(jdbc, FIND_SEVEREST_HISTORY_SQL2, monitor, server, filters, paging);
            }
        });
    }

    /**
     * Builds the final SQL: fill the subquery placeholders, add the monitor and server filters to
     * the caller's QueryFilters, append " AND " plus the filter statement, then the paging text.
     * Rows are mapped with severeHistoryMapper, and the found-row count is returned with them.
     */
    private Histories listHistory(
            JDBCTemplate jdbc,
            String sql,
            Monitor monitor,
            ServerEntry server,
            QueryFilters filters,
            PagingSelector paging) {

    	List<Object> params = new ArrayList<Object>();

        // Runs before the main filter statement so that the parameters for the subquery
        // placeholders are added to params first.
        if (sql.contains("%subquery_where%")) {
        	sql = fixupSubQuery(sql, filters, params);
        }

        // These filters are added to the caller's QueryFilters object, so they remain there after
        // this call.
        if (monitor != null) {
        	String[] values = {"" + new Integer(monitor.getMonitorId())};
        	filters.addQueryFilter(new QueryFilter("monitors.monitor_id", "=", values));
        }

        if (server != null) {
        	String[] values = {"" + new Integer(server.getServerId())};
        	filters.addQueryFilter(new QueryFilter("monitor_history.server_id", "=", values));
        }

        // toStatement writes the SQL and adds its parameters to params, so params holds the
        // subquery values followed by the main filter values.
        sql += " AND " + filters.toStatement(rc, params);
        // String concatenation uses paging's toString, which supplies the paging clause text.
        sql += paging;

        List<History> results = jdbc.executeQuery(sql, params.toArray(), severeHistoryMapper);

        History[] historyList = results.toArray(new History[results.size()]);

        // Called right after the main query, before the per-history variable queries run on this
        // template.
        int foundRows = foundRows(jdbc);

        for (int h = 0; h < historyList.length; h++) {
            History history = historyList[h];
            // Variables are read at the severe alarm timestamp, unlike listCurrentHistories, which
            // uses the current one.
            setHistoryVariables(jdbc, history, false);
        }

        return new Histories(foundRows, historyList);
    }

    // copies the filters on history columns into the subquery placeholders, or removes the placeholders
    private String fixupSubQuery(String sql, QueryFilters filters, List<Object> params) {
		// Only filters on monitor_history_times or monitor_history columns are copied into the
		// subquery. They also stay in filters, so they apply to the outer query too.
		List<QueryFilter> subqueryFilterList = new ArrayList<QueryFilter>();
		QueryFilter[] allFilters = filters.getQueryFilters();
		for (int i = 0; i < allFilters.length; i++) {
			String colName = allFilters[i].getColumnName();
			if (colName.startsWith("monitor_history_times.")
			 || colName.startsWith("monitor_history.")) {
				subqueryFilterList.add(allFilters[i]);
			}
		}

		if (subqueryFilterList.size() > 0) {
			QueryFilters subqueryFilters = new QueryFilters(subqueryFilterList.toArray(new QueryFilter[subqueryFilterList.size()]));
			// The two placeholders are distinct strings, because "%subquery_where%" is not a
			// substring of "%subquery_where_2%". toStatement runs separately for each, each time
			// with params.
			sql = str().replace(sql, "%subquery_where%", " AND " + subqueryFilters.toStatement(rc, params));
			sql = str().replace(sql, "%subquery_where_2%", " AND " + subqueryFilters.toStatement(rc, params));
		} else {
			// With no matching filters, both placeholders are removed so the SQL stays valid.
			sql = str().replace(sql, "%subquery_where%", "");
			sql = str().replace(sql, "%subquery_where_2%", "");
		}
		return sql;
    }

    /**
     * Picks the current or the severe timestamp and loads that history time's variables as a
     * name-to-value map onto the History.
     */
    private void setHistoryVariables(JDBCTemplate jdbc, History history, boolean useCurrentTime) {
    	Date timestamp = (useCurrentTime ? history.getCurrentAlarmTimestamp() : history.getSevereAlarmTimestamp());
        Object[] params = {history.getHistoryId(), timestamp};
        MapMapper mapMapper = new MapMapper();
        Map<String, String> vars = executeMapQuery(jdbc, SELECT_HISTORY_VARIABLES_SQL, params, mapMapper);
        history.setVariables(str(), vars);
    }

    /**
     * Cache-only lookup under the lock.
     */
    public synchronized Schedule findSchedule(int scheduleId) {
    	return scheduleCache.get(scheduleId);
    }

    /**
     * Keeps the ids in the given order and skips any id with no cached schedule.
     */
    public synchronized Schedule[] findSchedules(List<Integer> scheduleIds) {
		List<Schedule> schedules = new ArrayList<Schedule>();
    	for (Integer scheduleId : scheduleIds) {
    		Schedule schedule = findSchedule(scheduleId.intValue());
    		if (schedule != null) {
    			schedules.add(schedule);
    		}
    	}
    	return schedules.toArray(new Schedule[schedules.size()]);
    }

    public ScheduleAndSupported updateSchedule(
    		final Schedule schedule,
    		final Interval frequency,
    		final boolean scheduleEnabled,
    		final Interval deltaInterval,
    		final Interval dcFrequency,
    		final boolean snmpEnabled,
    		final EmailTarget[] notifyTargets) {

    	return execute(new DatabaseAction<ScheduleAndSupported>() {
    		@Override
    		public ScheduleAndSupported execute(JDBCTemplate jdbc) {
    			return updateSchedule(jdbc, schedule, frequency, scheduleEnabled, deltaInterval, dcFrequency, snmpEnabled, notifyTargets);
    		}
    	});
    }

    /**
     * Stores enabled as TRUE only when the caller asks for it and the server supports the monitor.
     * For example, scheduleEnabled true with an unsupported monitor stores FALSE. The notification
     * links are replaced, then the in-memory schedule is updated.
     */
    private ScheduleAndSupported updateSchedule(JDBCTemplate jdbc, Schedule schedule, Interval frequency, boolean scheduleEnabled,
    		Interval deltaInterval, Interval dcFrequency, boolean snmpEnabled, EmailTarget[] notifyTargets) {
    	MonitorSupported monitorSupported = serverSupportsMonitor(jdbc, schedule.getServer(), schedule.getMonitor());

		Boolean enabledDbVal = Boolean.FALSE;
		if (scheduleEnabled && monitorSupported.isSupported()) {
			enabledDbVal = Boolean.TRUE;
		}

    	String freqStr = frequency == null ? null : frequency.toString();
    	String deltaStr = deltaInterval == null ? null : deltaInterval.toString();
    	String dcFreqStr = dcFrequency == null ? null : dcFrequency.toString();

    	// schedule.getId() comes last, matching the WHERE position.
    	Object[] params = {
    			freqStr,
    			enabledDbVal,
    			deltaStr,
    			dcFreqStr ,
    			snmpEnabled,
    			schedule.getId() };
    	jdbc.executeUpdate(UPDATE_SCHEDULE_SQL, params);

    	// Removes all existing notification links before re-adding the new targets.
    	params = new Object[] {schedule.getId() };
    	jdbc.execute(DELETE_NOTIFY_BY_SCHEDULE_SQL, params);
    	createNotifications(jdbc, notifyTargets, schedule);

    	schedule.setFrequency(frequency);
    	// The in-memory schedule takes the value stored above.
    	schedule.setEnabled(enabledDbVal.booleanValue());
    	schedule.setFrequencies(deltaInterval, dcFrequency);
    	schedule.setSnmpEnabled(snmpEnabled);
    	return new ScheduleAndSupported(schedule, monitorSupported);
    }

    public void deleteSchedule(final Schedule schedule) {
    	execute(new VoidDatabaseAction() {
    		@Override
    		public void exec(JDBCTemplate jdbc) {
    			deleteSchedule(jdbc, schedule);
    		}
    	});
    }

    /**
     * Deletes the row, removes the schedule from the cache under the lock, then resyncs the
     * server's item schedule on the same template.
     */
    private void deleteSchedule(JDBCTemplate jdbc, Schedule schedule) {
        Object[] params = {schedule.getId() };
    	jdbc.executeUpdate(DELETE_SCHEDULE_ENTRY_SQL, params);
    	synchronized(this) {
    		scheduleCache.remove(Integer.valueOf(schedule.getId()));
    	}
        itemsOps.resyncItemSchedule(jdbc, schedule.getServer());
    }

    /**
     * Records a new alarm state for the schedule in one action and returns the refreshed current
     * history.
     */
    public History updateHistory(final Schedule schedule, final AlarmLevel alarmLevel, final Date alarmTime, final boolean alarmSent, final Map<String, String> vars) {
    	return execute(new DatabaseAction<History>() {
    		@Override
    		public History execute(JDBCTemplate jdbc) {
    			return updateHistory(jdbc, schedule, alarmLevel, alarmTime, alarmSent, vars);
    		}
    	});
    }

    /**
     * findCurrentHistory goes through the public listCurrentHistories, which runs its own execute
     * action rather than using this jdbc.
     */
    private History updateHistory(
    		JDBCTemplate jdbc,
    		Schedule schedule,
    		AlarmLevel alarmLevel,
    		Date alarmTime,
    		boolean alarmSent,
    		Map<String, String> vars) {

    	History history = findCurrentHistory(schedule);
    	// A repeat of the same level id changes nothing. For example, WARNING followed by WARNING
    	// returns the existing history without adding a time row or variables.
    	if (history != null && history.getCurrentAlarmLevel().getLevelId() == alarmLevel.getLevelId()) {
    		return history;		// no change
    	}

    	int historyId;

    	if (history != null) {		// previous alarm exists for schedule
    		historyId = history.getHistoryId();
    		// Locks the history row before its alarm_sent flag is updated.
    		rowLockByHistoryId(jdbc, historyId);
    		Object[]	params = {alarmSent, historyId};
    		int affected = jdbc.executeUpdate(UPDATE_ALARM_SENT_SQL, params);
    		// Zero affected rows means the cached history has no stored row. The exception reports
    		// the history id, schedule id and expression.
    		if (affected == 0) {
    			throw new MonitorException("History not found in DB id=" + historyId + " schedule=" + history.getScheduleId() + " " + history.getExpression());
    		}
    	} else {      // creating new alarm history for this schedule
    		// Inserts a new history row, locks it, then re-reads it so that history reflects the
    		// stored row for the state update below.
    		historyId = createHistory(jdbc, schedule.getId(), schedule.getServer().getServerId(), alarmSent);
    		rowLockByHistoryId(jdbc, historyId);
    		history = findCurrentHistory(schedule);
    	}

        // Comparison uses AlarmLevel.equals against this locally built value. In that case the
        // existing time row is updated instead of a new one being inserted.
        AlarmLevel AL_UNKNOWN = new AlarmLevel(UNKNOWN_ALARM_LEVEL, Merlin.UNKNOWN);
        if (history != null && history.getCurrentAlarmLevel() != null && AL_UNKNOWN.equals(history.getCurrentAlarmLevel())) {
            // updating rules that still are in Unknown state should not advance the currentAlarmTimestamp
            updateHistoryTime(jdbc, historyId, alarmTime, alarmLevel);
        } else {
            // create a history_time entry
            insertHistoryTime(jdbc, historyId, alarmTime, alarmLevel);
        }
        // update monitor_history state table with information from this new event.
        updateMonitorState(jdbc, history, alarmLevel, alarmTime);

    	// create history time variables
    	insertHistoryTimesVariables(jdbc, alarmTime, vars, historyId);

    	return findCurrentHistory(schedule);
    }

    /**
     * Current is always the new level and time. Severe becomes the new level when the history is
     * less severe than it, and otherwise keeps the stored severe level and time. Both pairs are
     * passed twice, in the same order, to fill two sets of placeholders.
     */
    private void updateMonitorState(JDBCTemplate jdbc, History currentHistory, AlarmLevel newAlarmLevel, Date alarmTime) {
        int currentLevel = newAlarmLevel.getLevelId();
        Date currentTime = alarmTime;
        int severeLevel;
        Date severeTime;

        if (currentHistory.isLessSevereThan(newAlarmLevel)) {
            severeLevel = currentLevel;
            severeTime = currentTime;
        } else {
            severeLevel = currentHistory.getSevereAlarmLevel().getLevelId();
            severeTime = currentHistory.getSevereAlarmTimestamp();
        }

        Object[] params = {
                currentHistory.getHistoryId(),
                currentTime, currentLevel,
                severeTime, severeLevel,
                currentTime, currentLevel,
                severeTime , severeLevel };
        jdbc.executeUpdate(UPDATE_MONITOR_HISTORY_STATE, params);
    }

    /**
     * Parameters are the new time, the new level id, the history id and the UNKNOWN level id, in
     * that order.
     */
    private void updateHistoryTime(JDBCTemplate jdbc, int historyId, Date alarmTime, AlarmLevel alarmLevel) {
    	Integer level = alarmLevel.getLevelId();
    	Integer unknown = UNKNOWN_ALARM_LEVEL;

    	Object[] params = {alarmTime, level, historyId, unknown};
    	jdbc.executeUpdate(UPDATE_HISTORY_TIME_SQL, params);
    }

    /**
     * The history id is bound to both placeholders of the lock statement.
     */
    private void rowLockByHistoryId(JDBCTemplate jdbc, int historyId) {
    	Integer id = new Integer(historyId);
    	jdbc.execute(ROW_LOCK_HISTORY_SQL, new Object[] {id, id});
    }

    /**
     * Returns the generated history id.
     */
    private int createHistory(JDBCTemplate jdbc, int scheduleId, int serverId, boolean alarmSent) {
    	Object[] params = {scheduleId, serverId, alarmSent};
        return toIntKey(jdbc.executeUpdateReturningKeys(CREATE_HISTORY_SQL, params));
    }

    /**
     * One insert per variable, all at the same alarm time. vars must be non-null, and an empty map
     * inserts nothing.
     */
    private void insertHistoryTimesVariables(JDBCTemplate jdbc, Date alarmTime, Map<String, String> vars, int historyId) {
    	Integer id = new Integer(historyId);
    	for (Map.Entry<String, String> entry : vars.entrySet()) {
    		String name = entry.getKey();
    		String value = entry.getValue();
    		Object[] params = {id, alarmTime, name, value};
    		jdbc.executeUpdate(CREATE_HISTORY_TIME_VARIABLES_SQL, params);
    	}
    }

    /**
     * The level id is bound to three placeholders in the insert statement.
     */
    private void insertHistoryTime(JDBCTemplate jdbc, int historyId, Date alarmTime, AlarmLevel alarmLevel) {

    	Integer id = new Integer(historyId);
    	Integer level = new Integer(alarmLevel.getLevelId());
    	Object[] params = {id, alarmTime, level, level, level};
    	jdbc.executeUpdate(INSERT_HISTORY_TIME_SQL, params);
    }

    /**
     * Wraps the category scheduling in one database action. The method name is spelled as it is.
     */
    public void scheduleEntrireCategoryForServer(final ServerEntry serverEntry, final String categoryName, final Interval frequency) {
    	execute(new VoidDatabaseAction() {
    		@Override
    		public void exec(JDBCTemplate jdbc) {
    			scheduleEntireCategoryForServer(jdbc, serverEntry, categoryName, frequency);
    		}
    	});
    }
    
    /**
     * Counts rules for the server with a single-int query, then unboxes the result.
     */
    public int numberOfRules(final ServerEntry serverEntry) {
    	return execute(new DatabaseAction<Integer>() {
    		@Override
    		public Integer execute(JDBCTemplate jdbc) {
    			return numberOfRules(jdbc, serverEntry);
    		}
    	}).intValue();
    }
    
    private Integer numberOfRules(JDBCTemplate jdbc, ServerEntry serverEntry) {
    	Object[] params = {serverEntry.getServerId()};
    	return jdbc.getSingleObject(SELECT_NUMBER_OF_RULES_SQL, params, new IntMapper());
    }

    /**
     * Creates one enabled schedule per monitor id in the named category, with the given frequency,
     * null delta and dc intervals, SNMP off and no notifications. Monitors are resolved from the
     * cache.
     */
    private void scheduleEntireCategoryForServer(JDBCTemplate jdbc, ServerEntry serverEntry, String categoryName, Interval frequency) {
		Object[] params = {categoryName};
		List<Integer> monitorIds = jdbc.executeQuery(SELECT_MONITORS_BY_CATEGORY_SQL, params, new IntMapper());
		for(Integer monitorId : monitorIds) {
			Monitor monitor = findMonitor(monitorId.intValue());
			createSchedule(jdbc, monitor, serverEntry, frequency, null, null, true, false);
		}
    }
    
    public void deleteEventHistory(final int days) {
    	execute(new VoidDatabaseAction() {
    		@Override
    		public void exec(JDBCTemplate jdbc) {
    			deleteEventHistory(jdbc, days);
    		}
    	});
    }

    /**
     * Any other value, including a negative one, is passed as the day count to the delete
     * statement.
     */
    private void deleteEventHistory(JDBCTemplate jdbc, int dayCount) {
    	if (dayCount == Integer.MAX_VALUE || dayCount == 0) {
    		// 0 or Integer.MAX_VALUE keeps all events
    		return;
    	}
        Object[] params = {new Integer(dayCount)};
    	jdbc.executeUpdate(DELETE_OLD_EVENTS_SQL, params);
    }

    public AlarmCount[] getCurrentHistoryAlarmCounts() {
    	return execute(new DatabaseAction<AlarmCount[]>() {
    		@Override
    		public AlarmCount[] execute(JDBCTemplate jdbc) {
    			return getCurrentHistoryAlarmCounts(jdbc);
    		}
    	});
    }

    /**
     * Each row has a server id, a level name and a count. Rows are grouped into one AlarmCount per
     * server, so rows (4, "warning", 2) and (4, "critical", 1) give a single AlarmCount for server
     * 4 with two counts set. The array follows HashMap value order.
     */
    private AlarmCount[] getCurrentHistoryAlarmCounts(JDBCTemplate jdbc) {
        try { // unchecked exceptions only
            final Map<Integer, AlarmCount> table = new HashMap<Integer, AlarmCount>();

            RowToObjectMapper<AlarmCount> mapper = new RowToObjectMapper<AlarmCount>() {
                @Override
                public AlarmCount rowToObject(ResultSet rs) throws SQLException {
                    int serverId = rs.getInt(1);
                    String level = rs.getString(2);
                    int count = rs.getInt(3);
                	ServerEntry serverEntry = servOps.getServerById(serverId);
                    AlarmCount alarmCount = table.get(serverId);
                    if (alarmCount == null) {
                        alarmCount = new AlarmCount(serverEntry);
                        table.put(serverId, alarmCount);
                    }
                    alarmCount.setAlarmCount(level, count);
                    return alarmCount;
                }
            };

            // The mapper's returned list is ignored, because the result is built in the table map.
            jdbc.executeQuery(SELECT_CURRENT_HISTORY_ALARM_COUNTS_SQL, null, mapper);
            return table.values().toArray(new AlarmCount[0]);
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    // rethrows any throwable without having to declare it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so the original throwable, checked or not, is thrown
        // unchanged. The RuntimeException return type is never produced, and it lets callers write
        // throw rethrow(t) so the compiler sees the path end.
        throw (T) thrown;
    }
}
