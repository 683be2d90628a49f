/*
 * Database tests for item registration, collection schedules and collected-value writes through
 * DbOperations. setUp creates an agent and a server for it. Each test creates or reuses one test
 * item, which tearDown deletes from dc_items before the base teardown. Writes go through
 * writeDataCollection, and reads come back as Datum from getLastKnownCollectedValue.
 */
package com.mysql.merlin.server.collect.dao;

import com.mysql.merlin.server.agent.dao.AgentEntry;
import com.mysql.merlin.server.agent.dao.AgentOperationsTest;
import com.mysql.merlin.server.db.DbOperations;
import com.mysql.merlin.server.db.OperationsTestCase;
import com.mysql.merlin.server.db.VoidDatabaseAction;
import com.mysql.merlin.server.inventory.dao.ServerEntry;
import com.mysql.merlin.server.inventory.dao.ServerEntryOperationsTest;
import com.mysql.util.DateUtil;
import com.mysql.util.Interval;
import com.mysql.util.jdbctemplate.JDBCTemplate;

import java.util.Date;
import java.util.TimeZone;

public class ItemsOperationsTest extends OperationsTestCase {
    private Item item;
    private AgentEntry agentEntry;
    private ServerEntry server;

    @Override
    public void setUp() {
        super.setUp();
        // The agent comes first because the server is created for it.
        this.agentEntry = AgentOperationsTest.createTestAgent(dbOps, 0);
        this.server = ServerEntryOperationsTest.createTestServer(dbOps, 0, agentEntry);
    }

    @Override
    public void tearDown() {
        // The finally block runs the base tearDown even if deleting the item fails.
        try {
            if (this.item != null) {
                dbOps.executeStatement("delete from dc_items where item_id="
                        + this.item.getItemId());
                this.item = null;
            }
        } finally {
            super.tearDown();
        }
    }

    /**
     * Creates the item at most once per test and returns the same one afterwards.
     */
    public Item createTestItem() {
        if (this.item != null)
            return this.item;
        item = createTestItem(dbOps);
        return this.item;
    }

    /**
     * An item in dc_items is not listed for the agent until addKnownDataItems links it, so the
     * counts go 0, 0, then 1.
     */
    public void testListKnownDataItems() {
        Item[] items = dbOps.getKnownDataItems(agentEntry.getAgentId(), null);
        assertEquals(0, items.length);
        createTestItem();
        items = dbOps.getKnownDataItems(agentEntry.getAgentId(), null);
        assertEquals(0, items.length);
        dbOps.addKnownDataItems(new Item[] { this.item }, agentEntry);
        items = dbOps.getKnownDataItems(agentEntry.getAgentId(), null);
        assertEquals(1, items.length);
        assertEquals(this.item, items[0]);
    }

    /**
     * The item is added for the agent, and the check is made by server; it turns true because this
     * server was created for that agent.
     */
    public void testIsItemKnown() {
        createTestItem();
        assertFalse(dbOps.isKnownItem(this.item, server));
        dbOps.addKnownDataItems(new Item[] { this.item }, this.agentEntry);
        assertTrue(dbOps.isKnownItem(this.item, this.server));
    }

    /**
     * Making the item known creates no schedule by itself. After createCollectionSchedule, the
     * fetched entry must match the returned one field by field.
     */
    public void testGetSchedulesForServer() {
        createTestItem();
        makeItemKnown(dbOps, this.item, this.agentEntry);
        DCScheduleEntry[] entries = dbOps.getCollectionSchedules(this.server);
        assertEquals(0, entries.length);
        DCScheduleEntry entry = dbOps.createCollectionSchedule(this.server,
                this.item, "local", new Interval("00:01:00"), 1);
        entries = dbOps.getCollectionSchedules(this.server);
        assertEquals(1, entries.length);
        assertEquals(entry.getCollectId(), entries[0].getCollectId());
        assertEquals(entry.getInstance(), entries[0].getInstance());
        assertEquals(entry.getInterval(), entries[0].getInterval());
        assertEquals(entry.getItem(), entries[0].getItem());
        assertEquals(entry.getServer(), entries[0].getServer());
        assertEquals(entry.getTaskId(), entries[0].getTaskId());
    }

    public void testWriteDataCollection() {
        innertTestWriteDataCollection(new Long(111), new Long(222));
    }

    /**
     * Runs the same sequence with a null first value; the next test uses a null changed value.
     */
    public void testWriteDataCollectionNullStart() {
        innertTestWriteDataCollection(null, new Long(1234));
    }

    public void testWriteDataCollectionNullChanged() {
        innertTestWriteDataCollection(new Long(9876), null);
    }

    /**
     * Writes three values a minute apart: the initial value, the changed value, then the changed
     * value again. After each write, the last known value and its timestamp must match what was
     * just written, so repeating an unchanged value must still advance the timestamp.
     */
    private void innertTestWriteDataCollection(Object initialValue,
            Object changedValue) {
        createTestItem();
        makeItemKnown(dbOps, this.item, this.agentEntry);
        DCScheduleEntry entry = dbOps.createCollectionSchedule(this.server,
                this.item, "local", new Interval("00:01:00"), 1);
        // Whole-second timestamp, so the comparison with the stored date does not depend on
        // milliseconds.
        Date ts = DateUtil.truncateMillis(new Date());
        Object value = initialValue;
        Datum datum = dbOps.getLastKnownCollectedValue(this.server, this.item,
                "local");
        // Nothing has been written yet for this server, item and instance.
        assertNull(datum);
        writeDataCollection(toDcArray(entry, ts, value, this.item));
        datum = dbOps.getLastKnownCollectedValue(this.server, this.item, "local");
        assertEquals(ts, value, datum);
        ts = new Date(ts.getTime() + 60000); // + 60 seconds.
        value = changedValue;
        writeDataCollection(toDcArray(entry, ts, value, this.item));
        datum = dbOps.getLastKnownCollectedValue(this.server, this.item, "local");
        assertEquals(ts, value, datum);
        ts = new Date(ts.getTime() + 60000); // + 60 seconds.
        writeDataCollection(toDcArray(entry, ts, value, this.item));
        datum = dbOps.getLastKnownCollectedValue(this.server, this.item, "local");
        assertEquals(ts, value, datum);
    }
    
    /**
     * One batch carries three values for the same collect id in rising time order, so the last
     * known value must be 333 at the latest timestamp.
     */
    public void testWriteMultiDataCollection() {
        createTestItem();
        makeItemKnown(dbOps, this.item, this.agentEntry);
        DCScheduleEntry entry = dbOps.createCollectionSchedule(this.server,
                this.item, "local", new Interval("00:01:00"), 1);
        Datum datum = dbOps.getLastKnownCollectedValue(this.server, this.item,
                "local");
        assertNull(datum);
        Long long1 = new Long(111);
        Date ts1 = DateUtil.toDate("2007-12-30T13:01:01Z"); 
        Long long2 = new Long(222);
        Date ts2 = DateUtil.toDate("2007-12-30T13:02:02Z");
        Long long3 = new Long(333);
        Date ts3 = DateUtil.toDate("2007-12-30T13:03:03Z");
        DC[] dcArray = new DC[] {
                new DC(entry.getCollectId(), long1, ts1, this.item.getAttribType()),
                new DC(entry.getCollectId(), long2, ts2, this.item.getAttribType()),
                new DC(entry.getCollectId(), long3, ts3, this.item.getAttribType())
        };
        writeDataCollection(dcArray);
        datum = dbOps.getLastKnownCollectedValue(this.server, this.item, "local");
        assertEquals(ts3, long3, datum);
    }

    /**
     * Wraps one value as a single-element batch for the schedule's collect id, typed by the item's
     * attribute type.
     */
    private DC[] toDcArray(DCScheduleEntry entry, Date ts, Object value, Item i) {
        return new DC[] { new DC(entry.getCollectId(), value, ts, i.getAttribType()) };
    }

    /**
     * A null datum throws NullPointerException.
     */
    private void assertEquals(Date ts, Object value, Datum datum) {
        assertEquals(value, datum.getValue());
        assertEquals(ts, datum.getDate());
    }

    /**
     * dbOps.execute supplies the JDBCTemplate, and dc is final so the anonymous action can capture
     * it.
     */
    void writeDataCollection(final DC[] dc) {
        dbOps.execute(new VoidDatabaseAction() {
            @Override
            public void exec(JDBCTemplate jdbc) {
                ItemsOperationsTest.this.dbOps.writeDataCollection(jdbc, dc);
            }
        });
    }
    
    /**
     * With the default zone set to US/Pacific, writes 20 values 15 minutes apart, five hours in
     * all, to cover the daylight-saving fallback named by the test. The test passes if no write
     * throws.
     */
    public void testCollectDataDstFallback() {
        TimeZone.setDefault(TimeZone.getTimeZone("US/Pacific"));
        try {
            createTestItem();
            makeItemKnown(dbOps, this.item, this.agentEntry);
            DCScheduleEntry entry = dbOps.createCollectionSchedule(this.server,
                    this.item, "local", new Interval("00:01:00"), 1);
            final int ROWS = 20;
            Date date = DateUtil.toDateNotNull("2007-11-04T07:00:00Z");
            long millis = date.getTime();
            for (int i = 0; i < ROWS; i++) {
                writeDataCollection(toDcArray(entry, new Date(millis), i, this.item));
                millis += 15 * 60 * 1000;
            }
        } finally {
            // Clearing item makes tearDown skip its delete, and setDefault(null) resets the JVM's
            // default time zone.
            this.item = null;
            TimeZone.setDefault(null);
        }
    }

    /**
     * Looks the item up by namespace, class and attribute and saves it only if absent. It then
     * reads the item back, so the result carries the stored id rather than the 0 it was built
     * with.
     */
    public static Item createTestItem(DbOperations dbOps) {
        Item testItem = new Item(0, "category", "subcategory", "mysql",
                "class", "attribName", "INTEGER", false);
        Item i = dbOps.getDataCollectItem(testItem.getNameSpace(), testItem
                .getClassName(), testItem.getAttribName());
        if (i == null)
            dbOps.save(new Item[] { testItem });
        i = dbOps.getDataCollectItem(testItem.getNameSpace(), testItem
                .getClassName(), testItem.getAttribName());
        if (i == null)
            throw new RuntimeException("cannot create test item");
        return i;
    }

    public static void makeItemKnown(DbOperations ops, Item item,
            AgentEntry agent) {
        ops.addKnownDataItems(new Item[] { item }, agent);
    }

}
