/*
 * Runs the shared MiscTest cases against a new MemoryPersistence for each newPersistence call.
 */
package com.mysql.etools.scratch.pom.mem;

import com.mysql.etools.scratch.pom.MiscTest;
import com.mysql.etools.scratch.pom.Persistence;

public class MemoryMiscTest extends MiscTest {

	@Override
	protected Persistence newPersistence() {
		return new MemoryPersistence();
	}

}
