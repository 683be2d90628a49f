/*
 * Builds HibPersistence instances on a test database: each call equips the given container with a
 * Str, NLS and a JDBC action executor, drops the tables, creates the stored procedures, then wires
 * a new Hibernate executor into the persistence. tearDown closes the persistence, and a finally
 * block then closes every registered container's action executor.
 */
package com.mysql.etools.scratch.pom.hib;

import com.mysql.merlin.TestUtil;
import com.mysql.merlin.nls.NLS;
import com.mysql.merlin.server.Schema;
import com.mysql.merlin.server.db.TestContainer;
import com.mysql.util.Str;
import com.mysql.util.jdbctemplate.ActionExecutor;

import java.util.LinkedList;
import java.util.List;

import javax.sql.DataSource;

public class HibPersistenceTestHelper {
	
	private List<TestContainer> tcs = new LinkedList<TestContainer>();
	/**
	 * Only the latest persistence is kept, so tearDown closes just the one from the last
	 * newPersistence call.
	 */
	private HibPersistence p;

	public HibPersistence newPersistence(TestContainer rc) {
		
		DataSource dataSource = TestUtil.newConnectionInfoForTest().newDataSource();
		
		rc.setStr(new Str());
		rc.setNLS(NLS.getInstance());
		rc.setActionExecutor(new ActionExecutor(dataSource, rc.log()));
		
		tcs.add(rc);
		
		Schema schema = new Schema(rc);
		schema.dropTables();
		schema.createDcStoredProcs();
		
		HibernateExecutor he = HibernateExecutorTest.newHibernateExecutor();
		he.setLog(rc.log());
		
		HibDcReaderWriter dc = new HibDcReaderWriter(he, rc);
		p = new HibPersistence(he, dc);
		return p;
	}
	
	public void tearDown() {
		try {
			p.close();
		} finally {
			for (TestContainer tc : tcs) {
				tc.getActionExecutor().close();
			}
		}
	}
}
