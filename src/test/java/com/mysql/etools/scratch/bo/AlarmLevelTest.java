/*
 * Pins AlarmLevel's numeric levels, lower-case string forms and forName lookup for all seven
 * levels, so any change to them fails these tests.
 */
package com.mysql.etools.scratch.bo;

import com.mysql.etools.scratch.bo.rule.AlarmLevel;

import junit.framework.TestCase;

public class AlarmLevelTest extends TestCase {

	/**
	 * Levels must run from 1 for FAILURE to 7 for CLOSED in this order.
	 */
	public void testAlarmLevelsDoNotChange() {
		assertEquals( 1 , AlarmLevel.FAILURE.getLevel());
		assertEquals( 2 , AlarmLevel.CRITICAL.getLevel());
		assertEquals( 3 , AlarmLevel.WARNING.getLevel());
		assertEquals( 4 , AlarmLevel.INFO.getLevel());
		assertEquals( 5 , AlarmLevel.SUCCESS.getLevel());
		assertEquals( 6 , AlarmLevel.UNKNOWN.getLevel());
		assertEquals( 7 , AlarmLevel.CLOSED.getLevel());
	}

	/**
	 * Each constant's toString must be its lower-case name.
	 */
	public void testToStringDoNotChange() {
		assertEquals( "failure" , AlarmLevel.FAILURE.toString());
		assertEquals( "critical" , AlarmLevel.CRITICAL.toString());
		assertEquals( "warning" , AlarmLevel.WARNING.toString());
		assertEquals( "info" , AlarmLevel.INFO.toString());
		assertEquals( "success" , AlarmLevel.SUCCESS.toString());
		assertEquals( "unknown" , AlarmLevel.UNKNOWN.toString());
		assertEquals( "closed" , AlarmLevel.CLOSED.toString());
	}

	/**
	 * forName must map each lower-case name back to its constant, the reverse of toString.
	 */
	public void testForName() {
		assertEquals( AlarmLevel.FAILURE, AlarmLevel.forName( "failure"));
		assertEquals( AlarmLevel.CRITICAL, AlarmLevel.forName( "critical"));
		assertEquals( AlarmLevel.WARNING, AlarmLevel.forName( "warning"));
		assertEquals( AlarmLevel.INFO, AlarmLevel.forName( "info"));
		assertEquals( AlarmLevel.SUCCESS, AlarmLevel.forName( "success"));
		assertEquals( AlarmLevel.UNKNOWN, AlarmLevel.forName( "unknown"));
		assertEquals( AlarmLevel.CLOSED, AlarmLevel.forName( "closed"));
	}
}
