/*
 * Gathers the service test classes into one JUnit 3 suite named Service test cases: suite() walks
 * the classes array in order and adds a suite built from each class, so a runner that calls
 * suite() runs them all under that one name.
 */
package com.mysql.merlin;

import com.mysql.merlin.server.agent.AgentServiceTest;
import com.mysql.merlin.server.agent.ReplicationDiscoveryTest;
import com.mysql.merlin.server.collect.DCServiceTest;
import com.mysql.merlin.server.graph.GraphServiceTest;
import com.mysql.merlin.server.group.GroupServiceTest;
import com.mysql.merlin.server.monitors.MonitorServiceTest;
import com.mysql.merlin.server.monitors.dao.NotifyTest;
import com.mysql.merlin.server.network.MySQLNetworkRemoteAPIsTest;
import com.mysql.merlin.server.notification.NotificationServiceTest;
import com.mysql.merlin.server.preferences.PreferencesServiceTest;
import com.mysql.merlin.server.security.LicenseServiceTest;
import com.mysql.merlin.server.security.SecurityServiceTest;
import com.mysql.merlin.server.security.SubscriptionLevelTestCase;

import junit.framework.Test;
import junit.framework.TestSuite;

public class ServiceTests {

	/**
	 * Order here is the order the suites run in; a class listed twice would run twice, and a class
	 * left out is not run by this suite.
	 */
	public static final Class<?>[] classes = {
		AgentServiceTest.class,
		ReplicationDiscoveryTest.class,
		DCServiceTest.class,
		GraphServiceTest.class,
		GroupServiceTest.class,
		MonitorServiceTest.class,
		NotificationServiceTest.class,
		PreferencesServiceTest.class,
		SecurityServiceTest.class,
		NotifyTest.class,
		LicenseServiceTest.class,
		SubscriptionLevelTestCase.class,
		MySQLNetworkRemoteAPIsTest.class
    };

	public static Test suite() {
		TestSuite suite = new TestSuite("Service test cases");
		// addTestSuite builds each class's suite by reflection over its test methods, so each
		// entry is expected to be a JUnit 3 TestCase class.
		for (int i = 0; i < classes.length; i++) {
			suite.addTestSuite(classes[i]);
		}
		return suite;
	}
}
