package com.mysql.merlin.server;

import com.mysql.merlin.DataMigrationTestSetup;
import com.mysql.merlin.TestUtil;
import com.mysql.merlin.nls.NLS;
import com.mysql.merlin.server.collect.DCService;
import com.mysql.merlin.server.collect.dao.Datum;
import com.mysql.merlin.server.db.TestContainer;
import com.mysql.merlin.server.inventory.dao.ServerEntry;
import com.mysql.util.Str;
import com.mysql.util.ThreadUtil;
import com.mysql.util.jdbctemplate.ActionExecutor;
import com.mysql.util.jdbctemplate.ConnectionInfo;
import com.mysql.util.jdbctemplate.DbLog;
import com.mysql.util.jdbctemplate.TestLog;

import javax.sql.DataSource;

/**
 * Validation test of the functionality of a data migration from v1.1.1.
 */
public class DataCollectionDataMigrationTest extends MerlinServiceTestCase
{
	private DCService dcService;
	/**
	 * This setup is kind of a wrapper above and beyond the setup
	 * of the base class.
	 * It will create a merlin database, populate with several
	 * servers and data of a v1.1.1 version of Merlin.
	 */
	@Override
    public void setUp() throws Exception
    {
    	// Create a test container
    	TestContainer rc = new TestContainer();
    	
    	// Will need the Str and NLS objects
        rc.setStr(  new Str() );
        // This container serves only the schema drop and the old-version data load below.
        rc.setNLS( NLS.getInstance() );
        
        // Create the connection to the database
        ConnectionInfo connectionInfo = TestUtil.newConnectionInfoForTest();
        DataSource ds = connectionInfo.newDataSource();
        DbLog log = new TestLog();
        ActionExecutor actionExecutor = new ActionExecutor( ds, log );
        rc.setActionExecutor(actionExecutor);

        // Drop all existing tables from the database
        Schema schema = new Schema(rc);
        // Dropping tables first means the load starts from an empty schema. The dropTables()
        // override keeps it from being repeated for each test.
        schema.dropTables();
        
        // Populate the database with the insert statements for
        // a Merlin v1.1.1 instance.
        DataMigrationTestSetup dts = new DataMigrationTestSetup(actionExecutor);
        dts.loadFile( "TestRepData_v1.1.1.sql"); 
        // The old data must be fully loaded before super.setUp() runs, since the migration checked
        // below works on it.
        actionExecutor.close();
        
        // Now initialize the base class
        super.setUp();
        
        // We'll be testing the data collector service in this test, so
        // we need a reference to it.
        dcService = ((ServiceMgrServices) mgr).getServiceMgr().getDCService();
    }
	
	/**
	 * This test relies on a database populated with a previous version
	 * of the merlin schema and data, so don't drop and recreate db on
	 * every test.
	 */
	@Override
	protected boolean dropTables()
	{
		return false;
	}
    
	/**
	 * Tests a migration of data from 1.1.1
	 * Switched off: the dump of that version it loads is not in the project.
	 */
    public void x_testDataMigration()
    {
    	// Now wait for data migrations to complete.  The method
    	// dcMirgrationsComplete() will return false until
    	// all data have been migrated.
    	// Only wait for so long.
    	int totalDelay = 1000 * 120;
    	int cycleDelay = 250;
    	// Poll every 250 ms for up to 120 s: 120000 / 250 = 480 checks.
    	int max = totalDelay / cycleDelay;
    	int i;
    	// Stops early once migrations report complete. The assert after the loop tells a finish
    	// apart from a timeout.
    	for ( i = 0; i < max && !dcService.dcMirgrationsComplete(); i++ )
    	{
    		ThreadUtil.sleep(cycleDelay);
    	}
    		
    	// Make sure the migration actually happened, and didn't
    	// time out.
    	assertTrue( dcService.dcMirgrationsComplete() );
    	
    	// Three servers are expected after the migration.
    	assertEquals( 3, mgr.getServerCount() );
    	
    	// Retrieve a known instance of a server to verify data
    	ServerEntry treeSlave1 = null;
    	for( ServerEntry server : mgr.listServers())
    	{
    		// Matched by name prefix, so if several servers match, the last one listed is kept.
    		if( server.getName().startsWith( "TreeSlave1" ))
    			treeSlave1 = server;
    	}
   	
    	assertNotNull( treeSlave1 );
    	assertEquals("Yes", getLastValue( treeSlave1, "mysql", "server", "Slave_SQL_Running", "local" ));
    	// Numeric values are compared as Long, so the expected numbers are boxed as Long for
    	// equals to match.
    	assertEquals( new Long(7964L), getLastValue( treeSlave1, "mysql", "server", "Uptime", "local" ));
    	assertEquals( new Long(100L), getLastValue( treeSlave1, "mysql", "server", "max_connections", "local" ));
    	assertEquals( new Long(57895859L), getLastValue( treeSlave1, "os", "cpu", "cpu_idle", "cpu0" ));
    	assertEquals( "ON", getLastValue( treeSlave1, "mysql", "server", "query_cache_type", "local" ));
    }

    
    /**
     * Return the last collected value.
     * @param server the server the value was collected for
     * @param namespace the data namespace
     * @param source the data source
     * @param attrib the attribute name
     * @param instance the attribute instance
     * @return the last known collected value
     */
    private Object getLastValue(
            ServerEntry server, 
            String namespace, 
            String source,
            String attrib,
            String instance)
    {
    	// The server is looked up by its name, not by the entry object.
    	Datum lastVal = dcService.getLastKnownCollectedValue(namespace, source, attrib, instance, server.getName());
    	return lastVal.getValue();
    }
}
