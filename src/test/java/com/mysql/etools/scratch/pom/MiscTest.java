package com.mysql.etools.scratch.pom;

import com.mysql.etools.scratch.bo.EmailTarget;

import java.util.Collection;

/**
 * Test additional Persistence things.
 */
public abstract class MiscTest extends PersistenceTestCase {

	public void testEmailTargetManagement() {
		final Persistence db = persistence();
		EmailTarget target0;
		// verify that it's empty.
		assertTrue(db.getEmailTargets().isEmpty());
		target0 = db.createEmailTarget("EmergencyAdmin", "admin1@mail.example");
		assertEquals("EmergencyAdmin", target0.getName());
		assertEquals("admin1@mail.example", target0.getRecipients());
		// verify that it can't be created twice
		try {
			persistence().createEmailTarget("EmergencyAdmin", "admin2@mail.example");
			fail("should fail with existing target");
		} catch (RuntimeException ex) {
		}
		// verify that it's there
		Collection<EmailTarget> ets = db.getEmailTargets();
		assertEquals(1, ets.size());
		target0 = ets.iterator().next();
		assertEquals("EmergencyAdmin", target0.getName());
		assertEquals("admin1@mail.example", target0.getRecipients());
		// Update via reference
		target0.setName("on call weekend");
		target0.setRecipients("admin3@mail.example");
		// refetch & validate the update
		ets = db.getEmailTargets();
		assertEquals(1, ets.size());
		target0 = ets.iterator().next();
		assertEquals("on call weekend", target0.getName());
		assertEquals("admin3@mail.example", target0.getRecipients());
		// renaming onto an existing name must fail
		try {
			// Creating "x" succeeds; only the rename onto an existing name throws, so "x" stays
			// stored.
			db.createEmailTarget("x", "x@y.example").setName(target0.getName());
			fail("should fail with 'target exists'");
		} catch (RuntimeException ex) {
		}
		// Delete.
		db.remove(target0);
		// The "x" target left by the failed rename is still present.
		assertEquals(1, db.getEmailTargets().size());
	}
}
