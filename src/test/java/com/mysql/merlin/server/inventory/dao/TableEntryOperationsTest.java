/*
 * Database tests for the table entry operations on dbOps. Each test builds an agent, a server and
 * a database through other test classes' helpers, then creates tables named some_table_0,
 * some_table_1 and so on. The tests check create, update, delete, find, lookup by id and listing
 * by database. Every created row is kept in a field so tearDown can remove it afterwards.
 */
package com.mysql.merlin.server.inventory.dao;

import com.mysql.merlin.server.agent.dao.AgentEntry;
import com.mysql.merlin.server.agent.dao.AgentOperationsTest;
import com.mysql.merlin.server.db.OperationsTestCase;
import com.mysql.merlin.server.db.VoidDatabaseAction;
import com.mysql.util.jdbctemplate.JDBCTemplate;

import java.util.ArrayList;
import java.util.List;

public class TableEntryOperationsTest extends OperationsTestCase {
	private static final String TEST_TABLE_NAME_BASE = "some_table";
	/**
	 * Name of the first table createTestTables makes; used by the find test and by the default
	 * faux entry.
	 */
	private static final String TEST_TABLE_NAME = TEST_TABLE_NAME_BASE + "_0";
	
	private AgentEntry agentEntry;
	private ServerEntry serverEntry;
	private DatabaseEntry dbEntry;
	private List<TableEntry> tables;

	@Override
	protected void setUp() {
		super.setUp();
		tables = new ArrayList<TableEntry>();
	}

	@Override
	protected void tearDown() {
		// Children are deleted before parents: tables, then the database, server and agent; the
		// base teardown runs even if a delete fails.
		try {
			for (int i = 0; i < tables.size(); i++) {
				TableEntry te = tables.get(i);
				dbOps.deleteTable(te.getTableId());
			}
			if (dbEntry != null) {
				dbOps.deleteDatabase(dbEntry.getDatabaseId());
			}
			if (serverEntry != null) {
				dbOps.deleteServer(serverEntry.getServerId());
			}
			if (agentEntry != null) {
				dbOps.deleteAgent(agentEntry.getUUID());
			}
		} finally {
			super.tearDown();
		}
	}

	public void testCreateTable() {
		TableEntry te = createTestTable();
		TableEntry fauxTable = createFauxTable();
		// Compares against an entry built from the first table's id, the database id and the
		// expected name.
		assertEquals(te, fauxTable);
	}

	public void testUpdateTable() {
		int tbid = createTestTable().getTableId();
		String newTableName = "some_new_table_name";
		// Keeps the same database and changes only the name; the row is then reread by id and
		// checked.
		dbOps.updateTable(tbid, dbEntry.getDatabaseId(), newTableName);
		
		TableEntry te = dbOps.getTableById(tbid);
		TableEntry fauxTable = createFauxTable(newTableName);
		assertEquals(te, fauxTable);
	}
	
	public void testDeleteTable() {
		TableEntry te = createTestTable();
		dbOps.deleteTable(te.getTableId());
		te = dbOps.getTableById(te.getTableId());
		assertNull(te);
	}
	
	public void testFindTable() {
		TableEntry te = createTestTable();
		TableEntry otherTe = dbOps.findTable(dbEntry.getDatabaseId(), TEST_TABLE_NAME);
		assertEquals(te, otherTe);
	}
	
	public void testGetTableById() {
		TableEntry te = createTestTable();
		TableEntry otherTe = dbOps.getTableById(te.getTableId());
		assertEquals(te, otherTe);		
	}
	
	public void testListTablesByDatabase() {
		int tableCount = 3;
		createTestTables(tableCount);
		TableEntry[] tableList = dbOps.listTablesByDatabase(dbEntry.getDatabaseId());
		
		assertEquals(tableCount, tables.size());
		assertEquals(tableCount, tableList.length);
		
		List<TableEntry> tmpList = new ArrayList<TableEntry>(tables);
		// Each returned entry removes one matching created entry from the copy; since the lengths
		// are equal, an empty copy at the end means every created table was listed.
		for (int c = 0; c < tableList.length; ++c) {
			TableEntry entry = tableList[c];
			
			int limit = tmpList.size();
			for (int i = 0; i < limit; ++i) {
				if (entry.equals(tmpList.get(i))) {
					assertEquals(entry, tmpList.get(i));
					tmpList.remove(i);
					break;
				}
			}
		}
		
		assertEquals(0, tmpList.size());
	}
	
	private TableEntry createTestTable() {
		createTestTables(1);
		assertEquals(1, tables.size());
		return tables.get(0);
	}
	
	private void createTestTables(int count) {
		agentEntry = AgentOperationsTest.createTestAgent(dbOps, 0);
		serverEntry = ServerEntryOperationsTest.createTestServer(dbOps, 0, agentEntry);
		dbEntry = InventoryOperationsTest.createTestDatabase(dbOps, serverEntry);
		
		// Each table is created in its own execute action using the JDBCTemplate that action
		// receives; x is a final copy of i so the anonymous class can use it.
		for (int i = 0; i < count; ++i) {
			final int x = i;
			dbOps.execute(new VoidDatabaseAction(){
				@Override
				public void exec(JDBCTemplate jdbc) {
					TableEntry te = dbOps.createTable(jdbc, dbEntry.getDatabaseId(), TableEntryOperationsTest.TEST_TABLE_NAME_BASE + "_" + x);
					tables.add(te);					
				}
			});
		}
	}
	
	private TableEntry createFauxTable(String name) {
		// Uses the id of the first created table, so it only matches tests that work on that
		// table.
		return new TableEntry(tables.get(0).getTableId(), dbEntry.getDatabaseId(), name);
	}
	
	private TableEntry createFauxTable() {
		return createFauxTable(TEST_TABLE_NAME);
	}
	
}
