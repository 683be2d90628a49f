/*
 * Binds one rule to one inventory object and stores it with Hibernate, together with an evaluation
 * frequency, e-mail targets, an SNMP flag, variable bindings and the current alarm. A null
 * frequency means the schedule follows the rule's default frequency. Public setters change state
 * and save through the persistence object when one is attached. Loaded objects need
 * setPersistence, which also reaches the instances under their variable bindings. When an alarm
 * closes, alarmClosed saves it, then stores a fresh HibAlarm and the schedule together in one
 * transaction.
 */
package com.mysql.etools.scratch.pom.hib;

import com.mysql.etools.scratch.bo.EmailTarget;
import com.mysql.etools.scratch.bo.rule.Rule;
import com.mysql.etools.scratch.pom.InventoryObject;
import com.mysql.etools.scratch.pom.RuleAlarm;
import com.mysql.etools.scratch.pom.RuleSchedule;
import com.mysql.etools.scratch.pom.VariableBinding;
import com.mysql.util.Interval;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

@SuppressWarnings("serial")
class HibRuleSchedule implements RuleSchedule
{
    private int id;
    private Rule rule;
    private InventoryObject instance;
    /**
     * Held in milliseconds, or null to fall back to the rule's default frequency.
     */
    private Long frequency;
    private Set<EmailTarget> emailTargets = new HashSet<EmailTarget>();
    private boolean enabled = true;
    private boolean snmpEnabled = false;
    private Set<VariableBinding> variables = new HashSet<VariableBinding>();
    private HibAlarm alarm;
    private HibPersistence db;
    
    HibRuleSchedule()
    {
    }
    
    /**
     * variables must not be null, because addAll is called on it directly. A null targets array
     * leaves the target set empty, and a null freq stores no frequency, so getEvalFrequency asks
     * the rule instead.
     */
    HibRuleSchedule(
            Rule rule,
            InventoryObject instance,
            Interval freq,
            Collection<VariableBinding> variables,
            boolean snmpEnabled,
            EmailTarget[] targets,
            HibPersistence db)
    {
        this.db = db;
        this.rule = rule;
        this.instance = instance;
        this.frequency = freq != null ? freq.toMilliseconds() : null;
        this.snmpEnabled = snmpEnabled;
        if (targets != null)
        {
            emailTargets.addAll(Arrays.asList(targets));
        }
        this.variables.addAll(variables);
    }
    
    public String toString()
    {
        return this.rule.getName() + "@" + instance.getName();
    }
    
    @Override
    public Collection<VariableBinding> getVariableBindings()
    {
        return Collections.unmodifiableCollection(variables);
    }
    
    @Override
    public boolean getEnabled()
    {
        return enabled;
    }
    
    /**
     * For example, a stored 60000 yields an Interval of 60000 ms, while null yields whatever the
     * rule reports at call time, so later changes to the rule's default show through.
     */
    @Override
    public Interval getEvalFrequency()
    {
        if (frequency != null)
        {
            return new Interval(frequency);
        }
        else
        {
            return rule.getDefaultFrequency();
        }
    }
    
    @Override
    public int getId()
    {
        return id;
    }
    
    @Override
    public Rule getRule()
    {
        return rule;
    }
    
    @Override
    public InventoryObject getInstance()
    {
        return instance;
    }
    
    @Override
    public boolean getSnmpEnabled()
    {
        return snmpEnabled;
    }
    
    @Override
    public Collection<EmailTarget> getTargets()
    {
        return Collections.unmodifiableCollection(emailTargets);
    }
    
    @Override
    public void setEnabled(boolean enabled)
    {
        this.enabled = enabled;
        saveOrUpdate();
    }
    
    private void saveOrUpdate()
    {
        if (db != null)
        {
            this.db.saveOrUpdate(this);
        }
    }
    
    @Override
    public void setSnmpEnabled(boolean enabled)
    {
        snmpEnabled = enabled;
        saveOrUpdate();
    }
    
    /**
     * Replaces the whole target set; passing null clears it.
     */
    @Override
    public void setTargets(EmailTarget[] targets)
    {
        emailTargets.clear();
        if (targets != null)
        {
            emailTargets.addAll(Arrays.asList(targets));
        }
        saveOrUpdate();
    }
    
    @Override
    public void toggleEnabled()
    {
        enabled = !enabled;
        saveOrUpdate();
    }
    
    /**
     * Passing null makes the schedule follow the rule's default frequency again.
     */
    @Override
    public void setEvalFrequency(Interval freq)
    {
        frequency = freq != null ? freq.toMilliseconds() : null;
        saveOrUpdate();
    }
    
    @Override
    public RuleAlarm getAlarm()
    {
        return alarm;
    }
    
    /**
     * for Hibernate and hql use
     */
    Set<EmailTarget> getEmailTargets()
    {
        return emailTargets;
    }
    
    /** for Hibernate and hql use */
    
    void setEmailTargets(Set<EmailTarget> emailTargets)
    {
        this.emailTargets = emailTargets;
    }
    
    /** for Hibernate and hql use */
    
    Long getFrequency()
    {
        return frequency;
    }
    
    /** for Hibernate and hql use */
    
    void setFrequency(Long frequency)
    {
        this.frequency = frequency;
    }
    
    /** for Hibernate and hql use */
    
    void setVariables(Set<VariableBinding> variables)
    {
        this.variables = variables;
    }
    
    /** for Hibernate and hql use */
    
    Set<VariableBinding> getVariables()
    {
        return variables;
    }
    
    /** for hibernate and hql use */
    
    void setId(int id)
    {
        this.id = id;
    }
    
    /** for Hibernate and hql use */
    
    void setInstance(InventoryObject instance)
    {
        this.instance = instance;
    }
    
    void setRule(Rule rule)
    {
        this.rule = rule;
    }
    
    /*
     * Set database persistence implementation object in all the sub-objects fetched by Hibernate.
     */
    void setPersistence(HibPersistence db)
    {
        this.db = db;
        for (VariableBinding vbs : this.variables)
        {
            ((HibDcSchedule) vbs.getDcSchedule()).getAttribute0().getInstance().setPersistence(db);
        }
    }
    
    /**
     * Needs db to be set, since it calls db directly instead of the null-checked saveOrUpdate. The
     * current alarm is saved first and then replaced by a new alarm for this schedule.
     */
    void alarmClosed()
    {
        if (alarm != null)
        {
            db.saveOrUpdate(alarm);
        }
        alarm = new HibAlarm(this);
        saveNewAlarm();
    }
    
    /**
     * Saves the new alarm before the schedule that now refers to it, both in one transaction.
     */
    void saveNewAlarm()
    {
        HibernateAction<Object> action = new HibernateAction<Object>()
        {
            
            @Override
            public Object execute(TransactionContext context)
            {
                context.session().save(alarm);
                context.session().saveOrUpdate(HibRuleSchedule.this);
                return null;
            }
        };
        db.asTransaction(action);
    }
    
    /**
     * Saves only the given alarm, in its own transaction, without touching the schedule.
     */
    void updateAlarm(final HibAlarm a)
    {
        HibernateAction<Object> action = new HibernateAction<Object>()
        {
            
            @Override
            public Object execute(TransactionContext context)
            {
                context.session().saveOrUpdate(a);
                return null;
            }
        };
        db.asTransaction(action);
    }
    
    void setAlarm(HibAlarm alarm)
    {
        this.alarm = alarm;
    }
}
