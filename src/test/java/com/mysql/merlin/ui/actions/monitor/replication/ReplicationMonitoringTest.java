/*
 * Tests the replication monitoring actions, both through the action proxy and by building
 * ReplicationGroup and ReplicationServer objects directly. The slave helper fakes a ServerEntry by
 * overriding the accessors it needs, so testGroupSummary runs without any collected data. Each
 * ReplicationServer built with a group changes that group's summary fields, which the test then
 * reads. The access test switches the logged-in credentials before creating the action, because
 * the result depends on the subscription in force when the action runs.
 */
package com.mysql.merlin.ui.actions.monitor.replication;

import com.mysql.merlin.server.collect.dao.DCScheduleEntry;
import com.mysql.merlin.server.collect.dao.Datum;
import com.mysql.merlin.server.collect.dao.Item;
import com.mysql.merlin.server.inventory.dao.ServerEntry;
import com.mysql.merlin.server.inventory.ui.ServerStatusInfo;
import com.mysql.merlin.server.topology.DataCollectionListener;
import com.mysql.merlin.server.topology.SlaveStatus;
import com.mysql.merlin.ui.actions.ActionBaseTestCase;
import com.mysql.util.Interval;

import java.util.Date;

/**
 * The replication pages, which need the "replication" ACL of the subscription.
 */
public class ReplicationMonitoringTest extends ActionBaseTestCase {

    /**
     * The platinum subscription of the test service has the ACL; none of its groups replicates.
     */
    public void testExecute() throws Exception {
        ReplicationMonitoring action = createAction(ReplicationMonitoring.class, "", "ReplicationMonitoring");
        assertEquals("success", proxy.execute());
        // The action still succeeds when no group replicates; it just yields an empty list.
        assertEquals(0, action.getReplicationGroups().size());
    }

    /**
     * A silver subscription lacks the ACL.
     */
    public void testWithoutReplicationACL() throws Exception {
        // The credentials are switched before the action is created, so the action sees the silver
        // subscription.
        service.setMySQLNetworkCredentials("test_silver@mail.example", "testing", false);
        createAction(ReplicationNodeInfo.class, "", "ReplicationNodeInfo");
        // Missing access is reported as the "illegalAccess" result name, not as an exception.
        assertEquals("illegalAccess", proxy.execute());
    }

    /**
     * Sorting again by the primary column turns its order round.
     */
    public void testSortReplicationNodes() throws Exception {
        SortReplicationNodes action = createAction(SortReplicationNodes.class, "", "SortReplicationNodes");
        // The stored sort state is name, descending; sorting by the same column again must flip
        // it.
        action.setFilter(ReplicationMonitoring.class.getName(), "primarySort", "name");
        action.setFilter(ReplicationMonitoring.class.getName(), "primarySortDesc", true);
        action.setColumn("name");
        assertEquals("success", proxy.execute());
        // The descending flag is now false, so a second click on the primary column reverses the
        // order.
        assertEquals(false, action.getFilter(ReplicationMonitoring.class.getName(), "primarySortDesc", null));
        // After sorting, the action redirects back to the monitoring page.
        assertEquals("/ReplicationMonitoring.action", response.getRedirectedUrl());
    }

    /**
     * The group summary keeps the largest lag of its slaves and the latest of their errors.
     */
    public void testGroupSummary() {
        ReplicationMonitoring.ReplicationGroup group = new ReplicationMonitoring.ReplicationGroup(null);
        // The constructor links the server into the group; the created object is not kept because
        // only the group's fields are checked.
        new ReplicationMonitoring.ReplicationServer(slave(1, 12L, "old error", 1000), group, 0);
        new ReplicationMonitoring.ReplicationServer(slave(2, 40L, "new error", 3000), group, 1);
        new ReplicationMonitoring.ReplicationServer(slave(3, 5L, "older error", 500), group, 1);
        // Lags are 12, 40 and 5, so the largest is 40.
        assertEquals(Long.valueOf(40), group.secondsBehind);
        // Errors are dated 1000, 3000 and 500; the one at 3000 wins even though a later-built
        // server has an older error, so it is time, not build order, that decides.
        assertEquals("new error", group.lastError);
        assertEquals(new Date(3000), group.lastErrorDate);
    }

    /**
     * A slave whose stored slave status holds the lag and the last error, collected at errorTime.
     */
    private ServerEntry slave(int id, final Long secondsBehind, final String lastError, final long errorTime) {
        // Anonymous subclass overriding only the accessors the replication code reads in this
        // test, so no inventory or collection backend is needed.
        return new ServerEntry(null, id, null, "slave" + id, "5.0.21", "host" + id, 3306, false, null) {
            // One SlaveStatus per entry, created over the entry itself and returned by every
            // getSlaveStatus call.
            private final SlaveStatus status = new SlaveStatus(this);

            public boolean isSlave() {
                return true;
            }

            public SlaveStatus getSlaveStatus() {
                return status;
            }

            public ServerStatusInfo getServerStatus() {
                return new ServerStatusInfo(this, "up", "up");
            }

            // Every lookup yields a fresh VARCHAR item carrying the requested names, so the
            // attribute-name checks below can choose the value.
            public Item getItem(String namespace, String source, String attrib) {
                return new Item(namespace, source, attrib, "VARCHAR", false);
            }

            // The lag datum is stamped with errorTime too; any other attribute falls through to
            // the not-null variant.
            public Datum getLastKnownCollectedValue(Item item, String instance) {
                if (item.getAttribName().equals(SlaveStatus.Seconds_Behind_Master))
                    return new Datum(secondsBehind, errorTime);
                return getLastKnownCollectedValueNotNull(item, instance);
            }

            public Datum getLastKnownCollectedValueNotNull(Item item, String instance) {
                // Only Last_Error has a value; any other attribute returns null.
                return item.getAttribName().equals(SlaveStatus.Last_Error) ? new Datum(lastError, errorTime) : null;
            }

            // Scheduling is not needed here, so nothing is scheduled.
            public DCScheduleEntry schedule(Item item, Interval interval, String instance, DataCollectionListener listener) {
                return null;
            }
        };
    }
}
