/*
 * Checks that 7 days comes back unchanged and that 0 days maps to Integer.MAX_VALUE.
 */
package com.mysql.merlin.server.collect.dao;

import junit.framework.TestCase;

public class LifespanTest extends TestCase {
	public void testGetDays() {
		Lifespan ls0 = new Lifespan(0);
		Lifespan ls7 = new Lifespan(7);
		assertEquals(7, ls7.getLifespanInDays());
		assertEquals(Integer.MAX_VALUE, ls0.getLifespanInDays());
	}
}
