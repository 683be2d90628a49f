/*
 * Represents a rule category stored by Hibernate, identified by an id and holding only a name.
 * getRules runs a criteria query for the HibRule rows whose category id matches this one, inside a
 * persistence transaction, and attaches the persistence object to each result. A name found in the
 * system category list marks a category as immutable, and renaming such a category is refused.
 */
package com.mysql.etools.scratch.pom.hib;

import com.mysql.etools.scratch.bo.rule.Rule;
import com.mysql.etools.scratch.bo.rule.RuleCategory;
import com.mysql.merlin.server.monitors.dao.Category;
import com.mysql.merlin.util.common.CollectionUtils;

import java.util.Collection;
import java.util.List;

import org.hibernate.Criteria;
import org.hibernate.criterion.Restrictions;
import org.hibernate.criterion.SimpleExpression;

@SuppressWarnings("serial")
class HibRuleCategory implements RuleCategory
{
    private int id;
    private String name0;
    /**
     * Transient; it must be set through the constructor or setPersistence before getRules is
     * called, since that call runs through it.
     */
    private transient HibPersistence persistence;
    
    HibRuleCategory()
    {
    }
    
    @Override
    public String toString()
    {
        return name0;
    }
    
    HibRuleCategory(String name, HibPersistence hibPersistence)
    {
        this.name0 = name;
        this.setPersistence(hibPersistence);
    }
    
    void setPersistence(HibPersistence hibPersistence)
    {
        this.persistence = hibPersistence;
    }
    
    @Override
    public String getName()
    {
        return name0;
    }
    
    /**
     * Runs the query through asTransaction, matching on the id field, and returns a read-only view
     * typed as Rule.
     */
    @Override
    public Collection<Rule> getRules()
    {
        HibernateAction<Collection<Rule>> action = new HibernateAction<Collection<Rule>>()
        {
            @SuppressWarnings("unchecked")
            @Override
            public Collection<Rule> execute(TransactionContext context)
            {
                Criteria crit = context.session().createCriteria(HibRule.class);
                SimpleExpression expr = Restrictions.eq("category.id", id);
                crit.add(expr);
                List<HibRule> list = crit.list();
                for (HibRule rule : list)
                {
                    // Rules loaded by the query carry no persistence of their own, and without
                    // this their setters would not save.
                    rule.setPersistence(persistence);
                }
                return
                        (CollectionUtils.<Rule> unmodifiableSuperCollection(Rule.class, list));
            }
        };
        return persistence.asTransaction(action);
    }
    
    @Override
    public boolean isImmutable()
    {
        return (Category.systemCategoryList.contains(name0));
    }
    
    /**
     * Throws a RuntimeException for system categories. Any other name goes through setName0, which
     * changes only the in-memory field.
     */
    @Override
    public void setName(String newName)
    {
        if (isImmutable())
        {
            throw new RuntimeException("cannot rename a system category");
        }
        setName0(newName);
    }
    
    /**
     * Hibernate use.
     */
    void setName0(String name)
    {
        this.name0 = name;
    }
    
    /**
     * Hibernate use.
     */
    String getName0()
    {
        return name0;
    }
    
    /**
     * Hibernate use.
     */
    int getId()
    {
        return id;
    }
    
    /**
     * Hibernate use.
     */
    void setId(int id)
    {
        this.id = id;
    }
    
}
