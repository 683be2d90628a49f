/*
 * Keeps a monitoring rule as an object stored by Hibernate, built from a Monitor definition.
 * updateFrom copies the monitor's text fields, resolves its category by name through
 * HibPersistence and rebuilds the variable set. Unless the rule is marked dirty, it also replaces
 * the default frequency and thresholds, and then it saves. Public setters change one field and
 * save at once when a persistence object is attached. The package-private accessors let Hibernate
 * read and fill stored values without saving. The UUID object and the persistence link are
 * transient, and getUuidStr and setUuidStr give Hibernate the UUID's string form.
 */
package com.mysql.etools.scratch.pom.hib;

import com.mysql.etools.scratch.bo.ExpressionVariable;
import com.mysql.etools.scratch.bo.rule.Rule;
import com.mysql.etools.scratch.bo.rule.RuleThreshold;
import com.mysql.merlin.server.monitors.dao.Collect;
import com.mysql.merlin.server.monitors.dao.Monitor;
import com.mysql.merlin.server.monitors.dao.Threshold;
import com.mysql.merlin.util.common.CollectionUtils;
import com.mysql.util.Interval;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

@SuppressWarnings("serial")
class HibRule implements Rule
{
    private int    id;
    /**
     * Transient; it is rebuilt whenever setUuidStr runs, and setUuid always changes it together
     * with uuidStr.
     */
    private transient UUID uuid;
    private String uuidStr;
    private boolean certified;
    private String version;
    private String name;
    private String expression;
    private String description;
    private String advice;
    private String command;
    private String info;
    private String copyright;
    private HibRuleCategory category;
    private long defFrequency;
    private Set<ExpressionVariable> variables0 = new HashSet<ExpressionVariable>();
    private Set<RuleThreshold> thresholds0 = new HashSet<RuleThreshold>();
    /**
     * Set once a user changes the default frequency. From then on, updateFrom keeps the local
     * frequency and thresholds instead of taking the monitor's.
     */
    private boolean dirty;
    /**
     * Transient, so a rule loaded by Hibernate has no persistence until setPersistence is called,
     * and until then the saving setters skip the save.
     */
    private transient HibPersistence db;
    
    HibRule()
    {
    }
    
    /**
     * db must be assigned before updateFrom runs, because updateFrom uses it to resolve the
     * category and to save.
     */
    public HibRule(Monitor monitor, HibPersistence db)
    {
        this.db = db;
        updateFrom(monitor);
    }
    
    @Override
    public String toString()
    {
        return name;
    }
    
    /**
     * Requires db to be set, since both the category lookup and the final save go through it.
     * Variables are always rebuilt, but while dirty is true the frequency and thresholds keep
     * their current values. For example, after setDefaultFrequency has stored 300000 ms, a later
     * update from a monitor with a different frequency still leaves 300000.
     */
    public void updateFrom(Monitor monitor)
    {
        setUuid(monitor.getUuid());
        certified = monitor.isCertified();
        version = monitor.getVersion();
        this.name = monitor.getName();
        expression = monitor.getExpression();
        description = monitor.getDescription();
        advice = monitor.getAdvice();
        command = monitor.getCommand();
        info = monitor.getInfo();
        copyright = monitor.getCopyright();
        // Looks the category up by name through the persistence layer instead of keeping the
        // monitor's own category object.
        category = db.ensureRuleCategory(monitor.getCategory().getName());
        translateCollectables(monitor);
        if (!dirty)
        {
            defFrequency = new Interval(monitor.getDefaultFrequency()).toMilliseconds();
            translateThresholds(monitor);
        }
        db.saveOrUpdate(this);
    }
    
    /**
     * Clears the set and rebuilds it with a fresh HibRuleThreshold for each monitor threshold; an
     * empty monitor list leaves the rule with no thresholds.
     */
    private void translateThresholds(Monitor monitor)
    {
        thresholds0.clear();
        Threshold[] tl = monitor.getThresholdsList();
        for (Threshold threshold : tl)
        {
            HibRuleThreshold mt = new HibRuleThreshold(threshold);
            thresholds0.add(mt);
        }
    }
    
    /**
     * Uses the same clear-and-rebuild as the thresholds, and each collect becomes a
     * HibExpressionVariable that is given the persistence object.
     */
    private void translateCollectables(Monitor monitor)
    {
        variables0.clear();
        Collect[] cl = monitor.getCollectList();
        for (Collect collect : cl)
        {
            variables0.add(new HibExpressionVariable(collect, db));
        }
    }
    
    public Interval getDefaultFrequency()
    {
        return new Interval(getDefFrequency());
    }
    
    /**
     * Marks the rule dirty so that later updateFrom calls do not overwrite the value chosen here.
     */
    public void setDefaultFrequency(Interval freq)
    {
        setDefFrequency(freq.toMilliseconds());
        this.dirty = true;
        saveOrUpdate();
    }
    
    /**
     * hibernate use
     */
    void setDefFrequency(long milliseconds)
    {
        this.defFrequency = milliseconds;
    }
    
    /**
     * hibernate use
     */
    long getDefFrequency()
    {
        return this.defFrequency;
    }
    
    public String getAdvice()
    {
        return advice;
    }
    
    /**
     * Reattaches this rule's persistence to the category on every call, because a category loaded
     * by Hibernate carries none.
     */
    public HibRuleCategory getCategory()
    {
        if (this.category != null)
        {
            this.category.setPersistence(db);
        }
        return this.category;
    }
    
    public Collection<ExpressionVariable> getVariables()
    {
        return Collections.unmodifiableCollection(this.variables0);
    }
    
    public String getCommand()
    {
        return command;
    }
    
    public String getCopyright()
    {
        return isCertified() ? copyright : "";
    }
    
    public String getDescription()
    {
        return description;
    }
    
    public String getExpression()
    {
        return expression;
    }
    
    public int getId()
    {
        return id;
    }
    
    public String getInfo()
    {
        return info;
    }
    
    public String getName()
    {
        return name;
    }
    
    /**
     * Returns a read-only view of the threshold set, typed as RuleThreshold.
     */
    public Collection<RuleThreshold> getThresholds()
    {
        return CollectionUtils.unmodifiableSuperCollection(RuleThreshold.class, thresholds0);
    }
    
    public UUID getUuid()
    {
        return uuid;
    }
    
    public String getVersion()
    {
        return version;
    }
    
    public boolean isCertified()
    {
        return certified;
    }
    
    public void setAdvice(String adv)
    {
        this.advice = adv;
        saveOrUpdate();
    }
    
    public void setCommand(String command)
    {
        this.command = command;
        saveOrUpdate();
    }
    
    public void setDescription(String desc)
    {
        this.description = desc;
        saveOrUpdate();
    }
    
    public void setExpression(String exp)
    {
        this.expression = exp;
        saveOrUpdate();
    }
    
    public void setInfo(String info)
    {
        this.info = info;
        saveOrUpdate();
    }
    
    /**
     * hibernate use
     */
    Set<ExpressionVariable> getVariables0()
    {
        return variables0;
    }
    
    /**
     * hibernate use
     */
    void setVariables0(Set<ExpressionVariable> variables)
    {
        this.variables0 = variables;
    }
    
    /**
     * hibernate use
     */
    void setId(int id)
    {
        this.id = id;
    }
    
    /**
     * hibernate use
     */
    void setUuid(UUID uuid)
    {
        this.uuid = uuid;
        this.uuidStr = uuid.toString();
    }
    
    /**
     * hibernate use
     */
    void setUuidStr(String uuid)
    {
        this.setUuid(UUID.fromString(uuid));
    }
    
    /**
     * hibernate use
     */
    String getUuidStr()
    {
        return uuidStr;
    }
    
    /**
     * hibernate use
     */
    void setCertified(boolean certified)
    {
        this.certified = certified;
    }
    
    /**
     * hibernate use
     */
    void setVersion(String version)
    {
        this.version = version;
    }
    
    /**
     * hibernate use
     */
    void setName(String name)
    {
        this.name = name;
    }
    
    /**
     * hibernate use
     */
    void setCopyright(String copyright)
    {
        this.copyright = copyright;
    }
    
    /**
     * hibernate use
     */
    void setCategory(HibRuleCategory category)
    {
        this.category = category;
    }
    
    /**
     * hibernate use
     */
    void setThresholds0(Set<RuleThreshold> thresholds)
    {
        this.thresholds0 = thresholds;
    }
    
    /**
     * hibernate use
     */
    Set<RuleThreshold> getThresholds0()
    {
        return thresholds0;
    }
    
    /**
     * hibernate use
     */
    void setPersistence(HibPersistence hibPersistence)
    {
        this.db = hibPersistence;
    }
    
    /**
     * hibernate use
     */
    boolean isDirty()
    {
        return dirty;
    }
    
    /**
     * hibernate use
     */
    void setDirty(boolean dirty)
    {
        this.dirty = dirty;
    }
    
    /**
     * Saves only when a persistence object is attached; otherwise changes stay in memory.
     */
    private void saveOrUpdate()
    {
        if (this.db != null)
        {
            this.db.saveOrUpdate(this);
        }
    }
    
}
