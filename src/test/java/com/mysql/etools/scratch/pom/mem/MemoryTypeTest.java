/*
 * Runs the shared TypeTest cases against the in-memory store, because newPersistence supplies a
 * MemoryPersistence.
 */
package com.mysql.etools.scratch.pom.mem;

import com.mysql.etools.scratch.pom.Persistence;
import com.mysql.etools.scratch.pom.TypeTest;

public class MemoryTypeTest extends TypeTest {

    @Override
    protected Persistence newPersistence() {
        return new MemoryPersistence();
    }
}
