/*
 * Server-side record of one monitoring agent that handles its heartbeats. acceptHeartbeat
 * refreshes the agent's identity, session, shutdown flag and timestamp. It then sorts the task
 * results the agent reported by command and hands each to inventory, OS info, known-item,
 * network-card or data-collection processing. It records the heartbeat in the agent monitor table
 * and answers with the tasks queued for the agent. Persistence goes through rc.dbOps(). Recurring
 * tasks are created only when none exists for the command. The cached network-card set and item
 * registration are guarded by this entry's monitor lock.
 */
package com.mysql.merlin.server.agent.dao;

import com.mysql.merlin.constants.Merlin;
import com.mysql.merlin.server.ResourceContainer;
import com.mysql.merlin.server.agent.AgentHeartbeatRequest;
import com.mysql.merlin.server.agent.AgentHeartbeatResponse;
import com.mysql.merlin.server.agent.AgentMonitoringException;
import com.mysql.merlin.server.agent.AgentTaskRequest;
import com.mysql.merlin.server.agent.AgentTaskResponse;
import com.mysql.merlin.server.agent.AgentTasksResponse;
import com.mysql.merlin.server.agent.ExceptionsWrapper;
import com.mysql.merlin.server.agent.Inventory;
import com.mysql.merlin.server.agent.Session;
import com.mysql.merlin.server.collect.DCAgentDataXMLWrapper;
import com.mysql.merlin.server.collect.DCAgentDatumXMLWrapper;
import com.mysql.merlin.server.collect.DataCollectionException;
import com.mysql.merlin.server.collect.Target;
import com.mysql.merlin.server.collect.dao.DC;
import com.mysql.merlin.server.collect.dao.Datum;
import com.mysql.merlin.server.collect.dao.Item;
import com.mysql.merlin.server.collect.dao.Items;
import com.mysql.merlin.server.db.VoidDatabaseAction;
import com.mysql.merlin.server.group.dao.GroupNameEntry;
import com.mysql.merlin.server.inventory.DatabasesXMLWrapper;
import com.mysql.merlin.server.inventory.InventoryException;
import com.mysql.merlin.server.inventory.OperatingSystemXMLWrapper;
import com.mysql.merlin.server.inventory.ServerInventoryXMLWrapper;
import com.mysql.merlin.server.inventory.dao.OSInfoEntry;
import com.mysql.merlin.server.inventory.dao.ServerEntry;
import com.mysql.merlin.server.inventory.ui.ServerMetaInfo;
import com.mysql.merlin.server.log.LogLevel;
import com.mysql.merlin.server.topology.NetworkCard;
import com.mysql.util.DateUtil;
import com.mysql.util.Equals;
import com.mysql.util.Interval;
import com.mysql.util.SerializedXML;
import com.mysql.util.Version;
import com.mysql.util.jdbctemplate.DatabaseAction;
import com.mysql.util.jdbctemplate.JDBCTemplate;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.UUID;

public class AgentEntry {

    /**
     * The namespace, class name and attribute below identify the data-collection item through
     * which the server records whether the agent is reachable; the attribute resolves to
     * "agent.reachable".
     */
    public final static String AGENT_REACHABLE_NAMESPACE = "mysql";
    public final static String AGENT_REACHABLE_CLASSNAME = "server";
    public final static String AGENT_DC_PREFIX = "agent.";

    public final static String AGENT_REACHABLE_ATTRIB_NAME = AGENT_DC_PREFIX + "reachable";

    // references
    private ResourceContainer rc;
    
    // who
    private int agentId;
    private String hostname;
    private UUID uuid;
    private String version;

    // when
    private String utc;
    /**
     * Parsed form of utc. It is kept in step by setTimestamp and, while null, is filled lazily by
     * getTimestamp.
     */
    private Date utcDate;
    
    // how
    private Session session;
    /**
     * A value of -1 means the agent has not reported an interval; heartbeatReceived treats any
     * value <= 0 that way.
     */
    private int heartbeatInterval = -1;
    private boolean shutdown;
    
    /**
     * Set only by setVersion. The constructors leave it null, so getVer returns null until
     * setVersion runs.
     */
    private Version ver;
    
    /**
     * Cache of this agent's network cards. An empty set means "not loaded", so listNicsInner
     * queries the database again on every call while it stays empty.
     */
    private Set<NetworkCard> nics;

    /**
     * When null, getRemoteAddress falls back to the hostname.
     */
    private transient String remoteAddress;

    public AgentEntry( ResourceContainer rc, int agentId, String hostname, UUID uuid, String version ) {
        this.rc = rc;
        this.agentId = agentId;
        this.hostname = hostname;
        this.uuid = uuid;
        this.version = version;
        remoteAddress = null;
        nics = new HashSet<NetworkCard>();
    }
    
    /**
     * Builds an entry with no resource container, an empty hostname and version, and a null UUID.
     * It carries only the id, interval and shutdown flag, so only the plain getters work on it;
     * anything reaching rc.dbOps() needs the first constructor.
     */
    public AgentEntry(int agentId, int interval, boolean shutdown ) {
        this( null, agentId, "", null, "" );
        this.heartbeatInterval = interval;
        this.shutdown = shutdown;
    }
    
    /**
     * Two entries are equal when agentId, UUID and version match exactly and the hostname matches
     * ignoring case. hashCode uses agentId alone, which stays consistent because equal entries
     * always share agentId.
     */
    private final transient Equals equals = new Equals(this) {
        protected boolean eval(Object obj) {
            AgentEntry other = (AgentEntry) obj;
            return agentId == other.getAgentId() && hostname.equalsIgnoreCase(other.getHostname())
                    && uuid.equals(other.getUUID()) && version.equals(other.getVersion());
        }
    };

    public boolean equals(Object object) {
        return equals.eq(object);
    }
    
    public List <NetworkCard> listNics() {
        // Wraps the lazy load in a database action so the card list query and each card's init run
        // inside that action.
        return rc.dbOps().execute(new DatabaseAction<List<NetworkCard>>() {
            public List<NetworkCard> execute(JDBCTemplate jdbc) {
                return listNicsInner(jdbc);
            }
        });
    }    
    
    /**
     * Synchronized so two callers cannot both see an empty cache and load the cards twice. On the
     * first load each card is initialised with the agent's server, which may be null. The result
     * is a read-only snapshot copy in HashSet order, so later additions by addNIC do not show
     * through it.
     */
    synchronized private List<NetworkCard> listNicsInner(JDBCTemplate jdbc) {
        if (nics.size() == 0) {
            
            List<NetworkCard> list = rc.dbOps().getNetworkCardList( agentId );  
            nics.addAll( list );
            ServerEntry server = getServerRaw();
            for( NetworkCard nic : nics ) {
                nic.init( server );
            }
        }
        
        return Collections.unmodifiableList( new ArrayList<NetworkCard>(nics) );
    }

    public int hashCode() {
        return agentId;
    }
    
    public UUID getUUID() {
        return uuid;
    }
    
    public String getHostname() {
        return hostname;
    }
    
    protected void setHostname(String hostname) {
        this.hostname = hostname;
    }

    public String getVersion() {
        return version;
    }
    
    /**
     * Re-parses ver on each change so getVer matches the version string.
     */
    protected void setVersion(String version) {
        this.version = version;
        ver = new Version( this.version );
    }

    public int getAgentId() {
        return agentId;
    }
    
    public String toString() {
        return agentId + " " + hostname + " " + uuid + " " + version;
    }

    /**
     * The usual scheduling pattern: find tasks for the command and create one only if none exist,
     * otherwise return the first found. For example, a second call with a different frequency
     * returns the existing task unchanged.
     */
    private TaskEntry scheduleListKnownDataItems( Interval frequency ) {
        List<TaskEntry> taskList = findAgentTask( "list_known_data_items" );
        if ( taskList.size() == 0 ) {
            return scheduleAgentTask( "list_known_data_items", frequency, null );
        }
        return taskList.get( 0 );
    }
    
    /**
     * collect_data can have many tasks, one per target. An existing task is reused only when its
     * agent id, command and target all match; otherwise a new task is created with the given
     * frequency and target.
     */
    public TaskEntry scheduleCollectData( Interval frequency, Target target ) {
        List<TaskEntry> taskList = findAgentTask( "collect_data" );
        for ( Iterator<TaskEntry> itr = taskList.iterator(); itr.hasNext(); ) {
            TaskEntry task = itr.next();
            if ( task.getAgentId() == getAgentId() && task.getCommand().equals("collect_data") &&
                 task.getTarget().equals(target) ) {
                 return task;
            }
        }
        return scheduleAgentTask( "collect_data", frequency, target );
    }
    
    public TaskEntry scheduleListInventory( Interval frequency ) {
        List<TaskEntry> taskList = findAgentTask( "list_inventory" );
        if ( taskList.size() == 0 ) {
            return scheduleAgentTask( "list_inventory", frequency, null );
        }
        return taskList.get( 0 );
    }
        
    public TaskEntry scheduleListOsInfos( Interval frequency ) {
        List<TaskEntry> taskList = findAgentTask( "list_osinfo" );
        if ( taskList.size() == 0 ) {
            return scheduleAgentTask( "list_osinfo", frequency, null );
        }
        return taskList.get( 0 );
    }
        
    /**
     * The target is used only on creation. If any list_instances task exists it is returned even
     * when its target differs from the argument.
     */
    public TaskEntry scheduleListInstances( Interval frequency, Target target ) {
        List<TaskEntry> taskList = findAgentTask( "list_instances" );
        if ( taskList.size() == 0 ) {
            return scheduleAgentTask( "list_instances", frequency, target );
        }
        return taskList.get( 0 );
    }
        
    private TaskEntry scheduleAgentTask( String command, Interval frequency, Target target ) {
        return rc.dbOps().createTask( this, command, frequency, target );
    }

    public List<TaskEntry> findAgentTask( String command ) {
        return rc.dbOps().findTasksForAgent(this, command);
    }
    
    /**
     * After the database resync, ensures each of the four recurring tasks exists. Inventory and OS
     * info use the inventory frequency. Known items and instances use Merlin.REPLICATION, and
     * instances also get a fixed "os"/"net" target.
     */
    private void resync() {
        rc.dbOps().resync( this );
        
        // The frequency comes from the system property inventory.frequency and defaults to
        // "12:00:00".
        Interval frequency = new Interval( System.getProperty("inventory.frequency", "12:00:00") );
        List<TaskEntry> taskList = this.findAgentTask( "list_inventory" );
        if ( taskList.size() == 0 ) {
            this.scheduleListInventory( frequency );
        }
        taskList = this.findAgentTask( "list_osinfo" );
        if ( taskList.size() == 0 ) {
            this.scheduleListOsInfos( frequency );
        }
        
        taskList = findAgentTask( "list_known_data_items" );
        if ( taskList.size() == 0 ) {
            this.scheduleListKnownDataItems( Merlin.REPLICATION );
        }

        taskList = findAgentTask( "list_instances" );
        if ( taskList.size() == 0 ) {
            Target target = new Target( "os", null, "net" , "" , "" );
            this.scheduleListInstances( Merlin.REPLICATION, target );
        }
        
    }
    
    /**
     * Whatever this returns is sent to the agent by checkForTasks.
     */
    private List<TaskEntry> getAndClearTasks() {
        return rc.dbOps().getAndClearTasksForAgent(this);
    }
    
    /**
     * The agent row and server name are written only when the hostname or version differs.
     * Session, shutdown flag and timestamp are replaced on every call. newUtc must parse to a
     * date, or setTimestamp throws IllegalArgumentException.
     */
    public void updateFromHeartBeat(Session newSession, String newHostname, String newVersion, String newUtc, boolean newShutdown ) {

        if ( !getHostname().equals(newHostname) || !getVersion().equals(newVersion) ) {
            
            rc.dbOps().updateAgent( newHostname, uuid, newVersion );
        
            // agent reported a new name or version: update the server name as well
            ServerEntry server = getServerRaw();
            if ( server != null ) {
                // Only the name changes; the server keeps its existing port.
                server.updateServerName( newHostname, server.getPort() );
            }
        }
        this.session = newSession;
        this.shutdown = newShutdown;
        setTimestamp( DateUtil.toDate(newUtc) );
    }
    
    
    void setHeartbeatInterval(int heartbeatInterval) {
        this.heartbeatInterval = heartbeatInterval;
    }

    /**
     * Nulling the session after release makes a second call a no-op.
     */
    public void releaseSession() {
        if (getSession() != null) {
            getSession().release();
            session = null;
        }
    }

    public Session getSession() {
        return session;
    }

    public int getHeartbeatInterval() {
        return heartbeatInterval;
    }

    public boolean isShutdown() {
        return shutdown;
    }
    
    /**
     * If no heartbeat time has been set, uses the monitor's last heartbeat, or the current time
     * when no monitor row exists. The value is cached, so later calls return the same date until
     * setTimestamp replaces it.
     */
    public Date getTimestamp() {
        if (utcDate == null) {
            AgentMonitorEntry monitor = getAgentMonitorRaw();
            if (monitor == null) {
                utcDate = new Date();
            } else { 
                utcDate = monitor.getLastHeartbeatTimestamp();
            }
        }
        return utcDate;
    }
    
    /**
     * Keeps the string and Date forms of the timestamp in step; null is rejected rather than
     * clearing them.
     */
    public void setTimestamp( Date date ) {
        if( date == null ) {
            throw new IllegalArgumentException( "date == null" );
        }
           
        this.utc = DateUtil.toString( date );
        this.utcDate = date;
    }
    
    public String getTimestampString() {
        return utc;
    }

    public Version getVer() {
        return ver;
    }

    /**
     * Logs each agent error prefixed with hostname and UUID. Errors starting with "attrib is
     * unknown" are logged at INFO, all others at ERROR. Returns the number of errors, e.g. 2 for
     * two messages, so 0 means clean.
     */
    private int logAgentErrors( String [] errors ) {

        if( errors == null || errors.length == 0 ) {
            // no errors passed from agent
            return 0;
        }
        
        // create Agent identifier for log
        String agentPrefix = null;
        agentPrefix = getHostname() + " (" + getUUID() + ")";
        
        for ( int i = 0 ; i < errors.length; i++ ) {
            LogLevel logLevel = LogLevel.ERROR;   // default level is ERROR for agent errors
            
            // downgrade attrib is unknown in log level 
            if( errors[i].startsWith("attrib is unknown") ) {
                logLevel = LogLevel.INFO;
            }
            
             rc.log("AgentTasks", logLevel, (agentPrefix + ": " + errors[i]));
        }
        
        return errors.length;
    }
    
    /**
     * True when there is no wrapper or it holds no errors. As a side effect, any errors found are
     * logged.
     */
    private boolean noErrors(ExceptionsWrapper exceptions ) {

        return exceptions == null || logAgentErrors( exceptions.getErrors() ) == 0;
    }
    
    /**
     * Turns each pending task into a response entry. If a task has a target or frequency, they are
     * packed into "<data><datum>...</datum></data>", target first; e.g. frequency only gives
     * "<data><datum><frequency>F</frequency></datum></data>". Tasks with neither get null data.
     * getSession() must be non-null here, which acceptHeartbeat ensures by setting the session
     * first.
     */
    private AgentHeartbeatResponse checkForTasks() {
        List<TaskEntry> taskList = getAndClearTasks();

        ArrayList<AgentTaskResponse> agentTasks = new ArrayList<AgentTaskResponse>();
        for( TaskEntry entry : taskList ) {

            // assigning data for task
            DCAgentDataXMLWrapper data = null;
            Interval frequency = entry.getFrequency();
            Target target = entry.getTarget();
            if( frequency != null || target != null ) {

                String args = "<data><datum>"; 
                if( target != null ) {
                    args += "<target>" + SerializedXML.toXML(rc.str(), target) + "</target>";
                }
                if( frequency != null ) {
                    args += "<frequency>" + frequency + "</frequency>";
                }
                args += "</datum></data>";
                data = DCAgentDataXMLWrapper.fromXml( args );
            }

            agentTasks.add( new AgentTaskResponse( entry.getTaskId(), entry.getCommand(), DateUtil.toDate(entry.getUTC()), data ) );
        }
        AgentTaskResponse [] agentTaskResponses = 
            agentTasks.toArray(new AgentTaskResponse[agentTasks.size()]);
        
        return new AgentHeartbeatResponse(getSession().toString(), new AgentTasksResponse( agentTaskResponses ) );
    }

    /**
     * The reachability value is stored only when the agent's server has a collection schedule for
     * the agent.reachable item with instance "local"; otherwise it is dropped.
     */
    public void agentReachableDc(String value, Date timestamp) {

        ServerEntry se = getServerRaw();
        
        if( isAgentReachableDcScheduled(se) ) {
            List<Task> tasks = createDataCollectionTask(value, se, timestamp );
            collectData( tasks );
        }
    }
        
    /**
     * Packs the value as a single collect_data task with id -1, so it goes through the same
     * collectData path as data sent by the agent.
     */
    private List<Task> createDataCollectionTask(String value, ServerEntry se, Date date) {

        Target target = new Target( se.getServerName(), agentReachable(), "local" );
        DCAgentDatumXMLWrapper [] datums = { new DCAgentDatumXMLWrapper( target, value, null, DateUtil.toString(date) )};
        DCAgentDataXMLWrapper dcad = new DCAgentDataXMLWrapper( datums );
        Task task = new Task(this, -1, "collect_data", date, dcad);

        List<Task> tasks = new ArrayList<Task>();
        tasks.add( task );
        
        return tasks;
    }
    
    private Item agentReachable() {
        return rc.dbOps().getDataCollectItem( AGENT_REACHABLE_NAMESPACE, AGENT_REACHABLE_CLASSNAME, AGENT_REACHABLE_ATTRIB_NAME );
    }
        
    /**
     * A schedule id of -1 means not scheduled; a missing server also yields false.
     */
    private boolean isAgentReachableDcScheduled(ServerEntry se ) {
        return (se != null) && (-1 != rc.dbOps().getCollectionScheduleId( se, agentReachable(), "local" ) );
    }

    private int heartbeatMonitorInsert() {

        return rc.dbOps().heartbeatMonitorInsert(this);
    }
    
    private int heartbeatMonitorUpdateWithInterval() {
        
        return rc.dbOps().heartbeatMonitorUpdateWithInterval(this);
    }
    
    private int heartbeatMonitorUpdate() {
        
        return rc.dbOps().heartbeatMonitorUpdate(this);
    }
        
    /**
     * Upserts the monitor row: it updates (with the interval when one is known) and inserts only
     * when no row was affected. Then it records "shutdown" or "true" as the reachable value at the
     * heartbeat time. Runtime failures propagate unless data collection is tolerant, in which case
     * they are only logged.
     */
    private void heartbeatReceived() {

        try {
            int recAffected = 0;
            
            // update agent_monitor
            if ( getHeartbeatInterval() <= 0 ) {
                recAffected = heartbeatMonitorUpdate();
            } else {
                // agent reported its heartbeat interval, store it along with the heartbeat
                recAffected = heartbeatMonitorUpdateWithInterval();
            }
            if( recAffected == 0 ) {
                heartbeatMonitorInsert();
            }
            
            // create data collection record for other monitors and alerts 
            String state;
            if( isShutdown() ) {
                state = "shutdown";
            } else {
                state = Boolean.toString( true );
            }
            agentReachableDc( state, getTimestamp() );
        } catch (RuntimeException e) {
            if (!rc.tolerantDataCollection()) {
              throw e;
            }
            rc.log("AgentMonitoring", e );
        }
    }
    
    /**
     * Order matters: the session and timestamp must be updated before processing, because
     * checkForTasks needs the session and data without a time falls back to the timestamp. Task
     * results are processed only when the heartbeat itself carries no errors, but the heartbeat is
     * recorded and pending tasks are returned either way.
     */
    public AgentHeartbeatResponse acceptHeartbeat(Session newSession, AgentHeartbeatRequest ahr ) {

        // update agent with new things
        updateFromHeartBeat( newSession, ahr.getHostname(), ahr.getVersion(), ahr.getAgentUtc(), ahr.isShutdown() );
        
        ExceptionsWrapper exceptions = ahr.getExceptions();
        if( noErrors( exceptions ) ) {
            // all fine, no exceptions from agent, handling normal flow
            processRequest( ahr.getTasks() );
        }
        heartbeatReceived();

        return checkForTasks();
    }
    
    /**
     * Insert failures are logged and swallowed, so OS info errors never abort the heartbeat.
     */
    public void listOsInfo( OSInfoEntry osInfoEntry ) {
        
        try {
            rc.dbOps().insertOSInfo( this, osInfoEntry );
        } catch (RuntimeException e) {
            rc.log("AgentTasks", e);
        }
    }    
    
    /**
     * Like getServerRaw, but throws a localized InventoryException when no server is linked to
     * this agent.
     */
    public ServerEntry getServer() {
        ServerEntry server = getServerRaw();
        if (server == null) {
            throw new InventoryException(rc.nls().getString("ServerDoesNotExist", getHostname()));
        }
        return server;
    }
        
    private ServerEntry getServerRaw() {
        return rc.dbOps().getServerByAgent(getAgentId());
    }
    
    public ServerMetaInfo getMetaInfo() {

        ServerEntry serverEntry = getServer();
        OSInfoEntry osinfo = rc.dbOps().getOSInfo( this );

        return new ServerMetaInfo( serverEntry, osinfo );
    }

    /**
     * Refuses a hostname/port pair already owned by a different agent. A new server is
     * initialised, added to the default group, and given graphs, manager authorization and a heat
     * chart. An existing server is renamed only when hostname or port differ, and its version
     * updated only when it changed.
     */
    public ServerEntry createOrUpdateServer( String serverVer, String serverHostname, int port ) {

        ServerEntry foundServer = rc.dbOps().findServer( serverHostname, port );
        if( foundServer != null ) {
            AgentEntry existingAgent = rc.dbOps().getAgent( foundServer );
            if( existingAgent.getAgentId() != getAgentId() ) {
                throw new InventoryException(rc.nls().getString("ServerNameInUse", foundServer.getServerName(), existingAgent.getUUID() ) );
            }
        }
        
        ServerEntry server = getServerRaw();
        if( server == null ) {
            
            // does not exist, create new
            server = rc.dbOps().createServer( this, serverVer, serverHostname, port );
            server.init();
            
            GroupNameEntry defaultGroup = rc.dbOps().getDefaultGroup();
            rc.dbOps().createGroupMember( defaultGroup, server );
            server.autoScheduleGraphsIfNotPresent();
            server.authorizeManagers();
            server.scheduleHeatChart();
        } else {

            // exists, update hostname, port or version if they have changed
            if( !server.getHostName().equals(serverHostname) || server.getPort() != port ) {
                server.updateServerName( serverHostname, port );
            }
            if( !server.getVersion().equals( serverVer ) ) {
                server.updateVersion( serverVer );
            }
        }
                
        return server;
    }

    /**
     * Resolves each reported item against the database in place: known ones are replaced by the
     * stored copy, and missing ones are saved as a batch and then re-read so every element carries
     * a database id. Synchronized so two threads registering the same new items cannot both save
     * them. All items, plus agent.reachable, are then recorded as known for this agent. The
     * caller's array is modified.
     */
    private void processKnownItems( Item [] itemList ) {        
        try {
            
            List<Item> newItemList = new ArrayList<Item>();
            
            // serialize item registration across threads
            synchronized(this) {
                
                for( int i=0; i < itemList.length; i++) {                
                    Item item = itemList[i];

                    Item dbItem = rc.dbOps().getDataCollectItem( item.getNameSpace(), item.getClassName(), item.getAttribName() );  
                    if( dbItem != null ) {
                        // item exists, set id to the existing one
                        itemList[i] = dbItem;
                    } else {
                        // item does not yet exists, we'll have to create them
                        newItemList.add( item );
                    }
                }
                Item [] newItems = newItemList.toArray(new Item[newItemList.size()]);
                rc.dbOps().save( newItems );
                // the new items get their ids from the database
                for( int i=0; i < itemList.length; i++) {
                    // Elements still holding the original objects gathered above are the newly
                    // saved ones and need re-reading to pick up their ids.
                    if( newItemList.contains( itemList[i] ) ) {
                        itemList[i] = rc.dbOps().getDataCollectItem( itemList[i].getNameSpace(), itemList[i].getClassName(), itemList[i].getAttribName() );
                    }
                }

                // save known items for agent. Known items are known about by this agent, 
                // i.e. available data collection items for this agent
                rc.dbOps().addKnownDataItems( itemList, this );
                
                // add handling of agent.reachable
                Item agentReachable = rc.dbOps().getDataCollectItem( AGENT_REACHABLE_NAMESPACE, AGENT_REACHABLE_CLASSNAME, AGENT_REACHABLE_ATTRIB_NAME);  
                rc.dbOps().addKnownDataItems( new Item[]{ agentReachable }, this);
            }
        } catch (RuntimeException e) {
             if (!rc.tolerantDataCollection()) {
               throw e;
             }
             rc.log("AgentTasks", e );
        }
    }
    
    /**
     * The server lookup is captured before the action. The server's listKnownItemsUpdated callback
     * is registered via onCommit, so it runs only after the item changes have committed; it is
     * skipped when the agent has no server.
     */
    private void listKnownItems( Item [] items ) {
        
        // look up the server before starting the database action
      final ServerEntry server =  getServerRaw();
      
      VoidDatabaseAction action = new VoidDatabaseAction() {
            public void exec( JDBCTemplate jdbc ) {

                processKnownItems( items );  

                if ( server == null) {
                    return;
                }
                
                jdbc.onCommit( new Runnable() {
                    public void run() {
                        server.listKnownItemsUpdated(); 
                        } 
                });
            }};
        rc.dbOps().execute( action);
    }
    
    /**
     * First pass: each result can update the heartbeat interval and takes the first non-null
     * payload in the order items, data, OS, inventory, instances. Error-free results are grouped
     * by command; for single-slot commands the last one wins, and unknown commands are ignored.
     * Second pass runs in a fixed order. Each step logs its task at WARNING and rethrows, so a
     * failure stops all later steps.
     */
    private void processRequest( AgentTaskRequest[] tasks ) {
        List<Task> dataTasks = new ArrayList<Task>();
        List<Task> terminateTasks = new ArrayList<Task>();
        Task listInventoryTask = null;
        Task listOsInfoTask = null;
        Task listKnownItemsTask = null;
        Task resyncTask = null;
        Task listInstancesTask = null;
        
        
        for ( int i = 0; i < tasks.length; i++ ) {
            AgentTaskRequest taskReq = tasks[i];
            
            if( taskReq.getHeartbeatInterval() > 0 ) {
                setHeartbeatInterval( taskReq.getHeartbeatInterval() );
            }
            
            Object payload;
            if ( taskReq.getItems() != null ) {
                payload = taskReq.getItems();
            } else if ( taskReq.getDataCollection() != null ) {
                payload = taskReq.getDataCollection();
            } else if ( taskReq.getOperatingSystem() != null ) {
                payload = taskReq.getOperatingSystem();
            } else if ( taskReq.getInventory() != null) {
                payload = taskReq.getInventory();
            } else if ( taskReq.getInstances() != null) {
                payload = taskReq.getInstances();
            } else {
                payload = null;
            }
            // The payload cast throws ClassCastException if the chosen payload type is not
            // Serializable.
            Task task = new Task( this, taskReq.getTaskId(), taskReq.getCommand(), taskReq.getUtc(), (Serializable) payload);
            ExceptionsWrapper exceptions = taskReq.getExceptions();
            if( noErrors( exceptions ) ) {
                String command = task.getCommand();

                if (command.equals("collect_data")) {
                    dataTasks.add( task );
                } else if (command.equals("list_inventory")) {
                    listInventoryTask = task;
                } else if (command.equals("list_osinfo")) {
                    listOsInfoTask = task;
                } else if (command.equals("list_known_data_items")) {
                    listKnownItemsTask = task;
                } else if (command.equals("list_instances")) {
                    listInstancesTask = task;
                } else if (command.equals("resynchronize")) {
                    resyncTask = task;
                } else if (command.equals("terminate_task")) {
                    terminateTasks.add( task );
                }
            }
                
        }
        
        try {
            // A resync request ends processing here, so inventory, OS, item, instance, terminate
            // and data results in the same heartbeat are not handled.
            if (resyncTask != null) {        
                resync();
                return;
            }
        } catch (RuntimeException e) {
            rc.log("AgentTasks", LogLevel.WARNING, e + rc.str().newLine() + resyncTask );
            throw e;
        }

        
        try {
            if (listInventoryTask != null) {
                ServerInventoryXMLWrapper srv = (ServerInventoryXMLWrapper) listInventoryTask.getPayload();
                DatabasesXMLWrapper dbs = srv.getDatabases();
                String serverHostName = srv.getHostname();
                // The server record is named after the agent's own hostname; the hostname in the
                // inventory is read but then replaced.
                serverHostName = getHostname();
                // A non-numeric port makes parseInt throw NumberFormatException, which the handler
                // below logs and rethrows.
                ServerEntry server = createOrUpdateServer( srv.getVersion(), serverHostName, Integer.parseInt(srv.getPort()) );
                
                server.listInventory( dbs );
            }
        } catch (RuntimeException e) {
            String msg = e + rc.str().newLine() + listInventoryTask;
            rc.log("AgentTasks", LogLevel.WARNING, msg );
            throw e;
        }        

        try {
            if (listOsInfoTask != null) {
                OperatingSystemXMLWrapper os = (OperatingSystemXMLWrapper) listOsInfoTask.getPayload();
                OSInfoEntry osInfoEntry = new OSInfoEntry(os.getName().trim(), os.getVersion().trim(), os.getCpu().trim(), os.getMemory().trim(), os.getDisk().trim());
                listOsInfo( osInfoEntry );
            }
        } catch (RuntimeException e) {
            String msg = e + rc.str().newLine() + listOsInfoTask;
            rc.log("AgentTasks", LogLevel.WARNING, msg );
            throw e;
        }
        
        
        try {
            if (listKnownItemsTask != null) {
                Item [] items = ((Items)listKnownItemsTask.getPayload()).getItemList();
                listKnownItems( items );
            }
        } catch (RuntimeException e) {
            String msg = e + rc.str().newLine() + listKnownItemsTask;
            rc.log("AgentTasks", LogLevel.WARNING, msg );
            throw e;
        }
        
        try {
            if (listInstancesTask != null) {                
                Inventory inventory = (Inventory) listInstancesTask.getPayload();
                Inventory.Type [] types = inventory.getTypes();
                for( int i=0; i < types.length; i++) {
                    Inventory.Instances instances = types[i].getInstances();
                    String [] names = instances.getInstances();
                    for( int j=0; j < names.length; j++) {
                        // Each reported instance name becomes a card. updateNic stores it only if
                        // it is new and not the loopback.
                        NetworkCard nic = new NetworkCard( this, names[j]);
                        updateNic( nic );
                    }
                }
            }
        } catch (RuntimeException e) {
            String msg = e + rc.str().newLine() + listInstancesTask;
            rc.log("AgentTasks", LogLevel.WARNING, msg );
            throw e;
        }
        
        Task terminateTask = null;
        try {
            if (terminateTasks.size() > 0) {
                for ( Task task : terminateTasks ) {
                    // Holds the last task handled so the log message can name it if a later one
                    // fails.
                    terminateTask = postTerminateTask( task );
                }
            }
        } catch (RuntimeException e) {
            String msg = e + rc.str().newLine() + terminateTask;
            rc.log("AgentTasks", LogLevel.WARNING, msg );
            throw e;
        }

        // Data runs last, after inventory may have created the server that
        // processLastKnownCollectedValue requires through getServer.
        if (dataTasks.size() > 0 ) {
            collectData( dataTasks );
        }
    }

    /**
     * Returns its argument unchanged; no database work is done for terminate_task results.
     */
    private Task postTerminateTask( Task terminateTask ) {
        // does nothing
        return terminateTask;
    }
    
    public AgentMonitorEntry getAgentMonitorRaw() {
        return rc.dbOps().getAgentMonitor( getAgentId() );
    }
    
    /**
     * Like getAgentMonitorRaw, but throws AgentMonitoringException when no monitor row exists for
     * this agent id.
     */
    public AgentMonitorEntry getAgentMonitor() throws AgentMonitoringException {
        AgentMonitorEntry monitor = getAgentMonitorRaw();
        if( monitor == null )
            throw new AgentMonitoringException( rc.nls().getString("AgentDoesNotExist", ""+getAgentId()) );
         
        return monitor;
    }

    public AgentMonitorEntry setMonitorThreshold(int threshold) {

        // The monitor is fetched first so a missing monitor throws before anything is written.
        AgentMonitorEntry monitor = getAgentMonitor();    
        rc.dbOps().setMonitorThreshold( getAgentId(), threshold );
        return monitor;
    }
    
    public AgentMonitorEntry setMonitorNotificationId(int notificationId) {

        AgentMonitorEntry monitor = getAgentMonitor();    
        rc.dbOps().setMonitorNotificationId( getAgentId(), notificationId );
        return monitor;
    }
    
    /**
     * Each payload must be a DCAgentDataXMLWrapper. Error-free results become DC values. For
     * results with errors, every "attrib is unknown" message terminates that task, once per
     * matching message. Errors are checked through the task's own agent, which also logs them. All
     * values are stored in one putCollectedValues call, even when the list is empty.
     */
    public void collectData(List<Task> taskList) {

        List<DC> dcList = new ArrayList<DC>();
        Iterator<Task> itr = taskList.iterator();

        while (itr.hasNext()) {
            Task task = itr.next();

            DCAgentDataXMLWrapper dataWrapper = (DCAgentDataXMLWrapper) task.getPayload();
            if (task.getAgent().noErrors(dataWrapper.getExceptions())) {

                List<DC> dataList = processLastKnownCollectedValue( dataWrapper.getDatum() );
                dcList.addAll( dataList );
            } else {
                // find whether error is attrib is not known and as agent does not know it, terminate the collector...
                String [] errors = dataWrapper.getExceptions().getErrors();
                for( String error : errors ) {
                    if( error.startsWith("attrib is unknown") ) {
                        String msg = "Terminating unsupported data collecton: " + error;
                        rc.log("AgentTasks", LogLevel.WARNING, msg );
                        rc.dbOps().terminateAgentTask( task );
                    }
                }
            }
        }
        rc.dbOps().putCollectedValues(dcList.toArray(new DC[dcList.size()]) );
    }

    /**
     * getServer throws before the loop if the agent has no server. For each datum, the item is
     * resolved and its schedule id looked up by server and target instance. An id of -1 is logged
     * and the datum skipped. Otherwise the value is translated and stamped with the datum's own
     * time, or the heartbeat time when that is blank. Per-datum failures are logged and rethrown
     * unless collection is tolerant, in which case the rest continue.
     */
    private List<DC> processLastKnownCollectedValue( DCAgentDatumXMLWrapper[] agentXMLData ) {
        List<DC> dataList = new ArrayList<DC>();
        ServerEntry server = getServer();
        
        for (int i = 0; i < agentXMLData.length; i++) {
            DCAgentDatumXMLWrapper dataEntry = agentXMLData[i];
            try {
                Item item = getDataCollectItemChecked( dataEntry.getTarget() );
                int collectId = server.getCollectionScheduleId( item, dataEntry.getTarget().getInstance() );
                
                if( collectId == -1 ) {
                    // Fail to get valid datacollect id
                    String msg = "Invalid data collection received from agent. Target = " + SerializedXML.toXML(rc.str(), dataEntry.getTarget() );
                    rc.log("AgentTasks", LogLevel.ERROR, msg);
                } else {
                    Object value = Datum.translateValue( item, dataEntry.getValue() );
                    String timeString = dataEntry.getUtc();
                    Date date;
                    if ( timeString != null && timeString.trim().length() > 0 ) {
                        
                        // use the time reported with the value
                        date = DateUtil.toDateNotNull( timeString );
                    } else {
                        // use the heartbeat timestamp
                        date = getTimestamp();
                    }
                    DC dc = new DC(collectId, value, date, item.getAttribType());
                    dataList.add(dc);
                }
            } catch (RuntimeException e) {
              rc.log("AgentTasks", e);

              if (!rc.tolerantDataCollection()) {
                throw e;
              }
            }
        }
        return dataList;
    }
    
    /**
     * Converts a missing target or unknown item into an exception, so callers never receive null.
     */
    private Item getDataCollectItemChecked( Target tgt ) {
        if( tgt == null ) {
            throw new IllegalArgumentException( "Target = null" );
        }
        Item item = rc.dbOps().getDataCollectItem( tgt.getNamespace(), tgt.getClassname(), tgt.getAttribute() );
        if (item == null) {
            String msg = "getDataCollectItem for '" + tgt + "' == null";
            throw new DataCollectionException( msg );
        }
        return item;
    }

    /**
     * The debug check avoids building the message when the level is off. The store itself runs
     * inside a database action.
     */
    private void updateNic( final NetworkCard nic ) {
        
        if (rc.shouldLog("Replication", LogLevel.DEBUG)) {
            String msg = this + " updateNic " + nic;
            rc.log("Replication", LogLevel.DEBUG, msg );
        }
        
        rc.dbOps().execute( new VoidDatabaseAction() {
            public void exec(JDBCTemplate jdbc) {
                updateNic(jdbc, nic);
            }
        });
    }
    
    /**
     * Skips cards already in the cache or named "lo0". It does not add to nics itself; the cache
     * is extended by addNIC.
     */
    synchronized private void updateNic(JDBCTemplate jdbc, NetworkCard nic) {
        if( nics.contains( nic ) || nic.getName().equals("lo0") ) {
            // already known or loopback. We store only new ones
            return;
        }
        // add non-existing
        rc.dbOps().createNetworkCard( this, nic );
    }
    
    /**
     * Adds the card to the cache, initialises it with the agent's server (which may be null) and
     * logs the addition at INFO.
     */
    synchronized void addNIC(JDBCTemplate jdbc, NetworkCard nic ) {
        
        nics.add( nic );
        nic.init( getServerRaw() );
        String msg = hostname + " NIC added: " + nic;
        rc.log("Replication", LogLevel.INFO, msg );
    }

    /**
     * Reuses the current session, hostname and version, so only the shutdown flag changes; active
     * == false marks the agent as shut down. The timestamp goes through its string form, and
     * getTimestamp may fill it from the monitor or the current time first.
     */
    public void updateAgentShutdown( boolean active ) {
        updateFromHeartBeat(getSession(), getHostname(), getVersion(), DateUtil.toString(getTimestamp()), !active);
    }

    public Item getItem( String namespace, String source, String attrib ) {
        return rc.dbOps().getDataCollectItem( namespace, source, attrib );
    }

    public void setRemoteAddress(String remoteAddress) {
        this.remoteAddress = remoteAddress;
    }

    public String getRemoteAddress() {
        return remoteAddress != null ? remoteAddress : getHostname();
    }

}
