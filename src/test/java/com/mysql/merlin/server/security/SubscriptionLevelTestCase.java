/*
 * Pins the SubscriptionLevel enum in two ways: its exact constant count, order, names and
 * descriptions, and how getValueForDescription maps free-text product descriptions to levels.
 */
package com.mysql.merlin.server.security;

import com.mysql.merlin.server.MerlinServiceTestCase;
import com.mysql.merlin.server.security.dao.SubscriptionLevel;

public class SubscriptionLevelTestCase extends MerlinServiceTestCase
{
	@Override
	protected void setUp() throws Exception
	{
		super.setUp();
	}

	public void testDefinedValues()
	{
		SubscriptionLevel[] values = SubscriptionLevel.values();
		// Adding, removing or reordering a constant breaks this test, since each index is checked
		// by position.
		assertEquals(6, values.length);
		assertEquals(values[0].getDescription(), "Trial");
		assertEquals(values[0].name(), "TRIAL");
		assertEquals(values[1].getDescription(), "Basic");
		assertEquals(values[1].name(), "BASIC");
		assertEquals(values[2].getDescription(), "Silver");
		assertEquals(values[2].name(), "SILVER");
		assertEquals(values[3].getDescription(), "Gold");
		assertEquals(values[3].name(), "GOLD");
		assertEquals(values[4].getDescription(), "Platinum");
		assertEquals(values[4].name(), "PLATINUM");
		assertEquals(values[5].getDescription(), "Unlimited");
		assertEquals(values[5].name(), "UNLIMITED");
	}

	public void testParsing()
	{
		SubscriptionLevel level = Enum.valueOf(SubscriptionLevel.class, "TRIAL");
		assertEquals(SubscriptionLevel.TRIAL, level);

		// A bare level word such as "Platinum" is not enough, and a prefix with no level word
		// gives null.
		level = SubscriptionLevel.getValueForDescription(null);
		assertNull(level);

		level = SubscriptionLevel.getValueForDescription("Platinum");
		assertNull(level);

		level = SubscriptionLevel.getValueForDescription("MySQL Network ");
		assertNull(level);

		level = SubscriptionLevel.getValueForDescription("MySQL Network Platinum");
		assertEquals(SubscriptionLevel.PLATINUM, level);

		// The doubled space between "Enterprise" and "Platinum" still resolves to PLATINUM.
		level = SubscriptionLevel.getValueForDescription("MySQL Enterprise  Platinum");
		assertEquals(SubscriptionLevel.PLATINUM, level);
		
		// A trailing extra word after the level makes the lookup return null.
		level = SubscriptionLevel.getValueForDescription("MySQL Enterprise Platinum Trial");
		assertNull(level);
	}
}
