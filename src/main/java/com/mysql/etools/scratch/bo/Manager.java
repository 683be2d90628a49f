/*
 * Holds the in-memory model of the monitoring objects (agents, servers, groups, users and graphs),
 * each cached and filled lazily from Persistence on first access. The constructor wires
 * persistence, the resource container, a data-collection writer and a rule manager, creates the
 * agent type and loads agents and their servers at once. init must follow to load rules, import
 * the bundled resources and start schedules. Agents and graphs are keyed by UUID, while users,
 * servers and groups sit in Cache instances looked up by name or id. A server first seen through
 * ensureServer joins the default group and gets heat-chart rules and every known graph scheduled.
 */
package com.mysql.etools.scratch.bo;

import com.mysql.etools.exception.UserExistsException;
import com.mysql.etools.scratch.bo.rule.AlarmFilter;
import com.mysql.etools.scratch.bo.rule.Alarms;
import com.mysql.etools.scratch.bo.rule.RuleManager;
import com.mysql.etools.scratch.pom.DoubleCounter;
import com.mysql.etools.scratch.pom.GraphDesign;
import com.mysql.etools.scratch.pom.InventoryObject;
import com.mysql.etools.scratch.pom.LongCounter;
import com.mysql.etools.scratch.pom.NamedGroup;
import com.mysql.etools.scratch.pom.Persistence;
import com.mysql.etools.scratch.pom.TimeSeriesExpressionGraph;
import com.mysql.etools.scratch.pom.Type;
import com.mysql.merlin.server.ResourceContainer;
import com.mysql.merlin.server.agent.AgentMonitoringException;
import com.mysql.merlin.server.collect.dao.Item;
import com.mysql.merlin.server.graph.ChartRenderer;
import com.mysql.merlin.server.group.GroupException;
import com.mysql.util.Interval;
import com.mysql.util.Version;

import java.io.InputStream;
import java.net.InetSocketAddress;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class Manager {
    private String          displayName;
    private final InventoryObject invObj = null;

    /**
     * Agents keyed by UUID, guarded by synchronizing on this map itself and filled from the agent
     * type's instances by loadAgentCache.
     */
    private final Map<UUID, Agent> agents = new HashMap<UUID, Agent>();
    private final RuleManager ruleManager;
    /**
     * Graphs keyed by the UUID of their stored TimeSeriesExpressionGraph; an empty map counts as
     * not yet loaded.
     */
    private final Map<UUID, Graph> graphs = new HashMap<UUID, Graph>();

    /**
     * Users, servers and groups are each looked up by name or numeric id; each Cache carries an
     * initialized flag so its load step runs once rather than on every access.
     */
    private final Cache<User>  users = new Cache<User>();
    private final Cache<Server> servers = new Cache<Server>();
    private final Cache<Group>  groups  = new Cache<Group>();

    private final Persistence db;
    /**
     * Persistent type that agent records are stored under, with name, host, version and reachable
     * string attributes ensured when the manager is built.
     */
    private final Type                  agentType;

    private final ResourceContainer rc;

    /**
     * Receives data-collection runnables from postDataCollections and is stopped by shutdown.
     */
    private final DataCollectionWriter dcWriter;
    private final ChartRenderer chartRenderer;

    /**
     * Order matters: the agent type must exist before loadServerCache, which reads agents from
     * that type's instances and gathers their servers; the rule manager is built only afterwards,
     * receiving this manager, rc and db.
     */
    public Manager(Persistence persistence, ResourceContainer rc) {
        this.db = persistence;
        this.rc = rc;
        this.dcWriter = new DataCollectionWriter(this);
        this.agentType = createAgentType();
        loadServerCache();
        this.ruleManager = new RuleManager(this, rc, db);
        this.chartRenderer = new ChartRenderer();
    }

    /**
     * Loads the rule cache, imports the bundled types, rules and graphs, then loads and runs
     * schedules, so schedules start only after the imported rules and graphs are in place.
     */
    public void init() {
        this.ruleManager.loadRuleCache();
        importResources();
        this.ruleManager.loadAndRunSchedules();
    }

    /**
     * Item attributes are imported with update true, so each listed attribute is ensured again
     * even when its type already has it.
     */
    void importResources() {
        ResourceLoader res = loadDefaultResources();
        importTypes(res.getItems(), true);
        this.ruleManager.importRules(res.getRules());
        importGraphs(res.getGraphs());
    }

    public void shutdown() {
        this.dcWriter.shutdown();
    }

    boolean hasAgent(UUID uuid) {
        synchronized (this.agents) {
            loadAgentCache();
            return this.agents.containsKey(uuid);
        }
    }

    /**
     * Throws AgentMonitoringException with a localized message instead of returning null when no
     * agent has this UUID.
     */
    Agent getAgent(UUID uuid) {
        synchronized (this.agents) {
            loadAgentCache();
            Agent agent = this.agents.get(uuid);
            if (agent == null) {
                throw new AgentMonitoringException(rc.nls().getString("AgentDoesNotExist", uuid));
            }
            return agent;
        }
    }

    /**
     * An empty map is taken to mean not yet loaded, so while there are no agent records the type's
     * instances are queried again on every call.
     */
    private void loadAgentCache() {
        synchronized (this.agents) {
            if (agents.size() > 0)
                return;
            Collection<InventoryObject> objs = this.agentType.getInstances();
            for (InventoryObject obj : objs) {
                Agent agent = new Agent(this, obj);
                UUID uuid = agent.getUuid();
                this.agents.put(uuid, agent);
            }
        }
    }

    /**
     * Throws if the UUID is known; otherwise creates the inventory object named by the UUID string
     * and stamps the agent and its version with one shared timestamp. The nested hasAgent and
     * getAgent calls re-enter the lock on agents, which Java monitors allow.
     */
    Agent registerAgent(String hostname, UUID uuid, String version) {
        synchronized (this.agents) {
            if (hasAgent(uuid))
                throw new RuntimeException("Agent already exists: " + getAgent(uuid));
            Date dcTime = new Date();
            InventoryObject obj = this.agentType.getInstance(uuid.toString());
            Agent agent = new Agent(this, dcTime, obj, hostname);
            agent.setVersion(dcTime, version);
            this.agents.put(uuid, agent);
            return agent;
        }
    }

    public String getDisplayName() {
        return this.displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public int getId() {
        return invObj.getId();
    }

    public String getLocation() {
        return invObj.getStringAttribute("location");
    }

    public void setLocation(Date dcTime, String location) {
        invObj.saveAttribute("location", dcTime, location);
    }

    /**
     * Types are resolved once per namespace and class name within a call through savedTypes, so
     * many items of one class share a single db.getType lookup. With update false an attribute is
     * ensured only when missing: items A and B of class C, where C already has A, ensure only B.
     */
    void importTypes(List<Item> items, boolean update) {
        Map<String, Map<String, Type> > savedTypes = new HashMap<String, Map<String, Type> >();
        for (Item item : items) {
            String ns = item.getNameSpace();
            String typeName = item.getClassName();
            String valueType = item.getAttribType();
            boolean isCounter = item.isCounter();
            // An unknown value type throws here, which stops the import of all remaining items.
            Class<? extends Object > cls = itemTypeToAttributeType(valueType, isCounter);
            Map<String, Type> typeMap = savedTypes.get(ns);
            if (typeMap == null) {
                typeMap = new HashMap<String, Type>();
                savedTypes.put(ns, typeMap);
            }
            Type type = typeMap.get(typeName);
            if (type == null) {
                type = this.db.getType(ns, typeName);
                typeMap.put(typeName, type);
            }
            boolean needsUpdate =
                    update || 
                    !type.hasAttribute(item.getAttribName());
            if (needsUpdate) {
                type.ensureAttribute(item.getAttribName(), cls);
            }
        }
    }

    private Type createAgentType() {
        Type type = this.db.getType(Agent.namespace, Agent.cls);
        type.ensureAttribute(Agent.name, String.class);
        type.ensureAttribute(Agent.host, String.class);
        type.ensureAttribute(Agent.version, String.class);
        type.ensureAttribute(Agent.reachable, String.class);
        return type;
    }

    /**
     * Comparison ignores case: INTEGER maps to LongCounter for counters and Long otherwise, FLOAT
     * to DoubleCounter or Double, VARCHAR to String; any other type throws RuntimeException.
     */
    private Class<? extends Object> itemTypeToAttributeType(String type, boolean isCounter) {
        Class<? extends Object> cls;
        if (type.equalsIgnoreCase("VARCHAR")) {
            cls = String.class;
        } else if (type.equalsIgnoreCase("INTEGER")) {
            cls = isCounter ? LongCounter.class : Long.class;
        } else if (type.equalsIgnoreCase("FLOAT")) {
            cls = isCounter ? DoubleCounter.class : Double.class;
        } else {
            throw new RuntimeException("untranslatable type " + type);
        }
        return cls;
    }

    public Collection<User> getUsers() {
        loadUserCache();
        return this.users.values();
    }

    public User getUser(String name) {
        loadUserCache();
        return this.users.get(name);
    }

    public User getUser(int id) {
        loadUserCache();
        return this.users.get(id);
    }

    /**
     * The initialized flag, not emptiness, marks the cache loaded, so an empty user table is read
     * only once.
     */
    private void loadUserCache() {
        synchronized (this.users) {
            if (this.users.isInitialized())
                return;
            Collection<User> us = this.db.getUsers();
            this.users.putAll(us);
            this.users.setInitialized(true);
        }
    }

    /**
     * Check and insert share the users lock, so two concurrent calls with one name cannot both
     * pass the existence check; the cache is loaded first because the check runs against it.
     */
    public User createUser(String name, String password, String role) {
        synchronized (this.users) {
            loadUserCache();
            if (this.users.contains(name)) {
                throw new UserExistsException(name);
            }
            User user = this.db.createUser(name, password, role);
            this.users.put(user);
            return user;
        }
    }

    /**
     * Removes the stored user first, then the cached entry, both under the users lock.
     */
    public void delete(User user) {
        synchronized (this.users) {
            this.db.remove(user);
            this.users.remove(user);
        }
    }

    // servers are collected from the agents
    private void loadServerCache() {
        // Agents are loaded before the servers lock is taken because every server here comes from
        // an agent's getServers.
        loadAgentCache();
        synchronized (this.servers) {
            if (this.servers.isInitialized())
                return;
            Collection<Agent> values = this.agents.values();
            for (Agent agent : values) {
                Collection<Server> serverList = agent.getServers();
                for (Server server : serverList) {
                    this.servers.put(server);
                }
            }
            this.servers.setInitialized(true);
        }
    }

    public Server getServer(int id) {
        return this.servers.get(id);
    }

    public Collection<Server> getServers() {
        return this.servers.values();
    }

    private boolean hasServer(int id) {
        return this.servers.contains(id);
    }

    public Server getServer(String name) {
        return this.servers.get(name);
    }

    /**
     * Reached from ensureServer only for an uncached server; it adds the server to the default
     * group, calls update on that group, schedules heat-chart rules and schedules each graph
     * already in the map for it.
     */
    private void registerNewServer(Server server) {
        if (hasServer(server.getId()))
            throw new RuntimeException("registering an existing server?");
        this.servers.put(server);
        Group group = getDefaultGroup();
        group.add(server);
        group.update();
        this.ruleManager.scheduleHeatChartRules(server);
        for (Graph graph : this.graphs.values()) {
            server.schedule(graph);
        }
    }

    /**
     * Returns the cached server with the inventory object's id, or builds one for this agent and
     * registers it.
     */
    Server ensureServer(Agent agent, InventoryObject obj) {
        Server server;
        if (hasServer(obj.getId())) {
            server = getServer(obj.getId());
        } else {
            server = new Server(agent, obj, this);
            registerNewServer(server);
            
        }
        return server;
    }

    /**
     * The default group's name is the localized DefaultUserGroup string; the group is created the
     * first time it is asked for.
     */
    public Group getDefaultGroup() {
        loadGroupCache();
        String name = this.rc.nls().getString("DefaultUserGroup");
        // create default group if not done before.
        synchronized (this.groups) {
            // createGroup takes this same lock again, so no other thread can add the group between
            // this check and its creation.
            if (this.groups.contains(name)) {
                return getGroup(name);
            } else {
                return createGroup(name);
            }
        }
    }

    public Collection<Group> getGroups() {
        loadGroupCache();
        return this.groups.values();
    }

    public Group getGroup(String name) {
        loadGroupCache();
        return this.groups.get(name);
    }

    public Group getGroup(int id) {
        loadGroupCache();
        return this.groups.get(id);
    }

    /**
     * Throws GroupException if the name is already cached; otherwise saves a new NamedGroup and
     * caches a Group wrapping it.
     */
    public Group createGroup(String name) {
        synchronized (this.groups) {
            loadGroupCache();
            if (this.groups.contains(name)) {
                throw new GroupException(this.rc.nls().getString("GroupExists", name));
            }
            NamedGroup sg = new NamedGroup(name);
            this.db.save(sg);
            Group group = new Group(sg, this);
            this.groups.put(group);
            return group;
        }
    }

    /**
     * Like the user cache, the initialized flag marks loading done, so an empty group table is not
     * reread.
     */
    private void loadGroupCache() {
        synchronized (this.groups) {
            if (this.groups.isInitialized())
                return;
            Collection<NamedGroup> sgs = this.db.getGroups();
            for (NamedGroup sg : sgs) {
                Group group = new Group(sg, this);
                this.groups.put(group);
            }
            this.groups.setInitialized(true);
        }
    }

    public void delete(Group group) {
        synchronized (this.groups) {
            this.db.remove(group.dao());
            this.groups.remove(group);
        }
    }

    Persistence persistence() {
        return this.db;
    }

    public ResourceContainer rc() {
        return this.rc;
    }
    
    /**
     * The name resolves relative to this class's package; if the resource is absent,
     * getResourceAsStream returns null and that null is passed on to ResourceLoader.
     */
    ResourceLoader loadDefaultResources() {
        InputStream is = getClass().getResourceAsStream("BasicRules.jar");
        return new ResourceLoader(is, rc);
    }

    public Alarms getAlarms(AlarmFilter filter) {
        return this.ruleManager.getAlarms(filter);
    }

    RuleManager ruleManager() {
        return this.ruleManager;
    }
    
    /**
     * Read-only view over the live map values, so it reflects graphs imported later.
     */
    public Collection<Graph> getGraphs() {
        return Collections.unmodifiableCollection(this.graphs.values());
    }
    
    void importGraphs(List<GraphDesign> gd) {
        loadGraphCache();
        for (GraphDesign g: gd) {
            importGraph(g);
        }
    }
    
    /**
     * Creates and stores a graph when none matches; an existing one is updated only when the
     * design's version number is strictly higher, e.g. stored 2 and design 3 updates, while 3 and
     * 3 leaves it unchanged.
     */
    private void importGraph(GraphDesign graphDesign) {
        loadGraphCache();
        Graph graph = findExistingGraph(graphDesign);
        if (graph == null) {
            TimeSeriesExpressionGraph tseg = this.db.createGraph(graphDesign);
            graphs.put(tseg.getUuid(), new Graph(tseg, chartRenderer));
        } else {
            Version oldVer = graph.getVersion();
            Version newVer = graphDesign.getVersion();
            if (oldVer.intValue() < newVer.intValue()) {
                graph.updateFrom(graphDesign);
            }
        }
    }
    
    /**
     * A design without a UUID matches the first graph whose title is equal ignoring case; with a
     * UUID only the map lookup counts and titles are not compared.
     */
    private Graph findExistingGraph(GraphDesign graph) {
        UUID uuid = graph.getUuid();
        Graph existingGraph = null;
        if (uuid == null) {
            for (Graph g: graphs.values()) {
                if (g.getTitle().equalsIgnoreCase(graph.getTitle())) {
                    existingGraph = g;
                    break;
                }
            }
        } else {
            existingGraph = graphs.get(uuid);
        }
        return existingGraph;
    }
    
    /**
     * Emptiness means unloaded, so while no graphs are stored the database is queried on every
     * call.
     */
    private void loadGraphCache() {
        synchronized (this.graphs) {
            if (graphs.size() > 0)
                return;
            Collection<TimeSeriesExpressionGraph> tsegs = this.db.getGraphs();
            for (TimeSeriesExpressionGraph tseg: tsegs) {
                graphs.put(tseg.getUuid(), new Graph(tseg, chartRenderer));
            }
        }
    }

    public Map<String, String> getPreferences() {
        return this.db.getPreferences();
    }
    
    public void setPreference(String key, String value) {
        this.db.setPreference(key, value);
    }
    
    public String getPreference(String key) {
        return this.db.getPreference(key);
    }
    
    public boolean isPreferenceSet(String key) {
        return this.db.isPreferenceSet(key);
    }
    
    /**
     * WARNING: this value is unbuffered; the preference is read on every call.
     */
    public boolean tolerantDataCollection() {
        // A missing preference means tolerant; otherwise Boolean.parseBoolean returns true only
        // for "true" in any case, so "yes" or "1" give false.
        String pref = this.db.getPreference("TOLERANT_DATACOLLECTION");
        if (pref == null)
            return true;
        return Boolean.parseBoolean(pref);
    }
    
    public Interval dataCollectionInterval() {
        return this.rc.dataCollectionInterval();
    }
    
    void postDataCollections(Runnable dcs) {
        dcWriter.addDataCollections(dcs);
    }
    
    // linear search over all servers and their addresses
    public Server findServer(InetSocketAddress masterId) {
        // Returns the first server holding an address equal to masterId under
        // InetSocketAddress.equals, or null when none does.
        Collection<Server> s = this.servers.values();
        for (Server server: s) {
            for (InetSocketAddress addr: server.getSocketAddrs()) {
                if (masterId.equals(addr))
                    return server;
            }
        }
        return null;
    }
    
}
