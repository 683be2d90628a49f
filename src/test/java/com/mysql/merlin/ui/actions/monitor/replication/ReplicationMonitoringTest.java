package com.mysql.merlin.ui.actions.monitor.replication;

import com.mysql.merlin.ui.actions.ActionBaseTestCase;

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
        assertEquals(0, action.getReplicationGroups().size());
    }

    /**
     * A silver subscription lacks the ACL.
     */
    public void testWithoutReplicationACL() throws Exception {
        service.setMySQLNetworkCredentials("test_silver@mail.example", "testing", false);
        createAction(ReplicationNodeInfo.class, "", "ReplicationNodeInfo");
        assertEquals("illegalAccess", proxy.execute());
    }

    /**
     * Sorting again by the primary column turns its order round.
     */
    public void testSortReplicationNodes() throws Exception {
        SortReplicationNodes action = createAction(SortReplicationNodes.class, "", "SortReplicationNodes");
        action.setFilter(ReplicationMonitoring.class.getName(), "primarySort", "name");
        action.setFilter(ReplicationMonitoring.class.getName(), "primarySortDesc", true);
        action.setColumn("name");
        assertEquals("success", proxy.execute());
        assertEquals(false, action.getFilter(ReplicationMonitoring.class.getName(), "primarySortDesc", null));
        assertEquals("/ReplicationMonitoring.action", response.getRedirectedUrl());
    }
}
