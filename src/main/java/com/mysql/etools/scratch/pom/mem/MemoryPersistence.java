/*
 * Keeps every persisted object of the program in plain Java collections in memory, as an
 * implementation of the Persistence interface. Each kind of object has its own collection, and
 * most create methods lock that collection around a check and an insert, so a duplicate name, uuid
 * or rule and instance pair ends in an exception. Rules sit in a RuleCache, and each MemoryRule
 * asks this store for its category through ensureRuleCategory. Rule schedules put their alarms
 * into the alarm map owned here. Groups are stored and handed out as clones, and the transaction
 * methods just run the job at once.
 */
package com.mysql.etools.scratch.pom.mem;

import com.mysql.etools.exception.UserExistsException;
import com.mysql.etools.scratch.bo.EmailTarget;
import com.mysql.etools.scratch.bo.GraphScheduleBuilder;
import com.mysql.etools.scratch.bo.RuleScheduleBuilder;
import com.mysql.etools.scratch.bo.User;
import com.mysql.etools.scratch.bo.rule.AlarmFilter;
import com.mysql.etools.scratch.bo.rule.Rule;
import com.mysql.etools.scratch.bo.rule.RuleCategory;
import com.mysql.etools.scratch.pom.GraphDesign;
import com.mysql.etools.scratch.pom.InventoryObject;
import com.mysql.etools.scratch.pom.NamedGroup;
import com.mysql.etools.scratch.pom.Persistence;
import com.mysql.etools.scratch.pom.RuleAlarm;
import com.mysql.etools.scratch.pom.RuleAlarms;
import com.mysql.etools.scratch.pom.RuleSchedule;
import com.mysql.etools.scratch.pom.TimeSeriesExpressionGraph;
import com.mysql.etools.scratch.pom.Type;
import com.mysql.etools.scratch.pom.VariableBinding;
import com.mysql.merlin.server.ResourceContainer;
import com.mysql.merlin.server.monitors.AbstractExpressionParser;
import com.mysql.merlin.server.monitors.JepExpressionParser;
import com.mysql.merlin.server.monitors.dao.Monitor;
import com.mysql.merlin.util.common.CollectionUtils;
import com.mysql.util.Interval;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class MemoryPersistence implements Persistence {
    /**
     * Maps a namespace name to its namespace, whose own map holds the types; getType fills both
     * levels lazily.
     */
    private final Map<String,MemoryNamespace> namespaces = new HashMap();
    private final List<User> users = new LinkedList();
    private final List<NamedGroup> groups = new LinkedList();
    private final RuleCache rules = new RuleCache();
    /**
     * Schedules are found by a linear scan in findRuleSchedule that compares rule uuid and
     * inventory object id, not by set equality.
     */
    private Set<MemoryRuleSchedule> ruleSchedules = new HashSet();
    /**
     * Maps alarm id to alarm; this same map object is handed to each MemoryRuleSchedule, which
     * adds its alarms to it, and findAlarm and getAlarms read it.
     */
    private Map<Integer,MemoryAlarm> alarms = new HashMap();
    private Set<MemoryEmailTarget> emailTargets = new HashSet();
    private Map<String,String> preferences = new HashMap();
    private Map<UUID,MemoryGraph> graphs = new HashMap();
    /**
     * Id for the next new group; it starts at 1 and only grows, so the id of a removed group is
     * not handed out again.
     */
    private int nextGroupId = 1;

    /**
     * Never returns null: a missing namespace or type is created and stored. The namespaces lock
     * is held only for the namespace lookup, and the namespace's own lock guards its types, so
     * repeated getType("mysql", "server") calls return the same instance.
     */
    public Type getType(String namespace, String name) {
        MemoryNamespace ns;
        synchronized(namespaces) {
            ns = namespaces.get(namespace);
            if (ns == null) {
                ns = new MemoryNamespace(namespace);
                namespaces.put(namespace, ns);
            }
        }
        Type type;
        synchronized (ns) {
            type = ns.types.get(name);
            if (type == null) {
                type = new MemoryType(ns, name);
                ns.types.put(name, type);
            }
        }
        return type;
    }

    public User createUser(String name, String password, String role) {
        User user;
        synchronized(users) {
            // Names match without regard to case, so "Admin" collides with "admin"; findUser takes
            // the users lock again, which Java allows for the thread that already holds it.
            User existingUser = findUser(name);
            if (existingUser != null) {
                throw new UserExistsException(name);
            }
            existingUser = new MemoryUser(name, password, role);
            users.add(existingUser);
            user = existingUser;
        }
        return user;
    }
    /**
     * Linear scan by id; returns null when no stored user has that id.
     */
    public User findUser(int id) {
        synchronized (users) {
            for (User user : users) {
                if (user.getId() == id) {
                    return user;
                }
            }
            return null;
        }
    }

    public User findUser(String name) {
        synchronized (users) {
            for (User user : users) {
                if (user.getName().equalsIgnoreCase(name)) {
                    return user;
                }
            }
            return null;
        }
    }
    public void remove(User user) {
        synchronized(users) {
            users.remove(user);
        }
    }

    /**
     * The view wraps the live list, so later createUser and remove calls show through it.
     */
    public Collection<User> getUsers() {
        Collection collection;
        synchronized(users) {
            collection = Collections.unmodifiableCollection(users);
        }
        return collection;
    }

    /**
     * Takes no lock of its own; callers must already hold the groups monitor, as save and remove
     * do.
     */
    private NamedGroup getGroup(int id) {
        for (NamedGroup group : groups) {
            if (id == group.getId())
                return group;
        }
        return null;
    }
    private boolean groupNameExists(String name) {
        for (NamedGroup group : groups) {
            if (name.equalsIgnoreCase(group.getName()))
                return true;
        }
        return false;
    }
    public void remove(NamedGroup group) {
        synchronized(groups) {
            boolean found = groups.remove(group);
            if (!found) {
                // stored groups are clones, so fall back to matching by id
                NamedGroup existingGroup = getGroup(group.getId());
                groups.remove(existingGroup);
            }
        }
    }

    /**
     * Callers get copies, so editing one changes nothing stored until it is passed to save.
     */
    public Collection<NamedGroup> getGroups() {
        Collection<NamedGroup> clone = new LinkedList();
        synchronized(groups) {
            for (NamedGroup group : groups)
                clone.add(group.clone());
        }
        return Collections.unmodifiableCollection(clone);
    }

    /**
     * A group whose id is already stored replaces the stored copy. Otherwise its name must be new
     * (without regard to case), and it gets the next id. Example: with nextGroupId at 1, saving a
     * new group "web" sets its id to 1, stores a clone and leaves nextGroupId at 2.
     */
    public void save(NamedGroup group) {
        synchronized(groups) {
            NamedGroup idExists = getGroup(group.getId());
            if (idExists != null) {
                // idExists is the stored clone itself, so the first groups.remove inside remove
                // finds it.
                remove(idExists);
            } else {
                if (groupNameExists(group.getName())) {
                    throw new RuntimeException("group \""+group.getName()+"\" exists.");
                }
                // The id is written onto the caller's object before cloning, so the caller and the
                // stored clone both carry it.
                group.setId(nextGroupId++);
            }
            groups.add(group.clone());
        }
    }

    /**
     * The MemoryRule constructor calls back into ensureRuleCategory and adds itself to that
     * category, so the category exists before the rule is put in the cache.
     */
    public Rule createRule(Monitor monitorDef) {
        UUID uuid = monitorDef.getUuid();
        MemoryRule mr;
        synchronized (rules) {
            if (rules.hasRule(uuid))
                throw new RuntimeException("rule with uuid "+uuid+" exists.");
            mr = new MemoryRule(monitorDef, this);
            rules.put(mr);
        }
        return mr;
    }

    public Collection<RuleCategory> getRuleCategories() {
        Collection<MemoryRuleCategory> categories = rules.getCategories();
        return CollectionUtils.unmodifiableSuperCollection(RuleCategory.class, categories);
    }

    public Collection<Rule> getRules() {
        Collection<MemoryRule> memoryRules = rules.getRules();
        return CollectionUtils.unmodifiableSuperCollection(Rule.class, memoryRules);
    }

    public MemoryRuleCategory ensureRuleCategory(String name) {
        return rules.ensureCategory(name);
    }

    public void remove(Rule rule) {
        rules.remove(rule);
    }

    public void remove(RuleCategory ruleCategory) {
        rules.remove(ruleCategory);
    }

    /**
     * Allows at most one schedule per rule uuid and inventory object id. bindCollections runs only
     * after that check passes, and the new schedule adds its first alarm to alarms while it is
     * constructed.
     */
    public RuleSchedule scheduleRule(RuleScheduleBuilder builder) {
        MemoryRuleSchedule schedule;
        synchronized(ruleSchedules) {
            Rule rule = builder.getRule();
            InventoryObject instance = builder.getInstance();
            Interval freq = builder.getInterval();
            boolean snmp = builder.isSnmpEnabled();
            EmailTarget[] targets = builder.getTargets();
            MemoryRuleSchedule mrs = findRuleSchedule(rule, instance);
            if (mrs != null)
                throw new RuntimeException("schedule exists");
            Collection<VariableBinding> vbs = builder.bindCollections();
            mrs = new MemoryRuleSchedule(rule, instance, freq, vbs, snmp, targets, alarms);
            ruleSchedules.add(mrs);
            schedule = mrs;
        }
        return schedule;

    }

    private MemoryRuleSchedule findRuleSchedule(Rule rule, InventoryObject obj) {
        synchronized(ruleSchedules) {
            for (MemoryRuleSchedule rs : ruleSchedules) {
                if (isScheduleForRuleAndObj(rule, obj, rs))
                    return rs;
            }
        }
        return null;
    }
    private boolean isScheduleForRuleAndObj(Rule rule, InventoryObject obj, RuleSchedule rs) {
        return sameRule(rule, rs) && isSameInventoryObject(obj, rs);
    }
    private boolean isSameInventoryObject(InventoryObject obj, RuleSchedule rs) {
        return isSameInventoryObject(obj, rs.getInstance());
    }
    /**
     * Two inventory objects count as the same when their ids are equal, even if they are different
     * instances.
     */
    private boolean isSameInventoryObject(InventoryObject o1, InventoryObject o2) {
        return o1.getId() == o2.getId();
    }

    private boolean sameRule(Rule rule, RuleSchedule rs) {
        return rule.getUuid().equals(rs.getRule().getUuid());
    }

    public Collection<RuleSchedule> getRuleSchedules() {
        return CollectionUtils.unmodifiableSuperCollection(RuleSchedule.class, ruleSchedules);
    }

    public RuleAlarm findAlarm(int id) {
        return alarms.get(id);
    }

    /**
     * The result covers every stored alarm, and its count is the size of that view.
     */
    public RuleAlarms getAlarms(AlarmFilter filter) {
        Collection<RuleAlarm> alarmsView = CollectionUtils.unmodifiableSuperCollection(RuleAlarm.class, alarms.values());
        return new RuleAlarms(alarmsView.size(), alarmsView);
    }

    /**
     * Package-private lookup without regard to case; createEmailTarget calls it while already
     * holding the same lock.
     */
    MemoryEmailTarget findEmailTarget(String name) {
        synchronized(emailTargets) {
            for (MemoryEmailTarget tgt : emailTargets) {
                if (name.equalsIgnoreCase(tgt.getName()))
                    return tgt;
            }
        }
        return null;
    }
    public EmailTarget createEmailTarget(String name, String recv) {
        MemoryEmailTarget target;
        synchronized(emailTargets) {
            MemoryEmailTarget et = findEmailTarget(name);
            if (et != null)
                throw new RuntimeException("target "+name+" already exists");
            et = new MemoryEmailTarget(name, recv, this);
            emailTargets.add(et);
            target = et;
        }
        return target;
    }

    public Collection<EmailTarget> getEmailTargets() {
        return CollectionUtils.unmodifiableSuperCollection(EmailTarget.class, emailTargets);
    }

    public void remove(EmailTarget target) {
        synchronized(emailTargets) {
            emailTargets.remove(target);
        }
    }

    public String getPreference(String key) {
        return preferences.get(key);
    }

    public Map<String,String> getPreferences() {
        return Collections.unmodifiableMap(preferences);
    }

    /**
     * A null value removes the key, so isPreferenceSet then returns false and getPreference
     * returns null.
     */
    public void setPreference(String key, String value) {
        if (value == null)
            preferences.remove(key);
        else
            preferences.put(key, value);
    }

    public boolean isPreferenceSet(String key) {
        return preferences.containsKey(key);
    }

    public TimeSeriesExpressionGraph createGraph(GraphDesign design) {
        MemoryGraph graph;
        synchronized(graphs) {
            MemoryGraph mg = graphs.get(design.getUuid());
            if (mg != null)
                throw new RuntimeException("graph{"+design.getUuid()+"} "+mg.getTitle()+ " already exists");
            mg = new MemoryGraph(design, this);
            graphs.put(mg.getUuid(), mg);
            graph = mg;
        }
        return graph;
    }

    public Collection<TimeSeriesExpressionGraph> getGraphs() {
        Collection<MemoryGraph> memoryGraphs = graphs.values();
        return CollectionUtils.unmodifiableSuperCollection(TimeSeriesExpressionGraph.class, memoryGraphs);
    }

    /**
     * The graph must already exist through createGraph; otherwise graphs.get returns null and the
     * next line throws NullPointerException. Each graph holds at most one ServerGraph per
     * instance, found through findServer.
     */
    public void scheduleGraph(GraphScheduleBuilder gsb) {
        MemoryGraph mg = graphs.get(gsb.getGraph().getUuid());
        ServerGraph sg = mg.findServer(gsb.getInstance());
        if (sg != null)
            throw new RuntimeException("graph schedule exists");
        Collection<VariableBinding> dcs = gsb.bindCollections();
        sg = new ServerGraph(gsb.getInstance(), dcs);
        mg.addServer(sg);
    }


    /**
     * Runs the job at once on the calling thread, with nothing to roll back if it fails.
     */
    public void asTransaction(Runnable job) {
        warnNonTransactional();
        job.run();
    }

    /**
     * There is no pending transaction to wait for, so the callback runs immediately.
     */
    public void onCommit(Runnable runMe) {
        warnNonTransactional();
        runMe.run();
    }

    private void warnNonTransactional() {
        // Boolean.getBoolean reads the system property with this name and is true only when its
        // value equals "true", ignoring case, so the warning is off by default.
        if (Boolean.getBoolean("TODO")) {
            System.err.println("WARNING:  transacation API called on non-transactional memory storage.  OK for testing, but do not use for production.");
        }

    }

    /**
     * Builds a new parser on every call; nothing is cached.
     */
    public AbstractExpressionParser getExpressionParser(ResourceContainer rc) {
        return new JepExpressionParser("0", new String[0], rc.str());
    }
}
