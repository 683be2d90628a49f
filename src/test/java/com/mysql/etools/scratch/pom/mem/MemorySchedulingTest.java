/*
 * Runs the inherited SchedulingTest cases against the in-memory store.
 */
package com.mysql.etools.scratch.pom.mem;

import com.mysql.etools.scratch.pom.Persistence;
import com.mysql.etools.scratch.pom.SchedulingTest;

public class MemorySchedulingTest extends SchedulingTest {
    /**
     * Each call returns a separate store with empty collections, though rule and schedule ids come
     * from static counters and keep rising.
     */
    protected Persistence newPersistence() {
        return new MemoryPersistence();
    }

}
