/*
 * Runs the shared InventoryObjectTest cases against a new MemoryPersistence for each
 * newPersistence call.
 */
package com.mysql.etools.scratch.pom.mem;

import com.mysql.etools.scratch.pom.InventoryObjectTest;
import com.mysql.etools.scratch.pom.Persistence;

public class MemoryInventoryObjectTest extends InventoryObjectTest {

	@Override
	protected Persistence newPersistence() {
		return new MemoryPersistence();
	}

}
