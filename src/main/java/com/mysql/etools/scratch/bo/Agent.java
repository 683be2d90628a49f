/*
 * Keeps the server-side state of one remote agent on top of an inventory object of type
 * mysql/agent, and turns each agent heartbeat into inventory updates and new work. acceptHeartbeat
 * first applies the tasks the agent reports back: known data items are imported as types, listed
 * instances are adopted as children with their supported attributes, and collected values are
 * saved as attribute values in a runnable posted to the manager. It then answers with either a
 * discovery request or the data-collection tasks queued since the last reply. Schedules made by
 * ensureDataCollection or a resync feed the collectDataTasks queue, which is guarded by its own
 * lock, and discovery mode is set by a resynchronize task and consumed by checkForTasks in the
 * same heartbeat.
 */
package com.mysql.etools.scratch.bo;

import com.mysql.etools.scratch.pom.Attribute;
import com.mysql.etools.scratch.pom.AttributeValue;
import com.mysql.etools.scratch.pom.DcSchedule;
import com.mysql.etools.scratch.pom.InventoryObject;
import com.mysql.etools.scratch.pom.Type;
import com.mysql.merlin.server.agent.AgentHeartbeatRequest;
import com.mysql.merlin.server.agent.AgentHeartbeatResponse;
import com.mysql.merlin.server.agent.AgentTaskRequest;
import com.mysql.merlin.server.agent.AgentTaskResponse;
import com.mysql.merlin.server.agent.AgentTasksResponse;
import com.mysql.merlin.server.agent.ExceptionsWrapper;
import com.mysql.merlin.server.agent.Inventory;
import com.mysql.merlin.server.collect.DCAgentDataXMLWrapper;
import com.mysql.merlin.server.collect.DCAgentDatumXMLWrapper;
import com.mysql.merlin.server.collect.Target;
import com.mysql.merlin.server.collect.dao.Item;
import com.mysql.util.Interval;

import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.UUID;

/**
 * A delegate for an agent state.
 */
public class Agent {

	/**
	 * Namespace and class name the wrapped inventory object's type must carry, checked ignoring
	 * case by assertAgentType; the namespace is also used to look up the server type.
	 */
	static String namespace = "mysql";
	static String cls = "agent";
	/**
	 * Attribute names on the agent's inventory object; reachable is marked supported at creation
	 * and is the one attribute never sent to the agent as a collection task.
	 */
	static String name = "name";
	static String host = "host";
	static String version = "version";
	static String reachable = "agent.reachable";
	
	static String userid = "userid";
	static String passwd = "passwd";
	
	private long sessionId;
	
	/**
	 * Parsed from the inventory object's name, so that name must be a UUID string or construction
	 * fails with IllegalArgumentException.
	 */
	private final UUID uuid;
	private Host system = null;
	private final InventoryObject invObj;

	/**
	 * Servers owned by this agent, filled from inventory children when loaded and from server
	 * instances listed during inventory processing.
	 */
	private final Cache<Server> servers = new Cache<Server>();
	
	private final Manager manager;
	
	/**
	 * Collection tasks waiting to go out on the next heartbeat reply; every access in this class
	 * locks the list itself.
	 */
	private final List<DCAgentDataXMLWrapper> collectDataTasks = new LinkedList<DCAgentDataXMLWrapper>();
	/**
	 * Next task ID for collect_data replies; it only grows, by one per task sent.
	 */
	private int tskId = 1;
	/**
	 * Set by a resynchronize task; checkForTasks clears it and sends a discovery request instead
	 * of the queued tasks.
	 */
	private boolean doingDiscovery =false;
	
	/**
	 * Creates a new Agent and records its name.
	 * 
	 * @param manager
	 * @param dcTime - session initiation time.
	 * @param invObj - inventory object that represents this agent; its name is the agent uuid.
	 * @param agentName
	 */
	Agent( Manager manager, Date dcTime, InventoryObject invObj, String agentName) {
		super();
		
		this.manager = manager;
		
		this.uuid = UUID.fromString( invObj.getName());
		
		this.invObj = invObj;

		// Records the reported agent name stamped with the session start time and marks
		// reachability as supported; both writes happen before the type check below.
		this.invObj.saveAttribute( name, dcTime, agentName);
		this.invObj.setSupported( reachable);
		
		assertAgentType();
		
		this.remoteAddress = null;
	}
	
	/**
	 * Creates a new Agent to represent an existing Agent, loading its servers
	 * from the inventory.
	 * 
	 * @param manager
	 * @param invObj
	 */
	Agent( Manager manager, InventoryObject invObj) {
		super();
		
		this.manager = manager;
		this.invObj = invObj;
		this.uuid = UUID.fromString( invObj.getName());
		
		assertAgentType();
		
		// Unlike the first constructor, this one writes no attributes and instead loads the server
		// list from existing inventory children.
		populateServerList();
		
		this.remoteAddress = null;
	}

	InventoryObject getInstance() {
		return invObj;
	}
	
	private void populateServerList() {
		// Only children of type mysql/server become Server objects, each wrapped and put into the
		// cache while holding the cache's lock.
		Type serverType = manager.persistence().getType( namespace, "server");
		Collection<InventoryObject> children = invObj.getChildren( serverType);
		synchronized (servers) {

			Server server;
			for (InventoryObject child : children) {
				server = new Server( this, child, manager);
				servers.put( server);
			}
		}
	}
	
	private void assertAgentType() {
		Type type = invObj.getType();
		// Rejects any inventory object whose type is not mysql/agent, ignoring case.
		if (!( type.getNamespace().equalsIgnoreCase( namespace) 
				&& type.getName().equalsIgnoreCase( cls))){
			throw new RuntimeException( "InventoryObject/Type mismatch");
		}
	}

	public Host getSystem() {
		return this.system;
	}
	
	public String getName() {
		return invObj.getStringAttribute( name);
	}
	
	/**
	 * Sets the name for this inventory object
	 * 
	 * This sets the dcTime = new Date();
	 * @param name
	 */
	public void setName( String name) {
		this.setName( new Date(), name);
	}

	void setName(Date dcTime, String name) {
		invObj.saveAttribute( Agent.name, dcTime, name);
	}

	public Collection<Server> getServers() {
		return servers.values();
	}

	public UUID getUuid() { return uuid; }
	
	public int getId() {
		return invObj.getId();
	}

	public String getVersion() {
		return invObj.getStringAttribute( version);
	}
	
	void setVersion( Date dcTime, String version) {
		invObj.saveAttribute( Agent.version, dcTime, version);
	}
	
	public long getSessionId() {
		return this.sessionId;
	}

	/**  Called for heartbeats.  Response is included if applicable */
	AgentHeartbeatResponse acceptHeartbeat( AgentHeartbeatRequest ahr) {
		
		// Reported task results are applied first, so a resynchronize request seen here already
		// switches the reply built below to discovery.
		this.processTasks( ahr.getTasks() );
		
		AgentHeartbeatResponse ahResp = new AgentHeartbeatResponse( this);
		AgentTasksResponse tasks = checkForTasks();
		ahResp.setTasks( tasks);
		return ahResp;
	}

	private void processTasks(AgentTaskRequest[] tasks) {
		
		AgentTaskRequest inventoryTask = null;
		AgentTaskRequest knownItemsTask = null;
		boolean resync = false;
		String command;
		List<AgentTaskRequest> dcTasks = new LinkedList<AgentTaskRequest>(); 

		for (AgentTaskRequest request : tasks) { 
			command = request.getCommand();
			if (command.equals( "list_instances")) {
				inventoryTask = request;
			} else if (command.equals( "list_known_data_items")) {
				knownItemsTask = request;
			} else if (command.equals( "collect_data")) {
				/* no processing currently required */
				dcTasks.add( request);
			} else if ( command.equals( "resynchronize")) {
				resync = true;
			} else {
				if (Boolean.getBoolean( "TODO")) {
					System.out.println( "TODO: unhandled agent task - "+ command);
				}
			}
		}
		
		// A resynchronize request drops every other task in the same batch, including collected
		// data.
		if (resync) {
			// the next response asks the agent for discovery instead
			this.doingDiscovery = true;
			return;
		}
		
		Item[] items = null;
		// Known items are imported before instances are processed because processInventoryTask
		// needs them to mark supported attributes.
		if (knownItemsTask != null) {
			items = knownItemsTask.getItems().getItemList();
			manager.importTypes( Arrays.asList( items), false);
		}
		processInventoryTask( inventoryTask, items);
		processDataCollectionTasks( dcTasks);
	}
	
	private void resyncDataCollections() {
		
		Collection<InventoryObject> children = this.invObj.getChildren();
		Collection<DcSchedule> collections;
		
		for (InventoryObject child : children) {
			collections = child.getCollections();
			for (DcSchedule schedule : collections) {
				scheduleDataCollection( schedule);
			}
		}
	}

	private void processDataCollectionTasks(final List<AgentTaskRequest> dcTasks) {
		
		// Saving is not done here but in a Runnable handed to the manager through
		// postDataCollections; a task is skipped when the agent reported any error for it.
		if (dcTasks.isEmpty()) {
			return;
		}
		Runnable dcs = new Runnable() {
			public void run() {
				for (AgentTaskRequest request : dcTasks) {
					if (noErrors( request.getExceptions())) {
						processDataCollectionTask( request);
					}
				}
			}
		};
		manager.postDataCollections( dcs);
	}
	
	private void processDataCollectionTask( AgentTaskRequest request) {
		DCAgentDataXMLWrapper data = request.getDataCollection();
		
		// Errors can be reported both on the task and on its data, and either one skips the whole
		// task; every datum is stamped with the task's UTC time.
		if (noErrors( data.getExceptions())) {
			for (DCAgentDatumXMLWrapper datum : data.getDatum()) {
				saveDatum( request.getUtc(), datum);
			}
		}
		
	}

	private void saveDatum(Date dcTime, DCAgentDatumXMLWrapper datum) {
		String stringValue = datum.getValue();
		Target target = datum.getTarget();
		String ns = target.getNamespace();
		String typename = target.getClassname();
		String attribute = target.getAttribute();
		String instance = target.getInstance();
		// The datum's target names namespace, class, instance and attribute; the instance is
		// resolved through its type and the string value is saved against that attribute.
		Type type = manager.persistence().getType( ns, typename);
		InventoryObject obj = type.getInstance( instance);
		Attribute attr = obj.getType().getAttribute( attribute);
		AttributeValue value = new AttributeValue( attr, dcTime, stringValue);
		obj.saveAttribute( value);
	}

	private void processInventoryTask(AgentTaskRequest request, Item[] items) {
		
		if (request == null)
			return;
		// A list_instances task is only processed when list_known_data_items came in the same
		// batch; otherwise this throws, and collected data in that batch is not processed either.
		if (items == null) {
			throw new RuntimeException( "known items are required for list_instances processing");
		}
		
		Inventory inventory = request.getInstances();
		
		// the os mem instance is always added alongside the reported inventory
		Inventory.Instances memInstances = new Inventory.Instances( "mem");
		Inventory.Type mem = new Inventory.Type( "os", "mem", memInstances);

		// The os/mem instance is processed before the reported types and gets the same
		// supported-attribute marking.
		processInventoryType( items, mem);
		
		for (Inventory.Type inventoryType : inventory.getTypes()) {
			processInventoryType( items, inventoryType);
		}
		
		// After inventory changes, host_id on os/host children and ip on os/net children are
		// ensured to be collected at the manager's interval.
		this.scheduleDefaultDataCollections();
	}

	private void scheduleDefaultDataCollections() {
		
		scheduleChildDataCollection( "os", "host", "host_id");
		scheduleChildDataCollection( "os", "net", "ip");
	}

	private void scheduleChildDataCollection(String ns, String type, String attr) {
		Type t = manager.persistence().getType( ns, type);

		// Only children that support the attribute get a schedule.
		Collection<InventoryObject> children = invObj.getChildren( t);
		
		Interval dcInterval;
		
		for (InventoryObject child : children) {
			if (child.isSupported( attr)) {
				dcInterval = manager.dataCollectionInterval();
				ensureDataCollection( child, attr, dcInterval);
			}
		}		
	}

	private void processInventoryType(Item[] items, Inventory.Type inventoryType) {
		String ns = inventoryType.getNamespace();
		String typeName = inventoryType.getClassname();
		
		Type type = manager.persistence().getType( ns, typeName);
		
		InventoryObject obj;
		Inventory.Instances instances = inventoryType.getInstances();
		// Each listed instance is resolved through its type, marked with the known items matching
		// its type, registered as a Server when its type is mysql/server, and adopted as a child
		// of this agent.
		for (String instance : instances.getInstances()) {
			obj = type.getInstance( instance);
			addKnownItemsToInstance(obj, items);
			if (isServerType( type)) {
				initServer( obj);
			}
			invObj.adopt(obj);
		}
	}

	private void addKnownItemsToInstance(InventoryObject obj, Item[] items) {
		
		String ns;
		String typeName;
		String attribName;
		
		for (Item item : items) {
			ns = item.getNameSpace();
			typeName = item.getClassName();
			attribName = item.getAttribName();
			// An item applies to an instance when its namespace and class are equivalent to the
			// instance's type as decided by isEquivalentType.
			if (obj.getType().isEquivalentType( ns, typeName)) {
				obj.setSupported( attribName);
			}
		}
	}

	private void initServer(InventoryObject obj) {
		Server server = manager.ensureServer( this, obj);
		servers.put( server);
	}

	static boolean isServerType( Type type) {
		String ns = type.getNamespace();
		String typeName = type.getName();
		return ns.equalsIgnoreCase( "mysql") 
			&& typeName.equalsIgnoreCase( "server");
	}
	
	DcSchedule ensureDataCollection(InventoryObject instance, String attr, Interval freq) {
		
		// The freq argument is replaced by the manager's interval, so schedules are always
		// compared and created at that interval.
		freq = manager.dataCollectionInterval();
		
		Attribute attribute = instance.getType().getAttribute( attr);
		
		Collection<DcSchedule> dcs = instance.getCollections();
		// An existing schedule with the same instance ID, attribute name ignoring case, and
		// interval is returned as is; only a new schedule is queued, so calling twice for host_id
		// queues one task.
		for (DcSchedule schedule : dcs) {
			if (isSameSchedule( schedule, instance, attribute, freq)) {
				return schedule;
			}
		}
		DcSchedule s = instance.createCollectionSchedule( attr, freq); 
		scheduleDataCollection(s);
		
		return s;
	}

	private boolean isSameSchedule(DcSchedule dcs, InventoryObject instance, Attribute attr, Interval freq) {
		return dcs.getInstance().getId() == instance.getId()
			&& dcs.getAttribute().getName().equalsIgnoreCase( attr.getName())
			&& dcs.getFrequency().equals( freq);
	}
	
	InventoryObject getChild( InventoryObject instance) {
		// Objects are matched with equals, and this agent's own inventory object counts as owned.
		if (instance.equals( invObj)) {
			return invObj;
		}
		Collection<InventoryObject> children = invObj.getChildren();
		for (InventoryObject object : children) {
			if (instance.equals( object)) {
				return object;
			}
		}
		throw new RuntimeException( "runtime error:  specified instance is not owned by this Agent");
	}

	
	private void scheduleDataCollection(DcSchedule dcs) {
		
		// Reachability schedules are never sent; any other schedule becomes one collect_data
		// entry.
		if (!needsTask( dcs)) {
			return;
		}
		
		Attribute attr = dcs.getAttribute();
		
		Type type = attr.getType();
		Interval freq = dcs.getFrequency();

		// The datum carries the target plus the interval as text, and the queued data object holds
		// just this one datum.
		Target target = new Target(type.getNamespace(), "local", type.getName(), dcs.getInstance().getName(), attr.getName());
		DCAgentDatumXMLWrapper datum = new DCAgentDatumXMLWrapper(target, null, freq.toString(), null);
		DCAgentDatumXMLWrapper[] datums = {datum};
		DCAgentDataXMLWrapper data = new DCAgentDataXMLWrapper( datums);

		synchronized (collectDataTasks) {
			collectDataTasks.add( data);
		}
	}

	// Checks attribute to exclude.  Shouldn't collect for reachability - pointless since we know we're currently reachable!
	private boolean needsTask(DcSchedule dcs) {
		return ! dcs.getAttribute().getName().equalsIgnoreCase( reachable);
	}
	
	private AgentTasksResponse checkForTasks() {
		
		// Resync walks every child's schedules and requeues them, then replies only with
		// list_instances as task 1 and list_known_data_items as task 2; the requeued tasks go out
		// on a later heartbeat.
		if (doingDiscovery) {
			this.resyncDataCollections();
			doingDiscovery = false;
			return newDiscoveryHeartbeatResponse();
		}
		
		DCAgentDataXMLWrapper[] dataTasks;
		// The queue is copied and cleared under one lock, so each queued task is sent once.
		synchronized (collectDataTasks) {
			dataTasks = collectDataTasks.toArray( new DCAgentDataXMLWrapper[ collectDataTasks.size()]);
			collectDataTasks.clear();
		}
		List<AgentTaskResponse> agentTasks = new LinkedList<AgentTaskResponse>();
		
		Date now = new Date();
		// Each task takes the next ID: with tskId at 1 and three queued tasks, IDs 1, 2 and 3 go
		// out and tskId becomes 4.
		for (DCAgentDataXMLWrapper task : dataTasks) {
			agentTasks.add( new AgentTaskResponse( tskId++, "collect_data", now, task));
		}
		
		AgentTaskResponse[] agentTaskResponses = agentTasks.toArray( new AgentTaskResponse[ agentTasks.size()]);
		return new AgentTasksResponse( agentTaskResponses);
	}

	private AgentTasksResponse newDiscoveryHeartbeatResponse() {
		Date now = new Date();
		AgentTasksResponse taskWrapper = new AgentTasksResponse();
		
		AgentTaskResponse listInstances = new AgentTaskResponse( 1, "list_instances", now);
		AgentTaskResponse listKnownItems = new AgentTaskResponse( 2, "list_known_data_items", now);
		
		AgentTaskResponse[] tasks = {listInstances, listKnownItems};
		taskWrapper.setTasks( tasks);
		
		return taskWrapper;
	}
	
    private boolean noErrors(ExceptionsWrapper exceptions) {
    	return exceptions == null || logAgentErrors( exceptions.getErrors()) == 0;
	}

	private int logAgentErrors(String[] errors) {
		
		if (errors == null || errors.length == 0) {
			return 0;
		}

		String prefix = getName() +" (" + getUuid() + ")";
		
		for (String error : errors) {
			if (Boolean.getBoolean( "TODO")) {
				System.err.println( prefix +" :  " + error);
			}
		}
		return errors.length;
	}

	/**
	 * Address the agent was seen from, as given by callers; null until setRemoteAddress runs.
	 */
	private transient String remoteAddress;
	
	void setRemoteAddress( String remoteAddress) {
		this.remoteAddress = remoteAddress;
	}
	
	public String getRemoteAddress() {
		return this.remoteAddress;
	}
	
}
