/*
 * Runs the shared UserTest cases against the in-memory store, because newPersistence supplies a
 * MemoryPersistence.
 */
package com.mysql.etools.scratch.pom.mem;

import com.mysql.etools.scratch.pom.Persistence;
import com.mysql.etools.scratch.pom.UserTest;

public class MemoryUserTest extends UserTest {

    @Override
    protected Persistence newPersistence() {
        return new MemoryPersistence();
    }
}
