/*
 * Reads and writes the agent_monitoring rows behind heartbeat tracking. Each public method wraps
 * its private JDBCTemplate overload in a DatabaseAction and hands it to the inherited execute,
 * which supplies the template. The SQL text is loaded by key through getSql when the instance is
 * built. Heartbeat inserts and updates record the time and the active state, and
 * getMissedHeartbeats scans active rows for agents silent longer than interval times threshold
 * seconds.
 */
package com.mysql.merlin.server.agent.dao;

import com.mysql.merlin.server.ResourceContainer;
import com.mysql.merlin.server.agent.MissedHeartbeats;
import com.mysql.merlin.server.db.GeneralOperations;
import com.mysql.merlin.server.db.VoidDatabaseAction;
import com.mysql.util.jdbctemplate.DatabaseAction;
import com.mysql.util.jdbctemplate.JDBCTemplate;
import com.mysql.util.jdbctemplate.RowToObjectMapper;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class AgentMonitoringOperations extends GeneralOperations
{
    public static final String AGENT_MONITORING_TABLE_NAME = "agent_monitoring";
    
    public AgentMonitoringOperations( ResourceContainer rc )
    {
        super( rc );
    }

    public AgentMonitorEntry[] listAgentMonitors()
    {
        return execute( new DatabaseAction<AgentMonitorEntry[]>()
                        {
            public AgentMonitorEntry[] execute( JDBCTemplate jdbc )
            {
                return listAgentMonitors( jdbc );
            }
                        } );
    }

    private AgentMonitorEntry[] listAgentMonitors( JDBCTemplate jdbc )
    {
        List<AgentMonitorEntry> agentMonitors = jdbc.executeQuery( LIST_AGENT_ENTRIES_SQL, agentMonitorMapper );
        return agentMonitors.toArray( new AgentMonitorEntry[ agentMonitors.size() ] );
    }
    
    public AgentMonitorEntry getAgentMonitor( final int agentId )
    {
        return execute( new DatabaseAction<AgentMonitorEntry>()
                        {
            public AgentMonitorEntry execute( JDBCTemplate jdbc )
            {
                return getAgentMonitor( jdbc, agentId );
            }
                        } );
    }
    
    private AgentMonitorEntry getAgentMonitor( JDBCTemplate jdbc, int agentId )
    {
        // The agent id is boxed into the parameter array, and agentMonitorMapper turns the row
        // into an entry.
        return jdbc.getSingleObject( SELECT_BY_AGENT, new Object[] { new Integer( agentId ) }, agentMonitorMapper );
    }
    
    public AgentMonitorEntry getAgentMonitor( final String serverName )
    {
        return execute( new DatabaseAction<AgentMonitorEntry>()
                        {
            public AgentMonitorEntry execute( JDBCTemplate jdbc )
            {
                return getAgentMonitor( jdbc, serverName );
            }
                        } );
    }
    
    private AgentMonitorEntry getAgentMonitor( JDBCTemplate jdbc, String serverName )
    {
        Object params[] = 
        {
            serverName
        };
        // This is the same lookup, keyed by server name instead of agent id.
        return jdbc.getSingleObject( SELECT_BY_SERVER, params, agentMonitorMapper);
    }
    
    public void setMonitorThreshold( final int agentId, final int threshold )
    {
        execute( new VoidDatabaseAction()
                 {
            @Override
            public void exec( JDBCTemplate jdbc )
            {
                setMonitorThreshold( jdbc, agentId, threshold );
            }
                 } );
    }
    
    private void setMonitorThreshold( JDBCTemplate jdbc, int agentId, int threshold )
    {
        // The parameter order, threshold then agent id, must match the placeholders of the loaded
        // update statement.
        jdbc.executeUpdate( UPDATE_MON_THRES_SQL, new Object[] 
                            {
                                new Integer( threshold ),
                                new Integer( agentId )
                            } );
    }
    
    public void setMonitorNotificationId( final int agentId, final int notificationId )
    {
        execute( new VoidDatabaseAction()
                 {
            @Override
            public void exec( JDBCTemplate jdbc )
            {
                setMonitorNotificationId( jdbc, agentId, notificationId );
            }
                 } );
    }
    
    private void setMonitorNotificationId( JDBCTemplate jdbc, int agentId, int notificationId )
    {
        // This uses the same layout, with the new notification id first and the agent id last.
        jdbc.executeUpdate( UPDATE_MON_NOTE_ID_SQL, new Object[] 
                                   {
                                        new Integer( notificationId ),
                                        new Integer( agentId )
                                   } );
    }
    
    public int heartbeatMonitorInsert( final AgentEntry agent, final Date timeStamp )
    {
        return execute( new DatabaseAction<Integer>() 
                        {
            public Integer execute( JDBCTemplate jdbc )
            {
                return heartbeatMonitorInsert( jdbc, agent, timeStamp );
            }
                        } ).intValue();
    }
    
    /**
     * A non-positive agent interval falls back to 10 seconds. Threshold and notification id always
     * start from the class defaults, and the row is active unless the agent reports shutdown. The
     * method returns the count from executeUpdate, boxed for the DatabaseAction.
     */
    private Integer heartbeatMonitorInsert( JDBCTemplate jdbc, AgentEntry agent, Date timeStamp )
    {
        int interval = agent.getHeartbeatInterval();
        if( interval <= 0 )
            interval = AGENT_HEARTBEAT_INTERVAL;
        
        Object params[] =
        {
            new Integer( agent.getAgentId() ),
            new Integer( interval ),
            new Integer( AGENT_HEARTBEAT_THRESHOLD ),
            timeStamp,
            new Boolean( !agent.isShutdown()  ),
            new Integer( AGENT_NOTIFICATION_ID )
        };

        return new Integer( jdbc.executeUpdate( HBI_SQL, params ) );  
    }

    public int heartbeatMonitorUpdateWithInterval( final AgentEntry agent )
    {
        return execute( new DatabaseAction<Integer>() 
                        {
            public Integer execute( JDBCTemplate jdbc )
            {
                return new Integer( heartbeatMonitorUpdateWithInterval( jdbc, agent ) );
            }
                        } ).intValue();
    }
    
    /**
     * Stamps the row with the server's current time rather than an agent-supplied one and
     * refreshes the active flag. It stores the agent's interval as given, without the default
     * applied on insert. The parameter order is time, active, interval, agent id.
     */
    private int heartbeatMonitorUpdateWithInterval( JDBCTemplate jdbc, AgentEntry agent )
    {
        Object params[] =
        {
            new Date(),
            new Boolean( !agent.isShutdown() ),
            new Integer( agent.getHeartbeatInterval() ),
            new Integer( agent.getAgentId() )
        };
        return jdbc.executeUpdate( HBUWI_SQL, params );  
    }

    public int heartbeatMonitorUpdate( final AgentEntry agent )
    {
        return execute( new DatabaseAction<Integer>() 
                        {
            public Integer execute( JDBCTemplate jdbc )
            {
                return heartbeatMonitorUpdate( jdbc, agent );
            }
                        } ).intValue();
    }
    
    /**
     * Works like the update above but leaves the stored interval untouched. The parameter order is
     * time, active, agent id.
     */
    private Integer heartbeatMonitorUpdate( JDBCTemplate jdbc, AgentEntry agent )
    {
        Object params[] =
        {
            new Date(),
            new Boolean( !agent.isShutdown() ),
            new Integer( agent.getAgentId() )
        };
        return new Integer( jdbc.executeUpdate( HBU_SQL, params ) );  
    }

    public MissedHeartbeats[] getMissedHeartbeats()
    {
        return execute( new DatabaseAction<MissedHeartbeats[]>() 
                        {
            public MissedHeartbeats[] execute( JDBCTemplate jdbc )
            {
                return getMissedHeartBeats( jdbc );
            }
                        } );
    }
    /**
     * The mapper is used only for its side effect. It returns null for each row, so the list from
     * executeQuery is ignored and late agents are gathered in checkUs.
     */
    private MissedHeartbeats[] getMissedHeartBeats( JDBCTemplate jdbc )
    {
        final List<MissedHeartbeats> checkUs = new ArrayList<MissedHeartbeats>();
        // The time is captured once so that every row is measured against the same instant.
        final long now = System.currentTimeMillis();
        
        RowToObjectMapper<MissedHeartbeats> missedHeartBeatMapper = 
            new RowToObjectMapper<MissedHeartbeats>()
            { 
                public MissedHeartbeats rowToObject( ResultSet rs ) throws SQLException
                {
                    int    agentID               = rs.getInt( 1 );
                    int    interval              = rs.getInt( 2 );
                    int    threshold             = rs.getInt( 3 );
                    long   timeBetweenHeartbeats = now - rs.getTimestamp( 4 ).getTime();
                    // In this query the fifth column is the notification id, unlike
                    // agentMonitorMapper, where it comes sixth after the active flag.
                    int    notificationID        = rs.getInt( 5 );
                    
                    // This is the threshold in milliseconds. Interval 10 and threshold 10 give
                    // 100000, so a row last stamped 150000 ms before now is reported and one
                    // stamped 90000 ms before is not.
                    long   thresholdTime = interval * threshold * 1000;
                    
                    if ( timeBetweenHeartbeats > thresholdTime )
                        checkUs.add( new MissedHeartbeats( agentID, notificationID, threshold ) );
                    
                    return null;
                }
            };
        
        jdbc.executeQuery( SELECT_ACTIVE, missedHeartBeatMapper );
        
        return checkUs.toArray( new MissedHeartbeats[ checkUs.size() ] );
    }

    /**
     * Instance initializers run right after super(rc), so each statement is fetched once per
     * object, before any method can use it.
     */
    private final String UPDATE_MON_NOTE_ID_SQL = getSql( "update_mon_note_id_sql" );
    private final String UPDATE_MON_THRES_SQL   = getSql( "update_mon_thres_sql" );
    private final String SET_MONITOR_PROPS_SQL  = getSql( "set_monitor_props_sql" );
    private final String LIST_AGENT_ENTRIES_SQL = getSql( "list_agent_entries_sql" );
    private final String SELECT_BY_AGENT        = getSql( "select_by_agent" );
    private final String SELECT_BY_SERVER       = getSql( "select_by_server" );
    private final String HBI_SQL                = getSql( "hbi_sql" );
    private final String HBUWI_SQL              = getSql( "hbuwi_sql" );
    private final String HBU_SQL                = getSql( "hbu_sql" );
    private final String SELECT_ACTIVE          = getSql( "select_active" );
    
    /**
     * These defaults are used by heartbeatMonitorInsert. The interval is in seconds, and the
     * threshold is the number of intervals that may pass before a heartbeat counts as missed.
     */
    static final int AGENT_HEARTBEAT_INTERVAL = 10; // seconds
    static final int AGENT_HEARTBEAT_THRESHOLD = 10;
    static final int AGENT_NOTIFICATION_ID = 1;
    
    /**
     * Maps a full monitoring row with columns in the order agent id, interval, threshold, last
     * heartbeat, active flag, notification id. The inherited rc is passed into each entry.
     */
    private final RowToObjectMapper<AgentMonitorEntry> agentMonitorMapper =
                                                        new RowToObjectMapper<AgentMonitorEntry>()
                                                        {
        public AgentMonitorEntry rowToObject( ResultSet rs ) throws SQLException
        {
            int agentID             = rs.getInt( 1 );
            int interval            = rs.getInt( 2 );
            int threshold           = rs.getInt( 3 );
            // The SQL timestamp is copied into a plain Date holding the same milliseconds.
            Date lastHeartbeat      = new Date( rs.getTimestamp( 4 ).getTime() );
            boolean isActive        = rs.getBoolean( 5 );
            int notificationID      = rs.getInt( 6 );
            
            return new AgentMonitorEntry( rc, agentID, interval, threshold, lastHeartbeat, isActive, notificationID );
        }
                                                        };

}
