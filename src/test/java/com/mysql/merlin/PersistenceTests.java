/*
 * Lists the persistence test classes and turns them into one JUnit 3 suite. The JDBC utility and
 * schema tests come first, then the DAO operation tests, then the data-migration test. The array
 * is public, so callers can reach the same list of classes without building the suite.
 */
package com.mysql.merlin;

import com.mysql.etools.scratch.bo.AlarmLevelTest;
import com.mysql.merlin.server.DataCollectionDataMigrationTest;
import com.mysql.merlin.server.SchemaTest;
import com.mysql.merlin.server.agent.dao.AgentMonitoringOperationsTest;
import com.mysql.merlin.server.agent.dao.AgentOperationsTest;
import com.mysql.merlin.server.agent.dao.TaskEntryOperationsTest;
import com.mysql.merlin.server.collect.dao.ItemsOperationsTest;
import com.mysql.merlin.server.db.GeneralOperationsTest;
import com.mysql.merlin.server.graph.dao.GraphOperationsTest;
import com.mysql.merlin.server.group.dao.GroupMemberOperationsTest;
import com.mysql.merlin.server.group.dao.GroupNameOperationsTest;
import com.mysql.merlin.server.inventory.dao.InventoryOperationsTest;
import com.mysql.merlin.server.inventory.dao.OSInfoOperationsTest;
import com.mysql.merlin.server.inventory.dao.ServerEntryOperationsTest;
import com.mysql.merlin.server.inventory.dao.TableEntryOperationsTest;
import com.mysql.merlin.server.log.LogOperationsTest;
import com.mysql.merlin.server.monitors.dao.HistoryTest;
import com.mysql.merlin.server.monitors.dao.MonitorOperationsTest;
import com.mysql.merlin.server.security.dao.ServerAuthOperationsTest;
import com.mysql.merlin.server.security.dao.UserEntryOperationsTest;
import com.mysql.util.jdbctemplate.ActionExecutorTest;
import com.mysql.util.jdbctemplate.JDBCTemplateTest;

import junit.framework.Test;
import junit.framework.TestSuite;

public class PersistenceTests {
    /**
     * Array order is run order: suite() adds the classes by position, and a JUnit 3 TestSuite runs
     * its tests in the order they were added, so the utility and schema tests run before the DAO
     * tests.
     */
    public static final Class<?>[] classes = new Class<?>[] {

            // utils
			JDBCTemplateTest.class,
			ActionExecutorTest.class,
			SchemaTest.class, // New db schema test
														
			// persistence
			GeneralOperationsTest.class,
			AgentOperationsTest.class,
			TaskEntryOperationsTest.class,
			AgentMonitoringOperationsTest.class,
			GraphOperationsTest.class,
			ItemsOperationsTest.class,
			GroupNameOperationsTest.class,
			GroupMemberOperationsTest.class,
			InventoryOperationsTest.class,
			OSInfoOperationsTest.class,
			ServerEntryOperationsTest.class,
			TableEntryOperationsTest.class,
			AlarmLevelTest.class,
			MonitorOperationsTest.class,
			HistoryTest.class,
			ServerAuthOperationsTest.class,
			UserEntryOperationsTest.class,
			LogOperationsTest.class,
			
			DataCollectionDataMigrationTest.class,

    };

    public static Test suite() {
        TestSuite suite = new TestSuite("Persistence test cases");
        // Each class becomes its own sub-suite built from its test methods, so an empty array
        // would produce an empty suite.
        for (int i = 0; i < classes.length; i++) {
            suite.addTestSuite(classes[i]);
        }
        return suite;
    }
}
