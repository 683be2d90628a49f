/*
 * Tests the database operations for agent heartbeat monitors against a real test database. setUp
 * creates one agent and inserts its monitor row, and each test then changes or reads that row
 * through dbOps and checks the result. Expected entries are built by the
 * createFauxAgentMonitorEntry overloads from the defaults in AgentMonitoringOperations. They are
 * compared field by field with assertAgentMonitorEntryEquals, which leaves out the timestamp.
 */
package com.mysql.merlin.server.agent.dao;

import com.mysql.merlin.server.db.OperationsTestCase;
import com.mysql.merlin.server.inventory.dao.ServerEntry;

import java.util.Date;

/**
 * Each test starts with one test agent and its monitor row. tearDown deletes the agent even if the
 * superclass cleanup would fail.
 */
public class AgentMonitoringOperationsTest extends OperationsTestCase
{
    /**
     * A new agent is created for every test in setUp and deleted in tearDown.
     */
    private AgentEntry agentEntry;
    /**
     * Monitor row read back straight after the insert in setUp; only testHeartbeatMonitorInsert
     * checks it.
     */
    private AgentMonitorEntry ame;
    
    @Override
    protected void setUp()
    {
        // The superclass setup runs before any dbOps call below.
        super.setUp();
        agentEntry = AgentOperationsTest.createTestAgent( dbOps, 0 );
        // The agent's monitor row must exist before it can be read back, and before the later
        // tests update it.
        dbOps.heartbeatMonitorInsert( agentEntry );
        ame = dbOps.getAgentMonitor( agentEntry.getAgentId() );
    }
    
    @Override
    protected void tearDown()
    {
        try
        {
            // agentEntry stays null if setUp failed before assigning it, so the delete is skipped
            // and the superclass cleanup still runs.
            if( agentEntry != null )
                dbOps.deleteAgent( agentEntry.getUUID() );
        }
        finally
        {
            super.tearDown();
        }
    }
    
    public void testListAgentMonitors()
    {
        AgentMonitorEntry mons[] = dbOps.listAgentMonitors();
        // Expects exactly one monitor row, so the test database must hold no other monitored
        // agents.
        assertEquals( mons.length, 1 );
        // Entry equality compares agentId only; field checks are done by
        // assertAgentMonitorEntryEquals.
        assertEquals( mons[0], createFauxAgentMonitorEntry() );
    }
    
    public void testGetAgentMonitor_agentId()
    {
        AgentMonitorEntry exp = createFauxAgentMonitorEntry();
        AgentMonitorEntry recv = dbOps.getAgentMonitor( agentEntry.getAgentId() );
        assertAgentMonitorEntryEquals( recv, exp );
    }

    public void testGetAgentMonitor_serverName()
    {
        AgentMonitorEntry exp = createFauxAgentMonitorEntry();
        // Starts as null so the finally block deletes nothing if createServer throws.
        ServerEntry se = null;
        try
        {
	        // The server is tied to the test agent, so looking it up by server name should reach
	        // that agent's monitor row.
	        se = dbOps.createServer( agentEntry, "5.0.21", "localhost", 3306 );
	        AgentMonitorEntry recv = dbOps.getAgentMonitor( se.getServerName() );
	        assertAgentMonitorEntryEquals( recv, exp );
        }
        finally
        {
        	// Removes the server even when the assertion fails, so later tests start without it.
        	if( se != null )
        		dbOps.deleteServer( se.getServerId() );
        }
    }

    public void testSetMonitorThreshold()
    {
        int threshold = 123;
        dbOps.setMonitorThreshold( agentEntry.getAgentId(), threshold );
        AgentMonitorEntry recv = dbOps.getAgentMonitor( agentEntry.getAgentId() );
        // Only the threshold is changed, so the notification id is still expected to be the
        // default.
        AgentMonitorEntry exp = createFauxAgentMonitorEntry( threshold, AgentMonitoringOperations.AGENT_NOTIFICATION_ID );
        assertAgentMonitorEntryEquals( recv, exp );
    }

    public void testSetMonitorNotificationId()
    {
        int notificationId = 123;
        dbOps.setMonitorNotificationId( agentEntry.getAgentId(), notificationId );
        AgentMonitorEntry recv = dbOps.getAgentMonitor( agentEntry.getAgentId() );
        // Only the notification id is changed, so the threshold is still expected to be the
        // default.
        AgentMonitorEntry exp = createFauxAgentMonitorEntry( AgentMonitoringOperations.AGENT_HEARTBEAT_THRESHOLD, notificationId );
        assertAgentMonitorEntryEquals( recv, exp );
    }

    private AgentMonitorEntry createFauxAgentMonitorEntry( int threshold, int notificationId )
    {
        // The interval is always the default and the entry is always active; the timestamp is
        // never compared.
        return new AgentMonitorEntry( 
                rc, 
                agentEntry.getAgentId(), 
                AgentMonitoringOperations.AGENT_HEARTBEAT_INTERVAL, 
                threshold, 
                new Date(), 
                true, 
                notificationId );
    }
    
    /**
     * This overload is chosen when the second argument is a boolean. Calls like (10, true)
     * therefore set the interval, not the threshold.
     */
    private AgentMonitorEntry createFauxAgentMonitorEntry( int interval, boolean active )
    {
        return new AgentMonitorEntry( 
                rc, 
                agentEntry.getAgentId(), 
                interval, 
                AgentMonitoringOperations.AGENT_HEARTBEAT_THRESHOLD, 
                new Date(), 
                active, 
                AgentMonitoringOperations.AGENT_NOTIFICATION_ID );
    }
    
    private AgentMonitorEntry createFauxAgentMonitorEntry()
    {
        // Default expectation: default interval and threshold, active, and the default
        // notification id.
        return createFauxAgentMonitorEntry( AgentMonitoringOperations.AGENT_HEARTBEAT_INTERVAL, true );
    }

    public void testHeartbeatMonitorInsert()
    {
        AgentMonitorEntry exp = createFauxAgentMonitorEntry();
        assertAgentMonitorEntryEquals( ame, exp );
    }

    public void testHeartbeatMonitorUpdateWithInterval()
    {
        int interval = 67;
        // After the update the row is expected to be inactive and to have interval 67.
        boolean active = false;
        agentEntry.setHeartbeatInterval( interval );
        agentEntry.setTimestamp( new Date() );
        agentEntry.updateAgentShutdown( false );
        dbOps.heartbeatMonitorUpdateWithInterval( agentEntry );
        AgentMonitorEntry recv = dbOps.getAgentMonitor( agentEntry.getAgentId() );
        // The boolean argument picks the overload that sets the interval, so 67 is the expected
        // interval, not the threshold.
        AgentMonitorEntry exp = createFauxAgentMonitorEntry( interval, active );
        assertAgentMonitorEntryEquals( recv, exp );
    }

    public void testHeartbeatMonitorUpdate()
    {
        boolean active = false;
        agentEntry.setTimestamp( new Date() );
        agentEntry.updateAgentShutdown( false );
        dbOps.heartbeatMonitorUpdate( agentEntry );
        AgentMonitorEntry recv = dbOps.getAgentMonitor( agentEntry.getAgentId() );
        // heartbeatMonitorUpdate is not the interval variant, so the interval is still expected to
        // be the default.
        AgentMonitorEntry exp = createFauxAgentMonitorEntry( AgentMonitoringOperations.AGENT_HEARTBEAT_INTERVAL, active );
        assertAgentMonitorEntryEquals( recv, exp );
    }

    /**
     * Timestamps are not compared, because the expected entries use the current time.
     */
    private void assertAgentMonitorEntryEquals( AgentMonitorEntry recv, AgentMonitorEntry exp )
    {
        // Compares agentId, active flag, interval, notification id and threshold.
        assertEquals( recv.getAgentId(), exp.getAgentId() );
        assertEquals( recv.isActive(), exp.isActive() );
        assertEquals( recv.getInterval(), exp.getInterval() );
        assertEquals( recv.getNotifSeqId(), exp.getNotifSeqId() );
        assertEquals( recv.getThreshold(), exp.getThreshold() );
    }
}
