/*
 * Runs the shared GroupTest cases against a new MemoryPersistence for each newPersistence call.
 */
package com.mysql.etools.scratch.pom.mem;

import com.mysql.etools.scratch.pom.GroupTest;
import com.mysql.etools.scratch.pom.Persistence;

public class MemoryGroupTest extends GroupTest {

	@Override
	protected Persistence newPersistence() {
		return new MemoryPersistence();
	}

}
