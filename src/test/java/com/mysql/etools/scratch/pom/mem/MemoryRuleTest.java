package com.mysql.etools.scratch.pom.mem;

import com.mysql.etools.scratch.pom.Persistence;
import com.mysql.etools.scratch.pom.RuleTest;

/**
 * Runs the shared RuleTest cases against a new in-memory persistence.
 */
public class MemoryRuleTest extends RuleTest {
    protected Persistence newPersistence() {
        return new MemoryPersistence();
    }

}
