/*
 * Runs the inherited RuleTest cases against a fresh MemoryPersistence and adds a check that
 * removing a rule also takes it out of its category.
 */
package com.mysql.etools.scratch.pom.mem;

import com.mysql.etools.scratch.bo.rule.Rule;
import com.mysql.etools.scratch.pom.Persistence;
import com.mysql.etools.scratch.pom.RuleTest;

public class MemoryRuleTest extends RuleTest {
    protected Persistence newPersistence() {
        return new MemoryPersistence();
    }

    /**
     * A removed rule leaves both the store and its category.
     */
    public void testRemoveRule() {
        persistence().getType("mysql", "server").ensureAttribute("uptime", Long.class);
        persistence().createRule(createMonitorDef(false));
        Rule rule = persistence().getRules().iterator().next();
        persistence().remove(rule);
        assertTrue(persistence().getRules().isEmpty());
        // Category membership is kept by MemoryRule itself, so this is checked on its own, apart
        // from the store's rule list.
        assertTrue(rule.getCategory().getRules().isEmpty());
    }

}
