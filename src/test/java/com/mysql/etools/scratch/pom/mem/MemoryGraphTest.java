/*
 * Runs the shared GraphTest cases against a new MemoryPersistence for each newPersistence call.
 */
package com.mysql.etools.scratch.pom.mem;

import com.mysql.etools.scratch.pom.GraphTest;
import com.mysql.etools.scratch.pom.Persistence;

public class MemoryGraphTest extends GraphTest {

	@Override
	protected Persistence newPersistence() {
		return new MemoryPersistence();
	}

}
