/*
 * Holds a named set of rules. MemoryRule.updateFrom adds and removes members, and callers see only
 * a read-only view. A category whose current name is in Category.systemCategoryList cannot be
 * renamed.
 */
package com.mysql.etools.scratch.pom.mem;

import com.mysql.etools.scratch.bo.rule.Rule;
import com.mysql.etools.scratch.bo.rule.RuleCategory;
import com.mysql.merlin.server.monitors.dao.Category;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

class MemoryRuleCategory implements RuleCategory {
    private String name;
    /**
     * Package-private so that MemoryRule can add and remove itself directly.
     */
    final Set<Rule> rules = new HashSet();

    MemoryRuleCategory(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public Collection<Rule> getRules() {
        return Collections.unmodifiableCollection(rules);
    }

    /**
     * Checked against the current name on every call, not fixed when the category is built.
     */
    public boolean isImmutable() {
        return Category.systemCategoryList.contains(name);
    }
    public void setName(String newName) {
        if (isImmutable())
            throw new RuntimeException("cannot rename a system category");
        name = newName;
    }
}
