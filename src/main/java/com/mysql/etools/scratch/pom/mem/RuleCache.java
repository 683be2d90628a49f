/*
 * Holds the in-memory rules keyed by UUID and the set of rule categories. Every method is
 * synchronized on the cache, so both collections change under one lock. Getters return
 * unmodifiable snapshots. Removing a rule also takes it out of its category's rule list, and a
 * category can be removed only once it has no rules.
 */
package com.mysql.etools.scratch.pom.mem;

import com.mysql.etools.scratch.bo.rule.Rule;
import com.mysql.etools.scratch.bo.rule.RuleCategory;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

class RuleCache {

    private final Map<UUID, MemoryRule> uuidMap = new HashMap<UUID, MemoryRule>();

    private final Set<MemoryRuleCategory> categories = new HashSet<MemoryRuleCategory>();

    synchronized MemoryRuleCategory ensureCategory(String name) {
        // A linear scan that matches names ignoring case, so "Security" and "security" resolve to
        // one category; a new category is created only when nothing matches.
        for (MemoryRuleCategory mrc : categories) {
            if (name.equalsIgnoreCase(mrc.getName())) {
                return mrc;
            }
        }
        MemoryRuleCategory mrc = new MemoryRuleCategory(name);
        categories.add(mrc);
        return mrc;
    }

    synchronized Collection<MemoryRule> getRules() {
        // Read-only copy of the rules as they stand now.
        return Collections.unmodifiableCollection(new ArrayList<MemoryRule>(uuidMap.values()));
    }

    synchronized Collection<MemoryRuleCategory> getCategories() {
        return Collections.unmodifiableCollection(new ArrayList<MemoryRuleCategory>(categories));
    }

    synchronized void remove(RuleCategory rc) {
        if (!rc.getRules().isEmpty()) {
            throw new RuntimeException("cannot delete a non-empty rule");
        }
        categories.remove(rc);
    }

    synchronized boolean hasRule(UUID uuid) {
        return uuidMap.containsKey(uuid);
    }

    /**
     * A rule whose UUID is already present replaces the earlier entry.
     */
    synchronized void put(MemoryRule rule) {
        uuidMap.put(rule.getUuid(), rule);
    }

    synchronized void remove(Rule rule) {
        MemoryRule removed = uuidMap.remove(rule.getUuid());
        removed.getCategory().rules.remove(removed);
        uuidMap.remove(removed);
    }
}
