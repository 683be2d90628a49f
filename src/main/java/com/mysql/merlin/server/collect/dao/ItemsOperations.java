/*
 * Stores and reads data-collection item definitions, the items each agent knows, collection
 * schedules and collected values in the dc_ tables. Item rows sit in itemsCache, which is loaded
 * in full when empty and cleared on each item write. Each agent's known item ids sit in
 * knownItemsCache and are queried again whenever a list is empty. Most public methods wrap a
 * private JDBCTemplate variant in an execute action, so the private forms can be combined inside
 * one action. Collected values go to dcWriter, writeDataCollection sends a batch to per-type
 * stored procedures, and the read methods clip stored spans to a time window and turn them into
 * Datum points.
 */
package com.mysql.merlin.server.collect.dao;

import com.mysql.merlin.server.ResourceContainer;
import com.mysql.merlin.server.agent.dao.AgentEntry;
import com.mysql.merlin.server.agent.dao.TaskEntryOperations;
import com.mysql.merlin.server.collect.DataCollectionException;
import com.mysql.merlin.server.db.GeneralOperations;
import com.mysql.merlin.server.db.VoidDatabaseAction;
import com.mysql.merlin.server.inventory.dao.ServerEntry;
import com.mysql.merlin.server.inventory.dao.ServerEntryOperations;
import com.mysql.util.Interval;
import com.mysql.util.jdbctemplate.DatabaseAction;
import com.mysql.util.jdbctemplate.IntMapper;
import com.mysql.util.jdbctemplate.JDBCTemplate;
import com.mysql.util.jdbctemplate.RowToObjectMapper;
import com.mysql.util.jdbctemplate.SQLRuntimeException;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ItemsOperations extends GeneralOperations
{

    /**
     * Value of the filler points that getCollectedDataDeltas adds around each delta.
     */
    public static final Integer ZERO = new Integer(0);

    public static final String ITEMS_TABLE_NAME = "dc_items";

    public static final String KNOWN_ITEMS_TABLE_NAME = "dc_known_items";

    public static final String SCHEDULE_TABLE_NAME = "dc_schedule";

    /**
     * Splits category at its first dot into cat and subcat, which itemMapper reads: "os.cpu" gives
     * cat "os" and subcat "cpu". For a category with no dot INSTR returns 0, so cat comes back
     * empty and subcat is the whole string.
     */
    private final static String SQL_SELECT_ITEMS =
            "SELECT dc_items.*, "
            + " SUBSTRING(category, 1, INSTR(category, '.') - 1) as cat, "
            + " SUBSTRING(category, INSTR(category, '.') + 1) as subcat"
            + " FROM dc_items";

    /**
     * Takes two positional values; addKnownDataItems binds the item id first and the agent id
     * second, so they fill the table's first two columns in that order.
     */
    public static final String SQL_INSERT_AGENT = "INSERT INTO " + KNOWN_ITEMS_TABLE_NAME + " VALUES(?,?);";

    /**
     * Maps an attribute type to its value table in lower case, so "INTEGER" and "integer" both
     * give "dc_integer"; the read, write and purge queries all name their tables through it.
     */
    private static String getDCTableName(String type)
    {
        return "dc_" + type.toLowerCase();
    }

    /**
     * Builds the range read used by getCollectedData. The WHERE keeps rows whose span overlaps the
     * window, and the two IFs clip each span to it: for a window 1000..5000, a row 500..1500 comes
     * back as 1000..1500. The placeholders are, in order, start, start, stop, stop, start, stop
     * and the collect id.
     */
    private static String sqlDC_type(String type)
    {
        return "       SELECT value," +
               "       IF(begin_time < ?, ?, begin_time) AS begin_time," +
               "       IF(end_time > ?, ?, end_time) AS end_time " +
               "     FROM " + getDCTableName(type) +
               "     WHERE ? <= end_time" +
               "       AND ? >= begin_time" +
               "       AND collect_id = ? " +
               " ORDER BY begin_time;";
    }

    public static final String sql_INTEGER = sqlDC_type("integer");

    public static final String sql_FLOAT = sqlDC_type("float");

    public static final String sql_VARCHAR = sqlDC_type("varchar");

    /**
     * Clears the session variables that sqlDcDelta reads. It must run just before each delta
     * query, or the first row's difference is taken against the value the previous query left
     * behind.
     */
    public static String sql_RESET_DELTA = "SET @DELTA=0, @LAST_VALUE=0";

    private static String sqlDcDelta(String type)
    {
        return "       SELECT @DELTA:=(value-@LAST_VALUE)," +
               "    IF( @DELTA IS NULL or " +
               "         @DELTA >= 0, @DELTA, " +
               "                 value) ," +
               "    IF(begin_time < ?, ?, begin_time) AS v_begin_time," +
               "    IF(end_time > ?, ?, end_time) AS v_end_time," +
               " @LAST_VALUE:=value " +
               "     FROM " + getDCTableName(type) +
               "     WHERE ? <= end_time" +
               "       AND ? >= begin_time" +
               "       AND collect_id = ? " +
               " ORDER BY end_time;";
    }

    public static final String dcDeltaInteger = sqlDcDelta("integer");

    public static final String dcDeltaFloat = sqlDcDelta("float");

    public final static String DB_CAT = "cat";

    public final static String DB_SUBCAT = "subcat";

    public final static String SUBCAT_COL = "SUBSTRING(category, INSTR(category, '.') + 1)";

    /**
     * Holds all item definitions. Every use locks this object, refills it with
     * loadItemsCacheIfEmpty when it is empty, and item writes clear it so that the next read
     * reloads from dc_items.
     */
    private ItemsCache itemsCache;

    /**
     * Maps an agent id to that agent's known item ids. The map is locked only to get or create a
     * list, and each list is locked on its own while it is read, refilled or cleared. An empty
     * list counts as not loaded and triggers a query.
     */
    private Map<Integer, ArrayList<Integer>> knownItemsCache;

    /**
     * Receives the collected values from putCollectedValues and reports the heartbeat counters. It
     * is created in the constructor and stopped through shutdownDcWriter.
     */
    private IDataCollectionWriter dcWriter;

    private ServerEntryOperations serverOps;

    private TaskEntryOperations taskOps;

    public static class KnownItemCacheEntry
    {

        public final int itemId;

        public final int agentId;

        public KnownItemCacheEntry(int itemId, int agentId)
        {
            this.itemId = itemId;
            this.agentId = agentId;
        }
    }

    /**
     * Builds a schedule entry from each dc_schedule row. For every row it also resolves the server
     * through serverOps and the item through the public getDataCollectItem, which starts a
     * separate execute action per row.
     */
    RowToObjectMapper<DCScheduleEntry> dcScheduleEntryMapper = new RowToObjectMapper<DCScheduleEntry>()
    {

        public DCScheduleEntry rowToObject(ResultSet rs) throws SQLException
        {
            int collectId = rs.getInt("collect_id");
            int itemId = rs.getInt("item_id");
            int serverId = rs.getInt("server_id");
            String interval = rs.getString("frequency");
            String instance = rs.getString("instance");
            int taskId = rs.getInt("task_id");

            ServerEntry server = serverOps.getServerById(serverId);
            Item item = getDataCollectItem(itemId);
            return new DCScheduleEntry(collectId, item, interval, instance, server, taskId);
        }
    };

    /**
     * Reads the cat and subcat columns, so it only fits queries built on SQL_SELECT_ITEMS.
     */
    private RowToObjectMapper<Item> itemMapper = new RowToObjectMapper<Item>()
    {

        public Item rowToObject(ResultSet rs) throws SQLException
        {
            return new Item(
                    rs.getInt("item_id"),
                    rs.getString(DB_CAT),
                    rs.getString(DB_SUBCAT),
                    rs.getString("namespace"),
                    rs.getString("source"),
                    rs.getString("attrib"),
                    rs.getString("type"),
                    rs.getBoolean("counter"));
        }
    };

    /**
     * Creates the writer first and then fills both caches. If either load throws a
     * RuntimeException, the writer is shut down before the exception is rethrown, so it is not
     * left open when no object is returned.
     */
    public ItemsOperations(
            ResourceContainer rc,
            ServerEntryOperations servOps,
            TaskEntryOperations taskOps)
    {
        super(rc);
        serverOps = servOps;
        this.taskOps = taskOps;
        dcWriter = new SingleThreadedDelayedWriter(rc);
        itemsCache = new ItemsCache();
        try
        {
            loadItemsCacheIfEmpty();

            initializeKnownItemsCache();
        }
        catch (RuntimeException e)
        {
            dcWriter.shutdown();
            throw e;
        }
    }

    public void shutdownDcWriter()
    {
        dcWriter.shutdown();
    }

    /**
     * Runs the load in its own database action; the constructor is its only caller.
     */
    private void loadItemsCacheIfEmpty()
    {
        execute(new VoidDatabaseAction()
        {

            public void exec(JDBCTemplate jdbc)
            {
                loadItemsCacheIfEmpty(jdbc);
            }
        });
    }

    /**
     * Loads every dc_items row in one query, but only when the cache is empty. Callers that
     * already hold the itemsCache lock can call it, since Java monitors are reentrant.
     */
    private void loadItemsCacheIfEmpty(JDBCTemplate jdbc)
    {
        synchronized (itemsCache)
        {
            if (itemsCache.isEmtpy())
            {
                List<Item> list = jdbc.executeQuery(SQL_SELECT_ITEMS, new Object[0], itemMapper);
                Item[] queriedItems = list.toArray(new Item[list.size()]);
                itemsCache.put(queriedItems);
            }
        }
    }

    /**
     * Replaces the map, then preloads the ids of each agent that has at least one row in
     * dc_known_items: one DISTINCT query, followed by one query per agent.
     */
    private final void initializeKnownItemsCache()
    {
        final String sql = "SELECT DISTINCT agent_id " +
                           "FROM " + KNOWN_ITEMS_TABLE_NAME;

        execute(new VoidDatabaseAction()
        {

            public void exec(JDBCTemplate jdbc)
            {
                knownItemsCache = new HashMap<Integer, ArrayList<Integer>>();

                // pre load all of the known item ids
                List<Integer> agentIds = jdbc.executeQuery(
                        sql,
                        null,
                        new IntMapper());

                for (int i = 0; i < agentIds.size(); i++)
                {
                    getKnownItemIds(jdbc, agentIds.get(i).intValue());
                }
            }
        });
    }

    /**
     * Returns a snapshot array of the agent's ids. The second load runs under the list's lock, so
     * a list that another thread cleared between the first call and taking the lock is refilled
     * before it is copied.
     */
    private Integer[] getKnownItemIds(JDBCTemplate jdbc, int agentId)
    {
        List<Integer> knownItems = getKnownItemIdsInner(jdbc, new Integer(agentId));
        synchronized (knownItems)
        {
            getKnownItemIdsInner(jdbc, new Integer(agentId));
            return knownItems.toArray(new Integer[knownItems.size()]);
        }
    }

    /**
     * Returns the live, shared cached list, creating it on first use and querying dc_known_items
     * whenever it is empty. An agent with no known items therefore runs the query on every call.
     * Callers lock the returned list before they read or change it.
     */
    private List<Integer> getKnownItemIdsInner(JDBCTemplate jdbc, Integer agentId)
    {
        List<Integer> knownItems;
        synchronized (knownItemsCache)
        {
            if (!knownItemsCache.containsKey(agentId))
            {
                knownItemsCache.put(agentId, new ArrayList<Integer>());
            }
            knownItems = knownItemsCache.get(agentId);
        }

        synchronized (knownItems)
        {
            if (knownItems.isEmpty())
            {
                String sql = "SELECT item_id FROM " + KNOWN_ITEMS_TABLE_NAME + " WHERE agent_id=?";
                knownItems.addAll(
                        jdbc.executeQuery(
                        sql,
                        new Object[]
                        { agentId },
                        new IntMapper()));
            }
        }

        return knownItems;

    }

    /**
     * Inserts with a NULL first column so that the table assigns the id, then writes that id back
     * into item. The other values go in by position: category name, namespace, class name,
     * attribute, type and counter.
     */
    public void createDataCollectItem(Item item)
    {

        final String sql =
                "INSERT INTO " + ITEMS_TABLE_NAME + " VALUES " +
                "(NULL,?,?,?,?,?,?);";

        final Object[] params =
        {
            item.getCategoryName(),
            item.getNameSpace(),
            item.getClassName(),
            item.getAttribName(),
            item.getAttribType(),
            new Boolean(item.isCounter())
        };

        execute(new VoidDatabaseAction()
        {

            public void exec(JDBCTemplate jdbc)
            {
                // Holding the lock across the clear and the insert makes readers wait until the
                // row exists, so their reload includes it.
                synchronized (itemsCache)
                {
                    itemsCache.clear();
                    int itemId = executeUpdateAutoIncrement(jdbc, sql, params);
                    item.setItemId(itemId);
                }
            }
        });
    }

    public Item getDataCollectItem(final int itemId)
    {
        return execute(new DatabaseAction<Item>()
        {

            public Item execute(JDBCTemplate jdbc)
            {
                return getDataCollectItem(jdbc, itemId);
            }
        });
    }

    /**
     * Uses the creation time that MySQL reports for the dc_integer table as the date collection
     * started.
     */
    public Date getDataCollectionStartDate()
    {
        return execute(new DatabaseAction<Date>()
        {

            public Date execute(JDBCTemplate jdbc)
            {
                String sql = "SHOW TABLE STATUS LIKE 'dc_integer'";
                RowToObjectMapper<Date> mapper = new RowToObjectMapper<Date>()
                {

                    public Date rowToObject(ResultSet rs) throws SQLException
                    {
                        return rs.getDate("Create_time");
                    }
                };
                return jdbc.getSingleObject(sql, null, mapper);
            }
        });
    }

    /**
     * Reloads all items first if a write has cleared the cache, then looks up the id, all under
     * the lock.
     */
    private Item getDataCollectItem(JDBCTemplate jdbc, int itemId)
    {
        synchronized (itemsCache)
        {
            loadItemsCacheIfEmpty(jdbc);

            return itemsCache.get(itemId);
        }

    }

    public Item getDataCollectItem(final String namespace, final String source, final String attrib)
    {
        return execute(new DatabaseAction<Item>()
        {

            public Item execute(JDBCTemplate jdbc)
            {
                return getDataCollectItem(jdbc, namespace, source, attrib);
            }
        });
    }

    private Item getDataCollectItem(JDBCTemplate jdbc, String namespace, String source, String attrib)
    {
        synchronized (itemsCache)
        {
            loadItemsCacheIfEmpty(jdbc);
            return itemsCache.get(namespace, source, attrib);
        }
    }

    /**
     * Package-private so that KnownItemCountAction can resolve an item inside its own action.
     * Returns -1 when no cached item has that namespace, class name and attribute.
     */
    final int getItemId(JDBCTemplate jdbc, String nameSpace, String className, String attribName)
    {
        synchronized (itemsCache)
        {
            loadItemsCacheIfEmpty(jdbc);
            Item item = itemsCache.get(nameSpace, className, attribName);
            return item == null ? -1 : item.getItemId();
        }
    }

    public Item[] find(String serverName)
    {
        return find(serverName, null, null);
    }

    /**
     * Lists the items scheduled on the named server by joining dc_schedule and inv_servers. When
     * either category part is given, the two are joined into a LIKE pattern on the full
     * "cat.subcat" value, with a missing part replaced by wildCardIfNullorEmpty. With neither part
     * given, no category filter is added. An item scheduled more than once on the server appears
     * once per schedule row.
     */
    public Item[] find(String serverName, String categoryName, String subCategoryName)
    {
        String categoryClause = "";
        String categoryVal = null;
        if (str().notNullOrEmpty(categoryName) ||
                str().notNullOrEmpty(subCategoryName))
        {
            String cat = wildCardIfNullorEmpty(categoryName);
            String sub = wildCardIfNullorEmpty(subCategoryName);

            categoryVal = cat + "." + sub;
            categoryClause =
                    "  AND category like ?";

        }

        String query = SQL_SELECT_ITEMS +
                "  JOIN " +
                SCHEDULE_TABLE_NAME +
                " USING (item_id)" +
                "  JOIN " +
                "inv_servers" +
                " USING (server_id)" +
                " WHERE server_name = ?" +
                categoryClause;

        List<String> params = new ArrayList<String>();
        params.add(serverName);
        // Binds the pattern only when the clause was added, so the number of parameters matches
        // the placeholders.
        if (categoryClause.length() > 0)
        {
            params.add(categoryVal);
        }
        List<Item> list = executeQuery(query, params.toArray(), itemMapper);
        return list.toArray(new Item[list.size()]);
    }

    public void save(final Item[] itemList)
    {
        execute(new VoidDatabaseAction()
        {

            public void exec(JDBCTemplate jdbc)
            {
                saveItems(jdbc, itemList);
            }
        });
    }

    /**
     * Clears the cache and upserts under one lock, so readers reload only after every row is
     * written.
     */
    private void saveItems(JDBCTemplate jdbc, Item[] itemList)
    {
        synchronized (itemsCache)
        {
            itemsCache.clear();
            save(jdbc, itemList);
        }
    }

    /**
     * Upserts one row per item, storing category as "category.subcategory". On a duplicate key
     * only category and type are updated, so the counter flag of an existing row stays as it was.
     * The last two parameters repeat the first two for the UPDATE part.
     */
    private void save(JDBCTemplate jdbc, Item[] itemList)
    {
        String insert =
                "INSERT INTO " + ITEMS_TABLE_NAME +
                " (" +
                "category" + ", " +
                "type" + ", " +
                "namespace" + ", " +
                "attrib" + ", " +
                "source" + ", " +
                "counter" + ")" +
                " VALUES (?,?,?,?,?,?) ON DUPLICATE KEY UPDATE category=?,type=?";

        Object[] params;
        for (int i = 0; i < itemList.length; i++)
        {
            Item item = itemList[i];
            String catSubCat = item.getCategoryName() + "." + item.getSubCategoryName();
            params = new Object[]
            {
                catSubCat,
                item.getAttribType(),
                item.getNameSpace(),
                item.getAttribName(),
                item.getClassName(),
                new Boolean(item.isCounter()),
                catSubCat,
                item.getAttribType()
            };
            jdbc.executeUpdate(insert, params);

        }
    }

    public Item[] findAll()
    {
        DatabaseAction<Item[]> action = new DatabaseAction<Item[]>()
        {

            public Item[] execute(JDBCTemplate jdbc)
            {
                synchronized (itemsCache)
                {
                    loadItemsCacheIfEmpty(jdbc);
                    return itemsCache.values();
                }
            }
        };
        return execute(action);
    }

    /**
     * Resolves the server's agent and checks the item id against that agent's known ids, loading
     * them if needed.
     */
    public boolean isKnownItem(Item item, ServerEntry server)
    {
        List<Integer> knownItemIds = getKnownItemIdsForServer(server);
        return knownItemIds.contains(item.getItemId());
    }

    public Item[] getKnownDataItems(final int agent_id,
            final String category)
    {

        return execute(new DatabaseAction<Item[]>()
        {

            public Item[] execute(JDBCTemplate jdbc)
            {
                return getKnownDataItems(jdbc, agent_id, category);
            }
        });
    }

    /**
     * Maps each known id through the item cache and keeps the items that match the category
     * prefix.
     */
    private Item[] getKnownDataItems(JDBCTemplate jdbc,
            int agentId,
            String category)
    {
        List<Item> items = new ArrayList<Item>();
        Integer[] itemIds = getKnownItemIds(jdbc, agentId);
        for (int i = 0; i < itemIds.length; i++)
        {
            Item item = getDataCollectItem(jdbc, itemIds[i].intValue());
            if (categoryMatches(item, category))
            {
                items.add(item);
            }
        }

        return items.toArray(new Item[items.size()]);
    }

    /**
     * A null or empty filter matches every item. Otherwise it is a plain prefix test on
     * "cat.subcat": "os" matches "os.cpu" and also "osx.mem", while "os.cpu" matches that
     * subcategory and any subcategory that starts with "cpu".
     */
    private boolean categoryMatches(Item item, String category)
    {
        if (str().nullOrEmpty(category))
        {
            return true;
        }
        String itemCat = item.getCategoryName() + "." + item.getSubCategoryName();
        return itemCat.startsWith(category);
    }

    private Item getSingleKnownDataItem(JDBCTemplate jdbc, int itemId)
    {
        return getDataCollectItem(jdbc, itemId);
    }

    /**
     * Returns the cached item for the id without checking any agent's known list.
     */
    public Item getSingleKnownDataItem(final int itemId)
    {
        return execute(new DatabaseAction<Item>()
        {

            public Item execute(JDBCTemplate jdbc)
            {
                return getSingleKnownDataItem(jdbc, itemId);
            }
        });
    }

    public Item[] getKnownDataItems(final List<Integer> agentList, final String category)
    {
        return execute(new DatabaseAction<Item[]>()
        {

            public Item[] execute(JDBCTemplate jdbc)
            {
                return getKnownDataItems(jdbc, agentList, category);
            }
        });
    }

    /**
     * An empty agent list returns null rather than an empty array. Results from several agents are
     * gathered in a HashSet, so items equal under Item's equals and hashCode are returned once,
     * and their order is not kept.
     */
    private Item[] getKnownDataItems(JDBCTemplate jdbc, List<Integer> agentList, String category)
    {
        if (agentList.size() == 0)
        {
            return null;
        }

        Set<Item> items = new HashSet<Item>();
        for (int i = 0; i < agentList.size(); i++)
        {
            int agentId = agentList.get(i).intValue();
            items.addAll(Arrays.asList(getKnownDataItems(jdbc, agentId, category)));
        }

        return items.toArray(new Item[items.size()]);
    }

    public DCScheduleEntry createCollectionSchedule(final ServerEntry server, final Item item,
            final String instance,
            final Interval interval,
            final int taskId)
    {
        return execute(new DatabaseAction<DCScheduleEntry>()
        {

            public DCScheduleEntry execute(JDBCTemplate jdbc)
            {
                return createCollectionScheduleInner(jdbc, server, item, instance, interval.toString(), taskId);
            }
        });
    }

    /**
     * Inserts a schedule row with a NULL id and these values by position: item id, server id,
     * interval text, instance and task id. The generated collect id goes into the returned entry.
     */
    private DCScheduleEntry createCollectionScheduleInner(JDBCTemplate jdbc, ServerEntry se, Item item, String instance, String interval, int taskId)
    {
        String sql =
                "INSERT INTO " +
                SCHEDULE_TABLE_NAME + " VALUES" +
                " (NULL,?,?,?,?,?);";

        Object[] params =
        {
            new Integer(item.getItemId()),
            new Integer(se.getServerId()),
            interval.toString(),
            instance,
            new Integer(taskId)
        };

        int collectId = executeUpdateAutoIncrement(jdbc, sql, params);

        return new DCScheduleEntry(collectId, item, interval, instance, se, taskId);
    }

    public DCScheduleEntry getCollectionSchedule(final int collectId)
    {
        return execute(new DatabaseAction<DCScheduleEntry>()
        {

            public DCScheduleEntry execute(JDBCTemplate jdbc)
            {
                return getCollectionSchedule(jdbc, collectId);
            }
        });
    }

    /**
     * Finds the schedule by server, item and instance, reads it, then sets the new frequency, each
     * step in its own action. It returns the task id of the schedule as it was read before the
     * update. The interval is stored as its toString text, the form the schedule mapper reads back
     * from frequency.
     */
    public int updateCollectionSchedule(ServerEntry serverEntry, Item item, String instance, final Interval interval)
    {
        final int collectId = getCollectionScheduleId(serverEntry, item, instance);
        DCScheduleEntry sched = getCollectionSchedule(collectId);

        execute(new VoidDatabaseAction()
        {

            public void exec(JDBCTemplate jdbc)
            {
                updateCollectionSchedule(jdbc, collectId, interval);
            }
        });
        return sched.getTaskId();
    }

    private void updateCollectionSchedule(JDBCTemplate jdbc, int collectId, Interval interval)
    {
        String sql = "UPDATE " + SCHEDULE_TABLE_NAME + " SET frequency=? WHERE collect_id=?";
        Object[] params = new Object[]
                {
                    interval.toString(),
                    new Integer(collectId)
        };

        jdbc.executeUpdate(sql, params);
    }

    public int getCollectionScheduleId(final ServerEntry server, final Item item, final String instance)
    {
        return execute(new DatabaseAction<Integer>()
        {

            public Integer execute(JDBCTemplate jdbc)
            {
                return getCollectionScheduleId(jdbc, server, item, instance);
            }
        }).intValue();
    }

    /**
     * Returns -1 when no schedule matches the item, instance and server.
     */
    private Integer getCollectionScheduleId(JDBCTemplate jdbc, ServerEntry server, Item item, String instance)
    {
        int serverId = server.getServerId();

        String sql =
                "SELECT " + SCHEDULE_TABLE_NAME + ".collect_id" +
                "     FROM " + SCHEDULE_TABLE_NAME +
                "    WHERE item_id=?" +
                "      AND instance=?" +
                "      AND server_id=?";

        Object[] params = new Object[]
        {
            new Integer(item.getItemId()),
            instance,
            new Integer(serverId),};

        Integer result = jdbc.getSingleObject(sql, params, new IntMapper());
        return result == null ? new Integer(-1) : result;
    }

    /**
     * Returns the collect ids for every instance of the item on the server, so the list may be
     * empty or hold several ids.
     */
    private List<Integer> getCollectionScheduleIds(JDBCTemplate jdbc, ServerEntry server, Item item)
    {
        int serverId = server.getServerId();

        String sql =
                "SELECT " + SCHEDULE_TABLE_NAME + ".collect_id" +
                "     FROM " + SCHEDULE_TABLE_NAME +
                "    WHERE item_id=?" +
                "      AND server_id=?";

        Object[] params = new Object[]
        {
            new Integer(item.getItemId()),
            new Integer(serverId),};

        return jdbc.executeQuery(sql, params, new IntMapper());


    }

    /**
     * Resolves the id and the schedule in one action. When nothing matches, the id is -1, no row
     * is found and null is returned.
     */
    public DCScheduleEntry getCollectionSchedule(ServerEntry serverEntry, Item item, String instance)
    {

        return execute(new DatabaseAction<DCScheduleEntry>()
        {

            public DCScheduleEntry execute(JDBCTemplate jdbc)
            {
                Integer collectId = getCollectionScheduleId(jdbc, serverEntry, item, instance);
                return getCollectionSchedule(jdbc, collectId.intValue());
            }
        });
    }

    /**
     * Runs one query for the ids and one query for the rows. An item with no schedules gives an
     * empty array, because an empty id list becomes the clause FALSE.
     */
    public DCScheduleEntry[] getCollectionSchedules(ServerEntry serverEntry, Item item)
    {
        return execute(new DatabaseAction<DCScheduleEntry[]>()
        {

            public DCScheduleEntry[] execute(JDBCTemplate jdbc)
            {
                // GET collect ids for this item
                List<Integer> collectIds = getCollectionScheduleIds(jdbc, serverEntry, item);

                List<DCScheduleEntry> entries = getCollectionSchedules(jdbc, collectIds);

                return entries.toArray(new DCScheduleEntry[entries.size()]);
            }
        });
    }

    public DCScheduleEntry[] getCollectionSchedules(final ServerEntry server)
    {

        DatabaseAction<DCScheduleEntry[]> action = new DatabaseAction<DCScheduleEntry[]>()
        {

            public DCScheduleEntry[] execute(JDBCTemplate jdbc)
            {
                String sql =
                        "SELECT * from " + SCHEDULE_TABLE_NAME + "  " +
                        "        WHERE server_id=?";


                Object[] params =
                {
                    new Integer(server.getServerId())
                };

                List<DCScheduleEntry> scheds = jdbc.executeQuery(
                        sql,
                        params,
                        dcScheduleEntryMapper);

                return scheds.toArray(new DCScheduleEntry[scheds.size()]);

            }
        };

        return execute(action);
    }

    /**
     * Does the same lookup as getCollectionScheduleId, but rejects a null item or server with
     * IllegalArgumentException before it touches the database. Returns -1 when no row matches.
     */
    public int getServerCollectionScheduleId(final ServerEntry serverEntry, final Item item,
            final String instance)
    {
        if (item == null || serverEntry == null)
        {
            throw new IllegalArgumentException("Item:" + item + " ServerEntry: " + serverEntry);
        }
        final Integer itemId = new Integer(item.getItemId());
        final Integer serverId = new Integer(serverEntry.getServerId());
        final String sql =
                "SELECT dc_schedule.collect_id " +
                " FROM dc_schedule" +
                " WHERE item_id=?" +
                "   AND server_id=?" +
                "   AND instance=?";

        final Object[] params =
        {
            itemId,
            serverId,
            instance
        };
        DatabaseAction<Integer> action = new DatabaseAction<Integer>()
        {

            public Integer execute(JDBCTemplate jdbc)
            {
                return jdbc.getSingleObject(
                        sql,
                        params, new IntMapper());
            }
        };

        Integer result = execute(action);
        return result == null ? -1 : result.intValue();
    }

    /**
     * Removes only the dc_schedule row; unlike deleteCollectionSchedules, it leaves the
     * agent_tasks row alone.
     */
    public void deleteCollectionSchedule(final int collectId)
    {
        execute(new VoidDatabaseAction()
        {

            public void exec(JDBCTemplate jdbc)
            {
                String dsql =
                        "DELETE FROM " + SCHEDULE_TABLE_NAME + " " +
                        "    WHERE collect_id=?";

                Object[] params =
                {
                    new Integer(collectId)
                };

                jdbc.executeUpdate(dsql, params);
            }
        });
    }

    public void addKnownDataItems(final Item[] list, final AgentEntry agent)
    {
        execute(new VoidDatabaseAction()
        {

            public void exec(JDBCTemplate jdbc)
            {
                addKnownDataItems(jdbc, list, agent);
            }
        });
    }

    /**
     * Records each item as known for the agent. An item whose id is 0 is resolved through the
     * cache by namespace, class name and attribute; when that fails, the item is logged and
     * skipped. Before each insert the agent's cached list is cleared under its lock, so the next
     * read reloads it with the new row. A duplicate-key error means the pair is already stored and
     * is ignored. Any other SQL error is rethrown and ends the loop.
     */
    private void addKnownDataItems(JDBCTemplate jdbc, Item[] list, AgentEntry agent)
    {
        List<Integer> knownItems = null;
        for (int i = 0; i < list.length; i++)
        {
            Item item = list[i];
            int itemId = item.getItemId();
            if (itemId == 0)
            {
                itemId = getItemId(jdbc, item.getNameSpace(), item.getClassName(), item.getAttribName());
                if (itemId <= 0)
                {
                    log(new RuntimeException("item_id still 0 for: " + item));
                    continue;
                }
            }

            Object[] params =
            {
                new Integer(itemId),
                new Integer(agent.getAgentId())
            };

            try
            {
                // Fetches the agent's list once and reuses it for the remaining items.
                if (knownItems == null)
                {
                    knownItems = getKnownItemIdsInner(jdbc, agent.getAgentId());
                }

                synchronized (knownItems)
                {
                    knownItems.clear();
                    jdbc.executeUpdate(
                            SQL_INSERT_AGENT,
                            params);
                }

            }

            catch (SQLRuntimeException e)
            {
                if (!e.isDuplicateKey())
                {
                    throw e;
                }
            }
        }
    }

    /**
     * Hands the values to the delayed writer instead of writing them in this call.
     */
    public void putCollectedValues(DC[] dc)
    {
        dcWriter.write(dc);
    }

    public int heartBeatsWaitingToBeProcessed()
    {
        return dcWriter.heartBeatsWaitingToBeProcessed();
    }

    public long heartBeatsProcessed()
    {
        return dcWriter.heartBeatsProcessed();
    }

    /**
     * Splits a batch by type, case-insensitively. "integer" and "float" each get their own list,
     * and every other type, null included, goes to varchar. Each list is sent as one batch call of
     * dc_<type>_insert with the id, the value and the timestamp in ms, in the order integer,
     * float, varchar.
     */
    public void writeDataCollection(JDBCTemplate jdbc, DC[] dcs)
    {
        List<Object[]> dcIntList = new ArrayList<Object[]>();
        List<Object[]> dcFloatList = new ArrayList<Object[]>();
        List<Object[]> dcVarcharList = new ArrayList<Object[]>();

        for (int i = 0; i < dcs.length; i++)
        {
            DC dc = dcs[i];

            Object[] params =
            {
                new Integer(dc.id),
                dc.value,
                dc.timestamp.getTime()
            };

            if ("integer".equalsIgnoreCase(dc.type))
            {
                dcIntList.add(params);
            } else if ("float".equalsIgnoreCase(dc.type))
            {
                dcFloatList.add(params);
            } else
            {
                dcVarcharList.add(params);
            }

        }


        String dcIntSql = "CALL " + getDCTableName("integer") + "_insert(?,?,?)";
        executeDcBatch(jdbc, dcIntSql, dcIntList);

        String dcFloatSql = "CALL " + getDCTableName("float") + "_insert(?,?,?)";
        executeDcBatch(jdbc, dcFloatSql, dcFloatList);

        String dcVarcharSql = "CALL " + getDCTableName("varchar") + "_insert(?,?,?)";
        executeDcBatch(jdbc, dcVarcharSql, dcVarcharList);

    }

    /**
     * Skips empty lists, so a batch with no float values makes no float call.
     */
    private void executeDcBatch(JDBCTemplate jdbc, String dcSql, List<Object[]> dcList)
    {
        if (!dcList.isEmpty())
        {
            Object[][] params = dcList.toArray(new Object[dcList.size()][3]);
            jdbc.executeBatch(dcSql, params);
        }

    }

    public Datum[] getCollectedData(final int collectId, final String item_type, final Date startTime, final Date stopTime)
    {
        return execute(new DatabaseAction<Datum[]>()
        {

            public Datum[] execute(JDBCTemplate jdbc)
            {
                return getCollectedData(jdbc, collectId, item_type, startTime, stopTime);
            }
        });
    }

    /**
     * Holds one stored value with its clipped span; the constructor turns the millisecond columns
     * into Dates.
     */
    private static class DatumRow
    {

        final Number value;

        final Date beginTime;

        final Date endTime;

        DatumRow(Number value, long beginTime, long endTime)
        {
            super();
            this.value = value;
            this.beginTime = new Date(beginTime);
            this.endTime = new Date(endTime);
        }
    }

    /**
     * Adds the delta computed by sqlDcDelta.
     */
    private static class DeltaDatumRow extends DatumRow
    {

        final Number delta;

        DeltaDatumRow(Number delta, Number value, long beginTime, long endTime)
        {
            super(value, beginTime, endTime);
            this.delta = delta;
        }
    }

    /**
     * Reads by position the value, begin and end columns that sqlDC_type produces.
     */
    private final RowToObjectMapper<DatumRow> datumRowMapper = new RowToObjectMapper<ItemsOperations.DatumRow>()
    {

        public DatumRow rowToObject(ResultSet rs) throws SQLException
        {
            return new DatumRow((Number)rs.getObject(1), rs.getLong(2), rs.getLong(3));
        }
    };

    private final RowToObjectMapper<DeltaDatumRow> deltaDatumRowMapper = new RowToObjectMapper<ItemsOperations.DeltaDatumRow>()
    {

        public DeltaDatumRow rowToObject(ResultSet rs) throws SQLException
        {
            Number delta = (Number)rs.getObject(2);
            Number value = (Number)rs.getObject(5);
            return new DeltaDatumRow(delta, value, rs.getLong(3), rs.getLong(4));
        }
    };

    /**
     * Picks the query by type, case-insensitively, and throws DataCollectionException for any
     * other type. Each row becomes two points with the same value, at its clipped begin and at its
     * end, which gives a step line: a row of 7 over 1000..2000 yields (7, 1000) and (7, 2000).
     */
    private
    Datum[] getCollectedData(JDBCTemplate jdbc, int collectId,
            String item_type,
            Date startDate,
            Date stopDate)
    {

        String sql;
        if (item_type.equalsIgnoreCase("INTEGER"))
        {
            sql = sql_INTEGER;
        }
        else if (item_type.equalsIgnoreCase("FLOAT"))
        {
            sql = sql_FLOAT;
        }
        else if (item_type.equalsIgnoreCase("VARCHAR"))
        {
            sql = sql_VARCHAR;
        }
        else
        {
            throw new DataCollectionException("Invalid data type.");
        }

        long startTime = startDate.getTime();
        long stopTime = stopDate.getTime();

        Object[] params =
        {
            startTime, startTime, stopTime, stopTime,
            startTime, stopTime,
            new Integer(collectId)
        };

        List<DatumRow> datumRows = jdbc.executeQuery(sql, params, datumRowMapper);

        List<Datum> itemList = new ArrayList<Datum>();

        for (int i = 0; i < datumRows.size(); i++)
        {
            DatumRow dr = datumRows.get(i);
            itemList.add(new Datum(dr.value, dr.beginTime.getTime()));
            itemList.add(new Datum(dr.value, dr.endTime.getTime()));
        }

        return itemList.toArray(new Datum[itemList.size()]);
    }

    public
    Datum[] getCollectedDataDeltas(final DCScheduleEntry dcse,
            final String item_type,
            final Date startTime,
            final Date stopTime)
    {
        return execute(new DatabaseAction<Datum[]>()
        {

            public Datum[] execute(JDBCTemplate jdbc)
            {
                return getCollectedDataDeltas(jdbc, dcse, item_type, startTime, stopTime);
            }
        });
    }

    /**
     * Accepts only INTEGER and FLOAT, since deltas need numbers.
     */
    private
    Datum[] getCollectedDataDeltas(JDBCTemplate jdbc,
            DCScheduleEntry dcse,
            String item_type,
            Date startDate,
            Date stopDate)
    {

        String sql;
        if (item_type.equalsIgnoreCase("INTEGER"))
        {
            sql = dcDeltaInteger;
        }
        else if (item_type.equalsIgnoreCase("FLOAT"))
        {
            sql = dcDeltaFloat;
        }
        else
        {
            throw new DataCollectionException("Invalid data type.");
        }

        long stopTime = stopDate.getTime();
        // The schedule's interval sets both how far back the query starts and where the filler
        // zero points are placed.
        long intervalMs = dcse.getInterval().toMilliseconds();

        // query from one collection interval before the requested start
        long startTime = startDate.getTime() - intervalMs;

        Object[] params =
        {
            startTime, startTime, stopTime, stopTime,
            startTime, stopTime,
            new Integer(dcse.getCollectId())
        };

        // Resets the running variables, so the first row's delta is its value minus 0; the i > 0
        // test below then drops that delta.
        jdbc.execute(sql_RESET_DELTA);
        List<DeltaDatumRow> datumRows = jdbc.executeQuery(sql, params, deltaDatumRowMapper);

        List<Datum> itemList = new ArrayList<Datum>();

        // a single row gets a zero point at its start
        if (datumRows.size() == 1)
        {
            DatumRow dr = datumRows.get(0);
            long start = dr.beginTime.getTime();
            long stop = dr.endTime.getTime();

            // Adds the point only for a span of nonzero length, so a single zero-length row yields
            // no points at all.
            if (stop > start)
            {
                itemList.add(new Datum(ZERO, start));
            }

        }

        for (int i = 0; i < datumRows.size(); i++)
        {
            DeltaDatumRow dr = datumRows.get(i);
            long start = dr.beginTime.getTime();
            long stop = dr.endTime.getTime();

            if (i > 0)
            {
                // we need i > 0, since we always have delta(i) = value(i) - last_value(i-1)
                // and we don't know the last value from last set, if avail.
                itemList.add(new Datum(dr.delta, start));
            }

            // A row with a value and a nonzero span gets a zero at the first interval boundary
            // after its start, if that boundary falls before stop, and another zero at stop. With
            // a 60000 ms interval and a span 125000..400000, start plus the interval is 185000,
            // which rounds down to 180000; that is before 400000, so zeros go at 180000 and at
            // 400000. The rounded boundary is always later than start.
            if (dr.value != null &&
                    stop > start)
            {
                long nextInterval = start + intervalMs;
                long nextPossibleCollectTime = nextInterval - (nextInterval % intervalMs);
                if (nextPossibleCollectTime < stop)
                {
                    itemList.add(new Datum(ZERO, nextPossibleCollectTime));
                }
                itemList.add(new Datum(ZERO, stop));
            }
        }

        return itemList.toArray(new Datum[itemList.size()]);
    }

    public void deleteHistoricalData(final int days)
    {
        execute(new VoidDatabaseAction()
        {

            public void exec(JDBCTemplate jdbc)
            {
                deleteHistoricalData(jdbc, days);
            }
        });
    }

    /**
     * A day count of 0 or Integer.MAX_VALUE keeps everything. Otherwise the rows whose end_time,
     * in ms since the epoch, is older than the cutoff are deleted from the integer, float and
     * varchar tables in turn. With 7 days, the cutoff is UNIX_TIMESTAMP of seven days ago times
     * 1000.
     */
    private void deleteHistoricalData(JDBCTemplate jdbc, int dayCount)
    {

        if (dayCount == Integer.MAX_VALUE ||
                dayCount == 0)
        {
            return;
        }

        Object[] params =
        {
            new Integer(dayCount)
        };

        jdbc.executeUpdate(deleteHistoricalDataSql("INTEGER"),
                params);
        jdbc.executeUpdate(deleteHistoricalDataSql("FLOAT"),
                params);
        jdbc.executeUpdate(deleteHistoricalDataSql("VARCHAR"),
                params);

    }

    private String deleteHistoricalDataSql(String table)
    {
        return
                "DELETE FROM " +
                getDCTableName(table) +
                " WHERE end_time" +
                " < UNIX_TIMESTAMP(NOW() - INTERVAL ? DAY) * 1000";
    }

    public Datum getLastKnownCollectedValue(final ServerEntry server, final Item item,
            final String instance)
    {
        return getLastKnownCollectedValue(server, item, instance, true);
    }

    public Datum getLastKnownCollectedValueNotNull(final ServerEntry server, final Item item,
            final String instance)
    {
        return getLastKnownCollectedValue(server, item, instance, false);
    }

    /**
     * Finds the schedule id for the server, item and instance, then returns the row of the item's
     * type table at that schedule's greatest end_time. When isNullOkay is false, only rows with
     * value!='' count toward that maximum. The id lookup starts its own action and gives -1 when
     * no schedule matches.
     */
    public Datum getLastKnownCollectedValue(final ServerEntry server, final Item item,
            final String instance, final boolean isNullOkay)
    {


        return execute(new DatabaseAction<Datum>()
        {

            public Datum execute(JDBCTemplate jdbc)
            {
                int collectId = getServerCollectionScheduleId(server, item, instance);
                final String DC_TYPE = getDCTableName(item.getAttribType());
                String sql;
                if (isNullOkay)
                {
                    sql =
                            "SELECT " + DC_TYPE + ".* " +
                            "  FROM " + DC_TYPE +
                            " JOIN " +
                            "    ( SELECT MAX(end_time) as end_time " +
                            "        FROM " + DC_TYPE +
                            "       WHERE collect_id=? ) AS " + DC_TYPE + "_max_endtime" +
                            "    USING (end_time) " +
                            " WHERE collect_id=?";
                }
                else
                {
                    sql =
                            "SELECT " + DC_TYPE + ".* " +
                            "  FROM " + DC_TYPE +
                            " JOIN " +
                            "    ( SELECT MAX(end_time) as end_time " +
                            "        FROM " + DC_TYPE +
                            "       WHERE collect_id=? AND value!='' ) AS " + DC_TYPE + "_max_endtime" +
                            "    USING (end_time) " +
                            " WHERE collect_id=?";
                }

                Integer id = new Integer(collectId);
                Object[] params =
                {
                    id,
                    id
                };

                RowToObjectMapper<Datum> mapper = new RowToObjectMapper<Datum>()
                {

                    public Datum rowToObject(ResultSet rs) throws SQLException
                    {
                        // Reads the value from the second column and the end time in ms from the
                        // fourth column of dc_<type>.*, so it relies on the table's column order.
                        Object value = rs.getObject(2);
                        Date endTime = new Date(rs.getLong(4));
                        return new Datum(value, endTime);
                    }
                };

                return jdbc.getSingleObject(sql, params, mapper);

            }
        });

    }

    public List<Integer> getItemKeys(Item[] itemList)
    {
        return getItemKeys(itemList, null);
    }

    /**
     * A null or empty array gives the single key -1 rather than an empty list, while a non-empty
     * array whose items all fail the type filter gives an empty list. The type test is exact and
     * case-sensitive, and a null type keeps every item.
     */
    public List<Integer> getItemKeys(Item[] itemList, String type)
    {

        if (itemList == null ||
                itemList.length == 0)
        {
            return Collections.singletonList(new Integer(-1));
        }

        List<Integer> keys = new ArrayList<Integer>();
        for (int i = 0; i < itemList.length; i++)
        {
            Item item = itemList[i];

            if (type != null &&
                    !item.getAttribType().equals(type))
            {
                continue;
            }

            keys.add(new Integer(item.getItemId()));
        }

        return keys;

    }

    public void resyncItemSchedule(JDBCTemplate jdbc, ServerEntry server)
    {
    }

    private void replaceStringValsWithIntervals(Map<Integer, Object> freqMap)
    {
        for (Iterator<Map.Entry<Integer, Object>> iter = freqMap.entrySet().iterator(); iter.hasNext();)
        {
            Map.Entry<Integer, Object> entry = iter.next();
            Interval interval = new Interval(entry.getValue().toString());
            freqMap.put(entry.getKey(), interval);
        }
    }

    private Interval nullSafeMin(Interval monFreq, Interval graphFreq)
    {
        if (monFreq == null &&
                graphFreq == null)
        {
            return Interval.DAY_INTERVAL;
        }
        if (monFreq == null)
        {
            return graphFreq;
        }
        if (graphFreq == null)
        {
            return monFreq;
        }

        return monFreq.isLessThan(graphFreq) ? monFreq : graphFreq;
    }

    /**
     * Returns null when no row has that id.
     */
    private DCScheduleEntry getCollectionSchedule(JDBCTemplate jdbc, int collectId)
    {
        List<Integer> ids = Collections.singletonList(new Integer(collectId));
        List<DCScheduleEntry> dcs = getCollectionSchedules(jdbc, ids);
        return dcs.size() == 0 ? null : dcs.get(0);
    }

    /**
     * An empty id list gives the clause FALSE, which selects no schedule. One id uses "=", and
     * more ids use IN with the parameters in list order.
     */
    private List<DCScheduleEntry> getCollectionSchedules(JDBCTemplate jdbc, List<Integer> ids)
    {
        List<Integer> params = new ArrayList<Integer>();
        String idsClause;
        if (ids.size() == 0)
        {
            idsClause = "FALSE";
        }
        else if (ids.size() == 1)
        {
            idsClause = "collect_id=?";
            params.add(ids.get(0));
        }
        else
        {

            idsClause = "collect_id IN (" + questionMarks(ids.size()) + ")";
            params.addAll(ids);
        }

        String sql = "SELECT * FROM " + SCHEDULE_TABLE_NAME + " WHERE " + idsClause;

        return jdbc.executeQuery(
                sql,
                params.toArray(),
                dcScheduleEntryMapper);
    }

    /**
     * Deletes the server's schedule rows together with the agent_tasks rows that share their
     * task_id. Because the delete uses a join, a schedule with no matching task row is not
     * deleted.
     */
    public void deleteCollectionSchedules(ServerEntry server)
    {
        String sql =
                "DELETE agent_tasks, dc_schedule " +
                "           FROM agent_tasks, dc_schedule " +
                "          WHERE agent_tasks.task_id = dc_schedule.task_id " +
                "            AND server_id=?";

        Object[] params =
        {
            new Integer(server.getServerId())
        };
        executeUpdate(sql, params);
    }

    public List<Integer> getKnownItemIdsForServer(final ServerEntry server)
    {
        return execute(new DatabaseAction<List<Integer>>()
        {

            public List<Integer> execute(JDBCTemplate jdbc)
            {
                return getKnownItemIdsForServer(jdbc, server);
            }
        });
    }

    /**
     * Resolves the server's agent and returns its known item ids as a fixed-size list backed by a
     * snapshot array, so later cache changes do not show in it.
     */
    public List<Integer> getKnownItemIdsForServer(JDBCTemplate jdbc, ServerEntry serverEntry)
    {
        return Arrays.asList(getKnownItemIds(jdbc, serverEntry.getAgentId()));
    }
}
