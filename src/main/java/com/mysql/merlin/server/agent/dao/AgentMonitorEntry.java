/*
 * Holds one row of agent heartbeat monitoring (interval, threshold, last heartbeat, active flag
 * and notification sequence id) and turns it into a status for display. getServerStatusInfo finds
 * the agent's server through the resource container and decides from the heartbeat age whether the
 * agent is down. When the agent is up, it reads the current alarm of one named monitor to judge
 * the MySQL server.
 */
package com.mysql.merlin.server.agent.dao;

import com.mysql.merlin.server.ResourceContainer;
import com.mysql.merlin.server.inventory.dao.ServerEntry;
import com.mysql.merlin.server.inventory.ui.ServerStatusInfo;
import com.mysql.merlin.server.monitors.MonitorException;
import com.mysql.merlin.server.monitors.dao.History;
import com.mysql.merlin.server.monitors.dao.Monitor;
import com.mysql.merlin.server.monitors.dao.MonitorOperations;
import com.mysql.util.DateUtil;
import com.mysql.util.Equals;

import java.io.Serializable;
import java.util.Date;

public class AgentMonitorEntry implements Serializable
{
    private static final long serialVersionUID = 1L;
    private int agentId;
    private int interval;
    private int threshold;
    /**
     * This field is transient, as is rc, so a deserialized entry has neither a timestamp nor a
     * container, and getServerStatusInfo needs both.
     */
    private transient Date lastHeartbeatTimestamp;
    private boolean active;
    private int notifSeqId;
    private transient ResourceContainer rc;

    public AgentMonitorEntry(
            ResourceContainer rc,
            int               agentId, 
            int               interval, 
            int               threshold,
            Date              lastHeartbeatTimestamp,
            boolean           active,
            int               notifSeqId 
    ) {
        this.rc = rc;
        this.agentId = agentId;
        this.interval = interval;
        this.threshold = threshold;
        this.lastHeartbeatTimestamp = lastHeartbeatTimestamp;
        this.active = active;
        this.notifSeqId = notifSeqId;
    }
    
    /**
     * Identity is the agent id alone, which matches hashCode, so two entries for the same agent
     * with different timings are equal.
     */
    private final transient Equals equals = new Equals(this) 
                                            {
        @Override
        protected boolean eval(Object obj)
        {
            AgentMonitorEntry other = (AgentMonitorEntry) obj;
            return agentId == other.getAgentId();
        }
    };

    @Override
    public boolean equals(Object object)
    {
        return equals.eq(object);
    }

    @Override
    public int hashCode()
    {
        return agentId;
    }

    public int getAgentId()
    {
        return agentId;
    }

    public int getInterval()
    {
        return interval;
    }

    public int getThreshold()
    {
        return threshold;
    }

    public String getLastHeartbeat()
    {
        return DateUtil.toString(lastHeartbeatTimestamp);
    }

    public Date getLastHeartbeatTimestamp()
    {
        return lastHeartbeatTimestamp;
    }

    public boolean isActive()
    {
        return active;
    }

    public int getNotifSeqId()
    {
        return notifSeqId;
    }
    
    public ServerStatusInfo getServerStatusInfo()
    {
        ServerEntry server = rc.dbOps().getServerByAgent(getAgentId());
        // When no server is bound to this agent, a placeholder entry named "agent:<id>" carries
        // the agent record and both statuses are "unknown".
        if( server == null )
        {
            server = new ServerEntry( 
                    rc, 
                    0, 
                    rc.dbOps().getAgent(getAgentId()), 
                    "agent:" + getAgentId(), 
                    "", 
                    "", 
                    0, 
                    false, 
                    null );
            
            return new ServerStatusInfo( server, "unknown", "unknown" );
        }
        
        boolean agentExpired;
        String agentStatus;
        String mysqldStatus;
        
        // The stored interval is in seconds. With interval 10 and threshold 10, the agent counts
        // as expired once more than 100000 ms have passed since its last heartbeat.
        int    heartbeatInterval = getInterval() * 1000;
        long   heartbeatTime     = getLastHeartbeatTimestamp().getTime();
        long   currentTime       = System.currentTimeMillis();
        
        // An inactive agent is reported down no matter how recent its heartbeat is.
        if( !isActive() )
            agentExpired = true;
        else
            agentExpired = (currentTime - heartbeatTime) > (heartbeatInterval * getThreshold());
        
        if( agentExpired )
        {
            agentStatus  = "down";
            mysqldStatus = "unknown";
        }
        else
        {
            agentStatus = "up";
            // The MySQL status comes from the first current history of this monitor. An alarm
            // level below the success level means down. No history, or a MonitorException (which
            // is logged), means unknown.
            String monitorName = "MySQL Server Not Reachable";
            History history = null;
            try
            {
                Monitor monitor = rc.dbOps().findMonitor( monitorName );
                History histories[] = server.listCurrentHistories( new Monitor[] { monitor }, false );
                if( histories.length > 0 )
                    history = histories[0];
            }
            catch( MonitorException e )
            {
                rc.log( "Inventory", e );
            }
            
            if( history == null )
                mysqldStatus = "unknown";
            else
                if( history.getCurrentAlarmLevel().getLevelId() < MonitorOperations.SUCCESS_ALARM_LEVEL )
                    mysqldStatus = "down";
                else
                    mysqldStatus = "up";
        }
        
        // The argument order is server, then MySQL status, then agent status.
        return new ServerStatusInfo( server, mysqldStatus, agentStatus );
    }
}
