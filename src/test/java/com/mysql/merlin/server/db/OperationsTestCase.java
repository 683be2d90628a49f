/*
 * Base class for database tests. setUp fills the shared TestContainer with a Str, NLS, a log, an
 * ActionExecutor on the test data source and settings, then rebuilds the schema and creates
 * DbOperations and an admin user. tearDown calls shutdownDcWriter and then closes the executor.
 * Subclasses reach the database through dbOps, rc and getActionExecutor.
 */
package com.mysql.merlin.server.db;

import com.mysql.merlin.TestUtil;
import com.mysql.merlin.nls.NLS;
import com.mysql.merlin.server.Schema;
import com.mysql.util.ListToString;
import com.mysql.util.Str;
import com.mysql.util.jdbctemplate.ActionExecutor;
import com.mysql.util.jdbctemplate.DatabaseAction;
import com.mysql.util.jdbctemplate.JDBCTemplate;
import com.mysql.util.jdbctemplate.ObjectListMapper;
import com.mysql.util.jdbctemplate.TestLog;

import java.io.PrintStream;
import java.util.List;

import javax.sql.DataSource;

import junit.framework.TestCase;

public abstract class OperationsTestCase extends TestCase {
    
    protected static final String HOSTNAME = "localhost";
    
    public DbOperations dbOps;
    
    protected TestContainer rc;
    protected TestLog log;
    
    protected void setUp() {
	// A container set earlier through initRC, and any log it already has, is kept rather than
	// replaced.
	if (rc == null) {
	    initRC(new TestContainer());
	}
	rc.setStr(new Str());
	
	rc.setNLS(NLS.getInstance());

	if (rc.log() == null) {
	    rc.setLog(new TestLog());
	}
	log = rc.log();

	DataSource ds = TestUtil.newConnectionInfoForTest().newDataSource();
	rc.setActionExecutor(new ActionExecutor(ds, log));
	
	rc.setSettings(TestUtil.testSettings());
	
	Schema schema = new Schema(rc);
	// Dropping and migrating on every setUp gives each test fresh tables from the schema.
	schema.dropTables();
	schema.migrate();
	
	dbOps = new DbOperations(rc);
	rc.setDbOperations(dbOps);

	dbOps.createUser("admin", "mysql", "manager");
    }
    
    protected void tearDown() {
        try {
            // The finally block closes the executor even when the shutdown call throws.
            rc.dbOps().shutdownDcWriter();
        } finally {
            rc.getActionExecutor().close();
        }
    }
    
    protected void initRC(TestContainer container) {
	rc = container;
    }
    
    public void assertNotEquals(Object obj1, Object obj2) {
	// When obj1 is null, obj2 must be non-null; otherwise obj1.equals decides.
	if (obj1 == null) {
	    assertNotNull(obj2);
	} else {
	    assertFalse(obj1.equals(obj2));
	}
    }
    
    protected void dumpTable(String table, PrintStream out) {
	printQuery("SHOW CREATE TABLE " + table, out);
	printQuery("SELECT * FROM " + table, out);
    }

    protected void printQuery(final String query, PrintStream out) {
	DatabaseAction<List<List<Object>>> printQuery = new DatabaseAction<List<List<Object>>>() {
            public List<List<Object>> execute(JDBCTemplate jdbc) {
        	return jdbc.executeQuery(query, new ObjectListMapper());
            }
        };
        List<List<Object>> results = getActionExecutor().execute(printQuery);
        ListToString lts = new ListToString("|", "|", "|");
        // Locking the stream keeps the query line and its rows together when other threads print
        // to it.
        synchronized (out) {
	    out.println(query);
	    for (List<Object> row : results) {
		out.println(lts.toString(row));
	    }
	}
    }
    
    protected Str str() {
	return rc.str();
    }
    
    protected ActionExecutor getActionExecutor() {
	return rc.getActionExecutor();
    }
}
