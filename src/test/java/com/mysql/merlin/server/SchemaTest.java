/*
 * Tests Schema against a live test database reached through TestUtil's connection info. setUp
 * wires a TestContainer with Str, NLS and an ActionExecutor, then drops every table so each test
 * starts empty; tearDown closes the executor. The active tests check that the version table is
 * created only once and that migrating an empty database can be repeated.
 */
package com.mysql.merlin.server;

import com.mysql.merlin.DataMigrationTestSetup;
import com.mysql.merlin.TestUtil;
import com.mysql.merlin.nls.NLS;
import com.mysql.merlin.server.db.TestContainer;
import com.mysql.merlin.server.db.VoidDatabaseAction;
import com.mysql.util.Str;
import com.mysql.util.jdbctemplate.ActionExecutor;
import com.mysql.util.jdbctemplate.ConnectionInfo;
import com.mysql.util.jdbctemplate.IntMapper;
import com.mysql.util.jdbctemplate.JDBCTemplate;
import com.mysql.util.jdbctemplate.StringMapper;
import com.mysql.util.jdbctemplate.TestLog;

import java.util.List;

import javax.sql.DataSource;

import junit.framework.Assert;
import junit.framework.TestCase;

public class SchemaTest extends TestCase {
	private ActionExecutor actionExecutor;
	private Schema schema;
	private TestLog log;

	@Override
	protected void setUp() {
		TestContainer rc = new TestContainer();
		rc.setStr(new Str());
		rc.setNLS(NLS.getInstance());

		ConnectionInfo connectionInfo = TestUtil.newConnectionInfoForTest();
		DataSource ds = connectionInfo.newDataSource();
		log = new TestLog();
		actionExecutor = new ActionExecutor(ds, log);
		rc.setActionExecutor(actionExecutor);

		schema = new Schema(rc);
		// Dropping here is what lets the first test expect zero tables from SHOW TABLES.
		schema.dropTables();
	}

	@Override
	protected void tearDown() {
		actionExecutor.close();
	}

	public void testEnsureSchemaTableExists() {
		String sql = "SHOW TABLES";
		Object[] params = new Object[0];
		List<String> tables = schema.executeQuery(sql, params,
				new StringMapper());
		assertEquals(0, tables.size());

		// ensureSchemaTableExists returns true only on the call that creates the table and false
		// on every later call.
		VoidDatabaseAction ensureTable = new VoidDatabaseAction() {
			@Override
			public void exec(JDBCTemplate jdbc) {
				Assert.assertFalse(schema.tableExists("schema_version"));
				Assert.assertTrue(schema.ensureSchemaTableExists(jdbc));
				Assert.assertTrue(schema.tableExists("schema_version"));

				Assert.assertEquals(false, schema.ensureSchemaTableExists(jdbc));
				Assert.assertEquals(false, schema.ensureSchemaTableExists(jdbc));
				Assert.assertTrue(schema.tableExists("schema_version"));
			}
		};
		// schema.execute supplies the JDBCTemplate that the action runs with.
		schema.execute(ensureTable);
	}

	/**
	 * A database with no recorded version gets Schema.sql and version 38, and a second migrate
	 * leaves it as it is.
	 */
	public void testMigrateFreshDatabase() {
		schema.migrate();
		schema.migrate();
		List<Integer> versions = schema.executeQuery("SELECT version FROM schema_version",
				null, new IntMapper());
		// One row shows the version table holds a single version, not one per migrate run.
		assertEquals(1, versions.size());
		assertEquals(38, versions.get(0).intValue());
		assertTrue(schema.tableExists("monitor_history_state"));
	}

	/**
	 * Empties the database, loads an old-schema dump, then migrates it; a load failure is rethrown
	 * with the file name in its message.
	 */
	private void checkBasicDataMigration(String dataFileName) {
		DataMigrationTestSetup dts = new DataMigrationTestSetup(actionExecutor);
		dts.cleanDatabase();
		try {
			dts.loadFile(dataFileName);
		} catch (Exception e) {
			e.printStackTrace();
			throw new RuntimeException(dataFileName + ": " + e.getMessage(), e);
		}
		schema.migrate();
	}

	// Switched off, as the four below: the dumps of the old schema versions they load
	// (TestData_v*.sql, TestRepData_v1.1.1.sql) are not in the project.
	public void x_testBasicMigrate_1_0_0() {
		checkBasicDataMigration("TestData_v1.0.0.sql");
	}

	public void x_testBasicMigrate_1_0_1() {
		checkBasicDataMigration("TestData_v1.0.1.sql");
	}

	public void x_testBasicMigrate_1_1_0() {
		checkBasicDataMigration("TestData_v1.1.0.sql");
	}

	public void x_testBasicMigrate_1_1_1() {
		checkBasicDataMigration("TestData_v1.1.1.sql");
	}

	public void x_testReplMigrate_1_1_1() {
		checkBasicDataMigration("TestRepData_v1.1.1.sql");
	}
}
