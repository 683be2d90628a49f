/*
 * Represents one monitored MySQL server and keeps its replication role, data collection schedules,
 * monitor schedules and schema inventory in step with the database reached through rc.dbOps(). The
 * constructor only stores values; init() must run afterwards to create slaveStatus, masterStatus
 * and license. Replication is worked out by matching each slave's configured master address
 * against every server's NIC addresses, and the server and its slaves are then moved between
 * replication groups. Most work that needs a JDBCTemplate is wrapped in a DatabaseAction and
 * handed to rc.dbOps().execute, and the synchronized overloads guard the lazily created status
 * fields.
 */
package com.mysql.merlin.server.inventory.dao;

import com.mysql.etools.exception.GroupDoesNotExistException;
import com.mysql.etools.exception.ServerIsActiveException;
import com.mysql.etools.scratch.bo.GraphTarget;
import com.mysql.merlin.server.ResourceContainer;
import com.mysql.merlin.server.agent.dao.AgentEntry;
import com.mysql.merlin.server.agent.dao.AgentMonitorEntry;
import com.mysql.merlin.server.agent.dao.TaskEntry;
import com.mysql.merlin.server.collect.DataCollectionException;
import com.mysql.merlin.server.collect.DataCollectionExistsException;
import com.mysql.merlin.server.collect.Target;
import com.mysql.merlin.server.collect.dao.DCScheduleEntry;
import com.mysql.merlin.server.collect.dao.Datum;
import com.mysql.merlin.server.collect.dao.Item;
import com.mysql.merlin.server.db.VoidDatabaseAction;
import com.mysql.merlin.server.graph.Design;
import com.mysql.merlin.server.graph.Variable;
import com.mysql.merlin.server.group.dao.GroupNameEntry;
import com.mysql.merlin.server.inventory.DatabaseXMLWrapper;
import com.mysql.merlin.server.inventory.DatabasesXMLWrapper;
import com.mysql.merlin.server.inventory.InventoryException;
import com.mysql.merlin.server.inventory.TableXMLWrapper;
import com.mysql.merlin.server.inventory.TablesXMLWrapper;
import com.mysql.merlin.server.inventory.ui.ServerStatusInfo;
import com.mysql.merlin.server.log.LogLevel;
import com.mysql.merlin.server.monitors.MonitorException;
import com.mysql.merlin.server.monitors.ScheduleAndWarnings;
import com.mysql.merlin.server.monitors.dao.History;
import com.mysql.merlin.server.monitors.dao.Monitor;
import com.mysql.merlin.server.monitors.dao.MonitorSupported;
import com.mysql.merlin.server.monitors.dao.Schedule;
import com.mysql.merlin.server.notification.EmailTarget;
import com.mysql.merlin.server.security.dao.UserEntry;
import com.mysql.merlin.server.topology.DataCollectionListener;
import com.mysql.merlin.server.topology.License;
import com.mysql.merlin.server.topology.MasterStatus;
import com.mysql.merlin.server.topology.NetworkCard;
import com.mysql.merlin.server.topology.SlaveStatus;
import com.mysql.util.Equals;
import com.mysql.util.Interval;
import com.mysql.util.ListToString;
import com.mysql.util.jdbctemplate.DatabaseAction;
import com.mysql.util.jdbctemplate.JDBCTemplate;
import com.mysql.util.jdbctemplate.SQLRuntimeException;

import java.io.Serializable;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.SortedSet;
import java.util.StringTokenizer;
import java.util.TreeSet;

/**
 * Equality and hashCode depend only on serverId. Sorting is by server name ignoring case, then by
 * serverId.
 */
public class ServerEntry implements Serializable, Comparable<ServerEntry>, GraphTarget {
	private static final long serialVersionUID = 1L;
	/**
	 * Java serialization leaves this null in a deserialized copy, and nearly every method goes
	 * through it.
	 */
	private transient ResourceContainer rc;
	private int serverId;
	private AgentEntry agent;
	private GroupNameEntry replicationGroup;
	private String serverName;
	private String version;
	private String hostName;
	private int port;
	private boolean blackout;
	/**
	 * slaveStatus, masterStatus and license are each created at most once, inside synchronized
	 * methods. Nothing in this class sets them back to null.
	 */
	private SlaveStatus slaveStatus;
	private MasterStatus masterStatus;
	private License license;

	/**
	 * Does not call init(), so slaveStatus, masterStatus and license stay null until init() runs.
	 * A non-null group is flagged as a replication group.
	 */
	public ServerEntry(ResourceContainer rc, int serverId, AgentEntry agent, String serverName, String version,
			String hostName, int port, boolean blackout, GroupNameEntry replicationGroup) {
		super();
		this.rc = rc;
		this.serverId = serverId;
		this.agent = agent;
		this.serverName = serverName;
		this.version = version;
		this.hostName = hostName;
		this.port = port;
		this.blackout = blackout;
		this.replicationGroup = replicationGroup;
		if (replicationGroup!=null) {
			replicationGroup.setReplication(true);
		}
	}

	/**
	 * Transient, so it is null after deserialization. equals() rebuilds it on demand.
	 */
	private transient Equals equals = newEquals();

	private Equals newEquals() {
		return new Equals(this) {
			@Override
			protected boolean eval(final Object obj) {
				ServerEntry other = (ServerEntry) obj;
				return serverId == other.getServerId();
			}
		};
	}

	/**
	 * sb is non-null only if debug logging was on at the start. The second log block therefore
	 * checks sb as well, in case the level changed during the checks.
	 */
	public void init() {
		StringBuilder sb = null;
		if (rc.shouldLog("Inventory", LogLevel.DEBUG)) {
			sb = new StringBuilder();
			sb.append(this).append( " init()");
			String msg = sb.toString();
			rc.log("Inventory", LogLevel.DEBUG, msg);
		}
		checkSlave();
		checkMaster();
		checkLicense();
		if (rc.shouldLog("Inventory", LogLevel.DEBUG) && sb != null) {
			sb.append(" completed. ReplicationGroup: ");
			sb.append(nullSafeGetName(replicationGroup));
			sb.append( " is a Master? ").append(isMaster());
			sb.append( " is a Slave? ").append(isSlave());
			String msg = sb.toString();
			rc.log("Inventory", LogLevel.DEBUG, msg);
		}
	}
	
	/**
	 * Synchronized to match checkLicense, which assigns license. Returns null before init() has
	 * created the license.
	 */
	public synchronized String getHostId() {
		return license == null ? null : license.getHostId();
	}

	/**
	 * Asks the database whether the agent's Master_Host item is known for this server; it does not
	 * look at slaveStatus. It can therefore be true before checkSlave has created a SlaveStatus.
	 */
	public boolean isSlave() {
		return isSupported(getItem("mysql", "server", SlaveStatus.Master_Host));
	}

	/**
	 * True only after makeMaster has run at least once. Nothing here sets masterStatus back to
	 * null.
	 */
	public boolean isMaster() {
		return masterStatus != null;
	}

	/**
	 * We need to make sure that the server is transitively updated to the correct
	 * replicationGroup in this case, as well as any slaves.
	 */
	private GroupNameEntry makeMaster(final GroupNameEntry newGroup) {
		if (rc.shouldLog("Replication", LogLevel.DEBUG)) {
			StringBuilder sb = new StringBuilder();
			sb.append(this).append("\n");
			sb.append("in ReplicationGroup: ");
			sb.append(nullSafeGetName(replicationGroup)).append("\n");
			sb.append("makeMaster in ");
			sb.append(nullSafeGetName(newGroup));
			String msg = sb.toString();
			rc.log("Replication", LogLevel.DEBUG, msg);
		}
		// Runs the synchronized overload inside rc.dbOps().execute, which supplies the
		// JDBCTemplate. The overload's result is passed through as the group now held.
		return rc.dbOps().execute(new DatabaseAction<GroupNameEntry>() {
			public GroupNameEntry execute(JDBCTemplate jdbc) {
				return makeMaster(jdbc, newGroup);
			}
		});
	}

	/**
	 * The group is compared by reference, so a different GroupNameEntry object for the same group
	 * still triggers updateReplicationGroup, which also moves this server's slaves. The return
	 * value is the field as it stands after that update.
	 */
	private synchronized GroupNameEntry makeMaster(final JDBCTemplate jdbc, final GroupNameEntry newGroup) {
		if (replicationGroup != newGroup) {
			updateReplicationGroup(newGroup);
		}
		if (masterStatus == null) {
			masterStatus = new MasterStatus(this);
			StringBuilder sb = new StringBuilder();
			sb.append(getServerName());
			sb.append(" now regocnized as a Master in ReplicationGroup: ");
			sb.append(nullSafeGetName(replicationGroup));
			String msg = sb.toString();
			rc.log("Replication", LogLevel.INFO, msg);
		}
		return replicationGroup;
	}

	private List<InetSocketAddress> listSocketAddresses() {
		List<InetSocketAddress> addressList = new ArrayList<InetSocketAddress>();
		List<NetworkCard> nicList = agent.listNics();
		Iterator<NetworkCard> itr = nicList.iterator();
		while (itr.hasNext()) {
			String hostname = itr.next().getIpAddress();
			if (hostname != null) {
				addressList.add(new InetSocketAddress(hostname, port));
			}
		}
		return addressList;
	}

	/**
	 * Returns the first other server whose NIC addresses contain this server's configured master
	 * address, or null if none does or slaveStatus is not set.
	 */
	private ServerEntry findMasterInList(final ServerEntry[] list) {
		if (getSlaveStatus() == null) {
			return null;
		}
		// Skips this server by object identity, not by equals(). A separate object with the same
		// serverId would still be checked.
		for (int i = 0; i < list.length; i++) {
			if ((list[i] != this)) {
				ServerEntry master = list[i];
				List<InetSocketAddress> masterSocketList = master.listSocketAddresses();
				if (masterSocketList.contains(getSlaveStatus().getMasterSocketAddress())) {
					return master;
				}
			}
		}
		return null;
	}

	/**
	 * Calls checkSlave on every entry, including this one, so each entry the database reports as a
	 * slave gets a SlaveStatus before it is filtered. Entries still lacking one are left out.
	 */
	private List<ServerEntry> findSlavesInList(final ServerEntry[] list) {
		List<ServerEntry> slaves = new ArrayList<ServerEntry>();
		for (ServerEntry entry : list) {
			entry.checkSlave(); // make sure we are current
			if ((entry != this) && entry.isSlave() && entry.getSlaveStatus() != null) {
				slaves.add(entry);
			}
		}
		return slaves;
	}

	/**
	 * Looks only among members of the current replication group. Returns null when there is no
	 * group.
	 */
	public ServerEntry getMyMaster() {
		if (replicationGroup == null) {
			return null;
		}
		ServerEntry[] list = rc.dbOps().listMembersForGroup(replicationGroup);
		return findMasterInList(list);
	}

	/**
	 * Also limited to the current group's members. Returns an empty immutable list when there is
	 * no group.
	 */
	public List<ServerEntry> getMySlaves() {
		if (replicationGroup == null) {
			return Collections.emptyList();
		}
		ServerEntry[] list = rc.dbOps().listMembersForGroup(replicationGroup);
		return searchForMySlaves(list);
	}

	/**
	 * Searches every server rather than the current group, so a master can be found even when the
	 * groups are not yet aligned.
	 */
	private ServerEntry searchForMyMaster() {
		ServerEntry[] list = rc.dbOps().listAllServers();
		return findMasterInList(list);
	}

	private List<ServerEntry> searchForMySlaves(final ServerEntry[] servers) {
		List<InetSocketAddress> mySocketList = listSocketAddresses();
		List<ServerEntry> slaves = findSlavesInList(servers);
		List<ServerEntry> mySlaves = new ArrayList<ServerEntry>();
		for (ServerEntry slave : slaves) {
			SlaveStatus status = slave.getSlaveStatus();
			if (mySocketList.contains(status.getMasterSocketAddress())) {
				mySlaves.add(slave);
			}
		}
		return mySlaves;
	}

	private void checkSlave() {
		rc.dbOps().execute(new VoidDatabaseAction() {
			@Override
			public void exec(JDBCTemplate jdbc) {
				checkSlave(jdbc);
			}
		});
	}
	

	/**
	 * Creates the SlaveStatus once, the first time the database reports this server as a slave. It
	 * is kept even if the server later stops being a slave.
	 */
	private synchronized void checkSlave(final JDBCTemplate jdbc) {
		if (isSlave() && slaveStatus == null) {
			slaveStatus = new SlaveStatus(this);
		}
	}
	
	private void checkLicense() {
		rc.dbOps().execute(new VoidDatabaseAction(){
			@Override
			public void exec(final JDBCTemplate jdbc) {
				checkLicense(jdbc);
			}
		});
	}

	/**
	 * Synchronized lazy creation, so concurrent init calls build only one License.
	 */
	private synchronized void checkLicense(JDBCTemplate jdbc) {
		if (license == null) {
			license = new License(this);
		}
	}


	/**
	 * The local flag reflects only this scan for slaves, not whether masterStatus was set earlier.
	 */
	private void checkMaster() {
		boolean isMaster = false;
		ServerEntry[] allServers = rc.dbOps().listAllServers();
		List<ServerEntry> slaves = searchForMySlaves(allServers);
		// When slaves point here, this server becomes master in the lowest group among them, and
		// every slave is then moved into that group.
		if (!slaves.isEmpty()) {
			GroupNameEntry first = pickGroupFromSlaves(slaves);
			makeMaster(first);
			for (ServerEntry server : slaves) {
				server.updateReplicationGroup(replicationGroup);
			}
			isMaster = true;
		}
		// A server with a group that is neither master in this scan nor a slave is taken out of
		// its group.
		if (replicationGroup != null && (!isMaster && !isSlave())) {
			updateReplicationGroup(null);
		}
		// make sure we are in the group
		try {
			// Adds the membership row only if it is missing. If the group has vanished in the
			// meantime, the server drops its group instead.
			if (replicationGroup != null && !rc.dbOps().isServerInGroup(replicationGroup, this)) {
				rc.dbOps().createGroupMember(replicationGroup, this);
			}

		} catch (GroupDoesNotExistException e) {
			updateReplicationGroup(null);
		}
	}

	/**
	 * Chooses the lowest group by GroupNameEntry's natural order, and duplicates collapse. slaves
	 * without a group are skipped. If none has a group, this server's own group is returned.
	 */
	private GroupNameEntry pickGroupFromSlaves(List<ServerEntry> slaves) {
		// The TreeSet orders by GroupNameEntry's natural order and removes duplicates. Example:
		// slaves in groups B, A and none give {A, B}, so A is returned.
		SortedSet<GroupNameEntry> gnes = new TreeSet<GroupNameEntry>();
		for (ServerEntry entry : slaves) {
			if (entry.getReplicationGroup() != null) {
				gnes.add(entry.getReplicationGroup());
			}
		}
		if (gnes.isEmpty()) {
			return replicationGroup;
		}
		return gnes.first();
	}

	public SlaveStatus getSlaveStatus() {
		return slaveStatus;
	}

	public MasterStatus getMasterStatus() {
		return masterStatus;
	}

	/**
	 * If creation reports that the schedule already exists, the existing schedule is used instead.
	 * Any other exception propagates; the finally block still runs, but schedule is then null, so
	 * no listener is added.
	 */
	public DCScheduleEntry schedule(Item item, Interval interval, final String instance,
			DataCollectionListener listener) {

		DCScheduleEntry schedule = null;
		try {
			schedule = createCollectionSchedule(item, interval, instance);

		} catch (DataCollectionExistsException e) {
			schedule = getCollectionSchedule(item, instance);
		} finally {
			if (schedule != null) {
				if (listener != null) {
					rc.eventFilterer().addListener(listener, schedule.getCollectId());
				}
			}
		}
		return schedule;
	}

	/**
	 * Shortcut for the mysql/server namespace and class with instance "local".
	 */
	public void addListener(String attribute, DataCollectionListener listener) {
		addListener("mysql", "server", "local", attribute, listener); //$NON-NLS-1$
	}

	/**
	 * Only looks up an existing schedule and never creates one, so it assumes one is already in
	 * place for this item and instance.
	 */
	public void addListener(String namespace, String clazz, String instance, String attribute,
			DataCollectionListener listener) {
		Item item = getItem(namespace, clazz, attribute);
		DCScheduleEntry schedule = getCollectionSchedule(item, instance);
		rc.eventFilterer().addListener(listener, schedule.getCollectId());
	}

	public String getServerName() {
		return serverName;
	}

	/**
	 * Collection Targets carry the server name, so every agent task is re-sent after a rename.
	 */
	protected void setServerName(String serverName) {
		this.serverName = serverName;
		updateCollectionSchedules();
	}

	public String getVersion() {
		return version;
	}

	protected void setVersion(String version) {
		this.version = version;
	}

	public String getHostName() {
		return hostName;
	}

	protected void setHostName(String hostName) {
		this.hostName = hostName;
	}

	/**
	 * Writes through rc.dbOps(); this method itself does not change the local fields.
	 */
	public void updateServerName(String newHostName, int newPort) {
		rc.dbOps().updateServerName(this, newHostName, newPort);
	}

	public void updateBlackout(boolean state) {
		rc.dbOps().updateBlackout(this, state);
	}

	public void updateVersion(String newVersion) {
		rc.dbOps().updateVersion(this, newVersion);
	}

	/**
	 * Moving a slave calls this method on that slave, so each slave in turn moves its own slaves.
	 */
	public void updateReplicationGroup(GroupNameEntry newGroup) {
		GroupNameEntry oldGroup = this.replicationGroup;

		if (rc.shouldLog("Replication", LogLevel.DEBUG)) {
			StringBuilder sb = new StringBuilder();
			sb.append(this).append("\n");
			sb.append("updateReplicationGroup. Current: ");
			sb.append(nullSafeGetName(oldGroup));
			sb.append(" new: ").append(nullSafeGetName(newGroup));
			String msg = sb.toString();
			rc.log("Replication", LogLevel.DEBUG, msg);
		}
		// Slaves are found through getMySlaves, which lists members of the current group, so they
		// are listed before this server's own group is written, and moved after it.
		if (oldGroup != newGroup) {
			List<ServerEntry> mySlaves = getMySlaves();
			rc.dbOps().updateReplicationGroup(this, newGroup);
			for (ServerEntry entry : mySlaves) {
				entry.updateReplicationGroup(newGroup);
			}
			StringBuilder sb = new StringBuilder();
			sb.append(getServerName());
			sb.append(" replicationGroup changed from ");
			sb.append(nullSafeGetName(oldGroup));
			sb.append(" to ").append(nullSafeGetName(newGroup));
			String msg = sb.toString();
			rc.log("Replication", LogLevel.INFO, msg);
		}
		// This runs even when the group did not change, and deletes the old group whenever isEmpty
		// reports true.
		if (oldGroup != null && oldGroup.isEmpty()) {
			rc.dbOps().deleteGroup(oldGroup);
		}

	}

	public int getPort() {
		return port;
	}

	protected void setPort(int port) {
		this.port = port;
	}

	public int getServerId() {
		return serverId;
	}

	/**
	 * Needs at least three dot-separated parts, otherwise returns 0. Example: "5.0.45" gives 5,
	 * and "5.1" gives 0. A non-numeric first part throws NumberFormatException.
	 */
	public int getMajorVersion() {
		StringTokenizer st = new StringTokenizer(version, ".");
		if (st.countTokens() < 3) {
			return 0;
		}
		return Integer.parseInt(st.nextToken());
	}

	/**
	 * Returns the second dot-separated part under the same three-part rule. Example: "5.1.22"
	 * gives 1.
	 */
	public int getMinorVersion() {
		StringTokenizer st = new StringTokenizer(version, ".");
		if (st.countTokens() < 3) {
			return 0;
		}
		st.nextToken();
		return Integer.parseInt(st.nextToken());
	}

	public int getAgentId() {
		return agent.getAgentId();
	}

	public AgentEntry getAgent() {
		return agent;
	}

	public GroupNameEntry getReplicationGroup() {
		return replicationGroup;
	}

	/**
	 * Unlike updateReplicationGroup, this only swaps the membership rows and the field. It does
	 * not move slaves or delete an empty group. Passing null leaves the server with no group.
	 */
	public void setReplicationGroup(GroupNameEntry replicationGroup) {
		if (this.replicationGroup != null) {
			rc.dbOps().deleteGroupMember(this.replicationGroup, this);
		}
		this.replicationGroup = replicationGroup;
		if(replicationGroup==null){
			return;
		}
		this.replicationGroup.setReplication(true);
		rc.dbOps().createGroupMember(replicationGroup, this);
	}

	/**
	 * The helper is rebuilt here because deserialization leaves the transient field null.
	 */
	@Override
	public boolean equals(Object object) {
		if (equals == null) {
			equals = newEquals();
		}
		return equals.eq(object);
	}

	@Override
	public int hashCode() {
		return serverId;
	}

	@Override
	public String toString() {
		return serverId + " " + agent + " " + serverName + " " + version + " " + hostName + " " + port;
	}

	/**
	 * Example: "db1" with id 3 against "DB1" with id 7 ties on name, so the result is 3 - 7 = -4.
	 */
	public int compareTo(ServerEntry other) {
		int comp = serverName.compareToIgnoreCase(other.serverName);
		if (comp != 0) {
			return comp;
		}
		return serverId - other.serverId;
	}

	public boolean isBlackout() {
		return blackout;
	}

	protected void setBlackout(boolean state) {
		blackout = state;
	}

	/**
	 * Takes a list of existing instances and creates them in the database.
	 * 
	 * <pre>
	 *  &lt;?xml version="1.0"?&gt;
	 * &lt;databases&gt;
	 *    &lt;database schemaid="14" name="DB Inventory" type="MySQL Database"&gt;
	 *       &lt;tables&gt;
	 *          &lt;table schemaid="29" name="DatabaseEntry" type="MySQL Table"/&gt;
	 *          &lt;table schemaid="42" name="GroupNameEntry" type="MySQL Table"/&gt;
	 *          &lt;table schemaid="45" name="AlertGroupNameEntry" type="MySQL Table"/&gt;
	 *       &lt;/tables&gt;
	 *    &lt;/database&gt;
	 * &lt;/databases&gt;
	 * </pre>
	 * 
	 * @param dbs
	 */
	public void listInventory(final DatabasesXMLWrapper dbs) {
		VoidDatabaseAction action = new VoidDatabaseAction() {
			@Override
			public void exec(JDBCTemplate jdbc) {
				listInventory(jdbc, dbs);
			}
		};
		// The inner method runs inside the action so that table creation can use the supplied
		// JDBCTemplate.
		rc.dbOps().execute(action);
	}

	/**
	 * Null input means nothing is created. A database without tables is still created; only its
	 * table loop is skipped.
	 */
	private void listInventory(JDBCTemplate jdbc, DatabasesXMLWrapper dbs) {
		if (dbs == null || dbs.getDatabases() == null) {
			return;
		}
		for (DatabaseXMLWrapper db : dbs.getDatabases()) {
			DatabaseEntry database = createDatabase(db.getName());
			TablesXMLWrapper tbls = db.getTables();
			if (tbls == null || tbls.getTables() == null) {
				continue;
			}
			for (TableXMLWrapper tbl : tbls.getTables()) {
				rc.dbOps().createTable(jdbc, database.getDatabaseId(), tbl.getName());
			}
		}
	}

	/**
	 * A duplicate-key failure becomes an InventoryException with the localized "DatabaseExists"
	 * message. Any other SQL failure is rethrown unchanged.
	 */
	private DatabaseEntry createDatabase(String dbName) {
		try {
			return rc.dbOps().createDatabase(this, dbName);
		} catch (SQLRuntimeException e) {
			if (e.isDuplicateKey()) {
				String msg = rc.nls().getString("DatabaseExists", dbName);
				throw new InventoryException(msg, e);
			}
			else {
				throw e;
			}
		}
	}

	public History[] listCurrentHistories(Monitor[] monitors, boolean populateHistoryVariables) {
		return rc.dbOps().listCurrentHistories(this, monitors, populateHistoryVariables);
	}

	public int numberOfRules() {
		return rc.dbOps().numberOfRules(this);
	}

	/**
	 * Throws InventoryException when this server has no database with that name.
	 */
	public TableEntry[] listTablesForDatabase(final String databaseName) {
		DatabaseEntry databaseEntry = rc.dbOps().getDatabaseByName(databaseName,this);
		if (databaseEntry == null) {
			throw new InventoryException(rc.nls().getString("DatabaseDoesNotExist", databaseName));
		}
		return rc.dbOps().listTablesByDatabase(databaseEntry.getDatabaseId());
	}

	/**
	 * Steps: the interval is chosen, the item is resolved from the database, the instance is
	 * validated, an existing schedule is rejected, an agent task is optionally scheduled, and then
	 * the row is written.
	 */
	private DCScheduleEntry createCollectionSchedule(Item item, Interval dcInterval, final String instance) {
		final Item inItem = item;
		if (inItem == null) {
			throw new DataCollectionException(rc.nls().getString("InvalidValue", inItem, "Schedule Item"));
		}
		// Only attributes starting with "agent." keep the requested interval. All others use the
		// global data collection interval. The prefix is checked on the item as passed in, before
		// it is resolved.
		if (!item.getAttribName().startsWith("agent.")) {
			dcInterval = rc.dataCollectionInterval();
		}
		// validate
		if (0 != inItem.getItemId()) {
			item = rc.dbOps().getDataCollectItem(inItem.getItemId());
		} else {
			item = rc.dbOps().getDataCollectItem(inItem.getNameSpace(), inItem.getClassName(), inItem.getAttribName());
		}
		if (item == null) {
			throw new DataCollectionException(rc.nls().getString("AttributeDoesNotExist"));
		}
		if (rc.str().nullOrEmpty(instance))
			throw new DataCollectionException(rc.nls().getString("InvalidInstance"));
		int collectId = rc.dbOps().getCollectionScheduleId(this, item, instance);
		// A positive id means a schedule already exists. schedule() catches this case and reuses
		// the existing one.
		if (collectId > 0) {
			throw new DataCollectionExistsException(rc.nls().getString("CollectionExists", item.toURI(getServerName(),
					instance)));
		}
		Target target = new Target(getServerName(), item, instance);
		// -1 is stored when no agent task is created, which is the case for "agent.reachable".
		// That attribute also keeps its requested interval because it starts with "agent.".
		int taskId = -1;
		if (needsAgentTask(item)) {
			TaskEntry taskEntry = agent.scheduleCollectData(dcInterval, target);
			taskId = taskEntry.getTaskId();
		}
		return rc.dbOps().createCollectionSchedule(this, item, instance, dcInterval, taskId);
	}

	private boolean needsAgentTask(Item item) {
		return !item.getAttribName().equalsIgnoreCase("agent.reachable");
	}

	public void updateCollectionSchedule(Item item, Interval dcInterval, String instance) {
		// The dcInterval argument is replaced by the global data collection interval before it is
		// used.
		dcInterval = rc.dataCollectionInterval();
		if (item == null) {
			throw new DataCollectionException(rc.nls().getString("InvalidValue", item, "Schedule Item"));
		}
		// validate
		item = rc.dbOps().getDataCollectItem(item.getItemId());
		if (item == null) {
			throw new DataCollectionException(rc.nls().getString("AttributeDoesNotExist"));
		}
		if (rc.str().nullOrEmpty(instance)) {
			throw new DataCollectionException(rc.nls().getString("InvalidInstance"));
		}
		// The task id returned by the schedule update is passed on so that the matching agent task
		// gets the same interval.
		int taskId = rc.dbOps().updateCollectionSchedule(this, item, instance, dcInterval);
		rc.dbOps().updateAgentTask(this, item, dcInterval, instance, taskId);
	}

	public Datum getLastKnownCollectedValue(Item dcEntry, String anInstance) {
		return rc.dbOps().getLastKnownCollectedValue(this, dcEntry, anInstance);
	}

	public Datum getLastKnownCollectedValueNotNull(Item dcEntry, String anInstance) {
		return rc.dbOps().getLastKnownCollectedValueNotNull(this, dcEntry, anInstance);
	}

	public DCScheduleEntry getCollectionSchedule(Item item, String instance) {
		return rc.dbOps().getCollectionSchedule(this, item, instance);
	}

	public int getCollectionScheduleId(Item item, String instance) {
		return rc.dbOps().getCollectionScheduleId(this, item, instance);
	}

	/**
	 * make sure that we are scheduled to collection every thing that was
	 * requested on a graph
	 * 
	 * @param design
	 */
	public void ensureGraphScheduled(Design design) {
		Variable[] vars = design.getVariables();
		Interval freq = new Interval(design.getFrequency());
		List<String> names = Arrays.asList(rc.dbOps().listGraphs(this));
		if (!names.contains(design.getName())) {
			rc.dbOps().addServerGraph(design, this);
		}
		for (int varIndex = 0; varIndex < vars.length; varIndex++) {
			Variable var = vars[varIndex];
			Item item = var.getItem();
			String instance = var.getInstance();
			if (rc.dbOps().isKnownItem(item, this)) {
				DCScheduleEntry dcse = rc.dbOps().getCollectionSchedule(this, item, instance);
				if (dcse != null) {
					// updateCollectionSchedule then applies the global interval, not freq.
					if (freq.isLessThan(dcse.getInterval())) {
						updateCollectionSchedule(item, freq, instance);
					}
				} else {
					dcse = createCollectionSchedule(item, freq, instance);
				}
			}
		}
	}

	public Item getItem(String namespace, String source, String attrib) {
		return getAgent().getItem(namespace, source, attrib);
	}

	public boolean isSupported(Item item) {
		return rc.dbOps().isKnownItem(item, this);
	}

	/**
	 * Does nothing until the agent reports at least one known data item.
	 */
	public void autoScheduleGraphsIfNotPresent() {
		Item[] items = rc.dbOps().getKnownDataItems(getAgentId(), null);
		if (items.length == 0) {
			return;
		}
		for (Design design : rc.autoScheduleGraphs()) {
			ensureGraphScheduled(design);
		}
	}

	/**
	 * Builds "database.table" strings. Example: database shop with table orders gives
	 * "shop.orders". Databases without tables add nothing.
	 */
	public List<String> listDatabasesAndTables() {
		List<String> instances = new ArrayList<String>();
		DatabaseEntry[] dbList = rc.dbOps().listDatabasesByServer(getServerId());
		DatabaseEntry dbEntry;
		TableEntry[] tableList;
		TableEntry tableEntry;
		for (int j = 0; j < dbList.length; j++) {
			dbEntry = dbList[j];
			tableList = rc.dbOps().listTablesByDatabase(dbEntry.getDatabaseId());
			for (int k = 0; k < tableList.length; k++) {
				tableEntry = tableList[k];
				instances.add(dbEntry.getDatabaseName() + "." + tableEntry.getTableName());
			}
		}
		return instances;
	}

	// This method does all the extra needed to authorize the new server
	// after the server has been inserted into Merlin.
	public void authorizeManagers() {
		// Authorize all managers to this server
		try {
			UserEntry[] managerList = rc.dbOps().getManagerList();
			for (int i = 0; i < managerList.length; i++) {
				UserEntry userEntry = managerList[i];
				rc.dbOps().authServerForUser(userEntry.getUserId(), getServerId());
			}
		} catch (SQLRuntimeException e) {
			rc.log("Security", e);
		}
	}

	/**
	 * Permission and agent checks, and the removal of group memberships, happen right away. The
	 * rest is handed to the thread pool with a delay of 100.
	 */
	public void delete(UserEntry user) {
		user.checkDbaOrAdmin();
		throwIfAgentActive();
		rc.dbOps().deleteGroupMembers(this);
		rc.threadPool().schedule(new Runnable() {

			public void run() {
				// The inner method repeats the agent check because the agent may come up before
				// the scheduled task runs.
				deleteServerInner();
			}

			@Override
			public String toString() {
				// Gives the pooled task a readable name.
				return "delete server " + getServerName();
			}
		} , 100);
	}

	/**
	 * The server row is deleted last, after group memberships, collection schedules, user
	 * authorizations and monitor schedules.
	 */
	private void deleteServerInner() {
		try {
			throwIfAgentActive();
			rc.dbOps().deleteGroupMembers(this);
			rc.dbOps().deleteCollectionSchedules(this);
			removeAllUsers();
			for (Schedule schedule : listSchedules()) {
				schedule.delete();
			}
			rc.dbOps().deleteServer(getServerId());
		} catch (RuntimeException e) {
			throw e;
		}
	}

	/**
	 * Uses the agent monitor's status; see getServerStatus for the case where no monitor exists
	 * yet.
	 */
	private void throwIfAgentActive() {
		ServerStatusInfo status = getServerStatus();
		if (status.isAgentUp()) {
			throw new ServerIsActiveException(getServerName());
		}
	}

	/**
	 * This method calls the authorization module to remove all users from a server.
	 */
	public void removeAllUsers() {
		// SQL errors are logged and swallowed, so the deletion continues even if authorizations
		// could not be removed.
		try {
			rc.dbOps().deleteServerAutorization(getServerId());
		} catch (SQLRuntimeException e) {
			rc.log("Security", e);
		}
	}

	/**
	 * Re-sends each agent task with the schedule's stored interval, instance and task id.
	 */
	private void updateCollectionSchedules() {
		DCScheduleEntry[] entries = rc.dbOps().getCollectionSchedules(this);
		for (DCScheduleEntry entry : entries) {
			Item item = entry.getItem();
			rc.dbOps().updateAgentTask(this, item, entry.getInterval(), entry.getInstance(), entry.getTaskId());
		}
	}

	/**
	 * Newly known items may make graphs schedulable and may reveal a Master_Host, which turns this
	 * server into a slave.
	 */
	public void listKnownItemsUpdated() {
		autoScheduleGraphsIfNotPresent();
		checkSlave();
	}

	/**
	 * Notify our slaves that our IP address changed
	 */
	public void ipAddressUpdated() {
		// Slave matching depends on NIC addresses, so this rescans all servers for slaves that
		// point here.
		checkMaster();
	}

	/**
	 * Group choice: the master's group if there is one, else this server's own group, else a
	 * freshly created group. Example: a master in group G leads to makeMaster(G), which returns G,
	 * and this server then moves to G. With no master and no group, a new group N is made and
	 * joined, and N is deleted again if it ends up empty.
	 */
	public void slaveStatusUpdated() {
		ServerEntry master = searchForMyMaster();
		GroupNameEntry newGroup = null;
		GroupNameEntry group = replicationGroup;
		if (master != null) {
			group = master.getReplicationGroup();
		}
		if (group == null) {
			if (replicationGroup == null) {
				newGroup = rc.dbOps().createReplicationGroup();
				group = newGroup;
			} else {
				group = replicationGroup;
			}
		}
		if (master != null) {
			group = master.makeMaster(group);
		}
		updateReplicationGroup(group);
		if (newGroup != null && newGroup.isEmpty()) {
			rc.dbOps().deleteGroup(newGroup);
		}
	}

	public Date getLastContact() {
		// Last contact is the last collected server.reachable value for instance "local". It is
		// null when nothing has been collected yet.
		Item item = getItem("mysql", "server", "server.reachable");
		Datum lastServerContact = rc.dbOps().getLastKnownCollectedValue(this, item, "local");
		if (lastServerContact == null) {
			return null;
		}
		return lastServerContact.getDate();
	}

	// until the agent is actually connected, we don't have the SSI.
	public ServerStatusInfo getServerStatus() {
		AgentMonitorEntry agm = getAgent().getAgentMonitorRaw();
		ServerStatusInfo ssi ;
		// Without an agent monitor, a placeholder status with "unknown" values is returned.
		if (agm == null) {
			ssi = new ServerStatusInfo(this, "unknown", "unknown");
		} else {
			ssi = agm.getServerStatusInfo();
		}
		return ssi;
	}

	public DatabaseEntry[] listDatabases() {
		return rc.dbOps().listDatabasesByServer(getServerId());
	}

	/**
	 * Only creates a schedule when none exists, so an existing schedule's settings are never
	 * changed here. The same frequency is used for run and collection, with no delta interval,
	 * SNMP off, no notify targets, and the supported-items check skipped.
	 */
	public void internalAutoSchedule(Monitor monitor) {
		String freq = monitor.getDefaultFrequency();
		if (freq == null) {
			freq = rc.dataCollectionInterval().toString();
		}
		Interval frequency = new Interval(freq);
		try {
			Schedule schedule = getSchedule(monitor);
			if (schedule == null) {
				boolean checkSupported = false;
				createOrUpdateSchedule(monitor, frequency, null, frequency, true, false, null, true, checkSupported);
			}
		} catch (RuntimeException e) {
			rc.log("Advisors", e);
		}
	}

	/*
	 * Need to make sure the heat chart is always scheduled.
	 */
	public void scheduleHeatChart() {
		// Every monitor listed under "Heat Chart" goes through internalAutoSchedule.
		Monitor[] heatChartMonitors = rc.dbOps().listMonitors("Heat Chart");
		for (int i = 0; i < heatChartMonitors.length; i++) {
			Monitor monitor = heatChartMonitors[i];
			internalAutoSchedule(monitor);
		}
	}

	public Schedule getSchedule(Monitor monitor) {
		return rc.dbOps().findSchedule(monitor, this);
	}

	public Schedule[] listSchedules() {
		return rc.dbOps().listSchedules(this);
	}

	/**
	 * A graph target's name is the server name.
	 */
	public String getName() {
		return getServerName();
	}

	public ScheduleAndWarnings createOrUpdateSchedule(final Monitor monitor, final Interval requestedFrequency,
			final Interval requestedDeltaInterval, final Interval requestedDcFreq, final boolean enabled,
			final boolean snmpEnabled, final EmailTarget[] notifyTargets, final boolean useDefaultFrequency) {
		// The public form always checks first that the server supports every item of the monitor.
		boolean checkSupported = true;
		return createOrUpdateSchedule(monitor, requestedFrequency, requestedDeltaInterval, requestedDcFreq, enabled,
				snmpEnabled, notifyTargets, useDefaultFrequency, checkSupported);
	}

	public ScheduleAndWarnings createOrUpdateSchedule(final Monitor monitor, final Interval requestedFrequency,
			final Interval requestedDeltaInterval, final Interval requestedDcFreq, final boolean enabled,
			final boolean snmpEnabled, final EmailTarget[] notifyTargets, final boolean useDefaultFrequency,
			final boolean checkSupported) {
		// Runs inside a DatabaseAction so that the inner method has a JDBCTemplate for onCommit
		// and for the support checks.
		return rc.dbOps().execute(new DatabaseAction<ScheduleAndWarnings>() {
			public ScheduleAndWarnings execute(JDBCTemplate jdbc) {
				return createOrUpdateSchedule(monitor, requestedFrequency, requestedDeltaInterval, requestedDcFreq,
						enabled, snmpEnabled, notifyTargets, useDefaultFrequency, jdbc, checkSupported);
			}
		});
	}

	private ScheduleAndWarnings createOrUpdateSchedule(Monitor monitor, Interval requestedFrequency,
			Interval requestedDeltaInterval, Interval requestedDcFreq, boolean enabled, boolean snmpEnabled,
			EmailTarget[] notifyTargets, boolean useDefaultFrequency, JDBCTemplate jdbc, boolean checkSupported) {

		// With checking on, any unsupported item aborts the call before anything is written.
		if (checkSupported) {
			MonitorSupported monitorSupported = supportsMonitor(jdbc, monitor);
			if (monitorSupported.getUnsupportedItems().length > 0) {
				throw unsuppordedItemsException(monitor, monitorSupported);
			}
		}
		// Each interval is normalized against the monitor's own default for that interval.
		Interval frequency = Schedule.normalizeInterval(monitor.getName() + " frequency", requestedFrequency,
				useDefaultFrequency, monitor.getDefaultFrequency(), true);
		Interval deltaInterval = Schedule.normalizeInterval(monitor.getName() + " deltaInterval", requestedDeltaInterval,
				useDefaultFrequency, monitor.getDefaultDeltaInterval(), true);
		Interval dcFreq = Schedule.normalizeInterval(monitor.getName() + " dcFreq", requestedDcFreq, useDefaultFrequency,
				monitor.getDefaultDcFrequency(), true);
		Schedule schedule = getSchedule(monitor);
		boolean needsJobStarted;
		if (schedule == null) {
			schedule = rc.dbOps().createSchedule(monitor, this, frequency, deltaInterval, dcFreq, enabled, snmpEnabled,
					notifyTargets);
			needsJobStarted = true;
		} else {
			schedule.update(frequency, enabled, deltaInterval, dcFreq, snmpEnabled, notifyTargets);
			needsJobStarted = false;
		}
		// The second check runs against the saved schedule, and its problems are returned as
		// warnings instead of being thrown.
		MonitorSupported monitorSupported = rc.dbOps().serverSupportsMonitor(jdbc, schedule);
		List<Exception> exceptions = new ArrayList<Exception>();
		if (!monitorSupported.hasKnownItems()) {
			exceptions.add(new MonitorException(rc.nls().getString("NoKnownItems", serverName)));
		}
		if (monitorSupported.getUnsupportedItems().length > 0) {
			exceptions.add(unsuppordedItemsException(monitor, monitorSupported));
		}
		schedule.scheduleDataCollections(exceptions);
		rc.dbOps().resyncItemSchedule(jdbc, this);
		Exception[] warnings = exceptions.toArray(new Exception[exceptions.size()]);
		// Only a newly created schedule starts a job, and it does so through jdbc.onCommit, after
		// commit. An updated schedule starts no job here.
		if (needsJobStarted) {
			final Schedule startSchedule = schedule;
			jdbc.onCommit(new Runnable() {
				public void run() {
					startSchedule.scheduleJob();
				}
			});
		}
		return new ScheduleAndWarnings(schedule, warnings);
	}

	private MonitorException unsuppordedItemsException(final Monitor monitor, final MonitorSupported monitorSupported) {
		// Unsupported item names are joined with ", " into the localized message.
		ListToString csv = new ListToString("", ", ", "");
		String itemNames = csv.toString(monitorSupported.getUnsupportedItemNames());
		return new MonitorException(rc.nls().getString("UnsupportedItems", serverName, itemNames, monitor.getName()));
	}

	public MonitorSupported supportsMonitor(final Monitor monitor) {
		return rc.dbOps().execute(new DatabaseAction<MonitorSupported>() {
			public MonitorSupported execute(JDBCTemplate jdbc) {
				return supportsMonitor(jdbc, monitor);
			}
		});
	}

	/**
	 * Reuses the caller's JDBCTemplate, whereas the public overload opens its own DatabaseAction.
	 */
	private MonitorSupported supportsMonitor(final JDBCTemplate jdbc, final Monitor monitor) {
		return rc.dbOps().serverSupportsMonitor(jdbc, this, monitor);
	}

	/**
	 * Gives the text "null" for a missing group, for use in log messages.
	 */
	private String nullSafeGetName( final GroupNameEntry group ) {
		return group == null ? "null" : group.getGroupName();
	}
}
