/*
 * Exercises the graph-design methods of dbOps against the test store: getting, creating, listing,
 * updating and deleting designs, and attaching designs to servers as graphs. setUp creates an
 * agent and server with index 0; tests that need a second pair create agent2 and server2 with
 * index 1. createTestDesignEntry keeps the single stored design in the design field, and tearDown
 * deletes whatever the fields still hold, so a test that deletes its design itself must null that
 * field first.
 */
package com.mysql.merlin.server.graph.dao;

import com.mysql.merlin.server.agent.dao.AgentEntry;
import com.mysql.merlin.server.agent.dao.AgentOperationsTest;
import com.mysql.merlin.server.collect.dao.Item;
import com.mysql.merlin.server.collect.dao.ItemsOperationsTest;
import com.mysql.merlin.server.db.OperationsTestCase;
import com.mysql.merlin.server.graph.Design;
import com.mysql.merlin.server.graph.GraphException;
import com.mysql.merlin.server.graph.Series;
import com.mysql.merlin.server.graph.Variable;
import com.mysql.merlin.server.inventory.dao.ServerEntry;
import com.mysql.merlin.server.inventory.dao.ServerEntryOperationsTest;

public class GraphOperationsTest extends OperationsTestCase {
	
	private AgentEntry agent;
	private ServerEntry server;
	private AgentEntry agent2;
	private ServerEntry server2;
	private Design design;
	private Item item;
	
	@Override
	protected void setUp() {
		super.setUp();

		agent = AgentOperationsTest.createTestAgent(dbOps, 0);
		server = ServerEntryOperationsTest.createTestServer(dbOps, 0, agent);
		// Cleared so the one-design guard in createTestDesignEntry starts fresh for each test.
		design = null;
	}
	
	@Override
	protected void tearDown() {
		// The design is removed first, its delete errors only printed so the servers, agents and
		// test item are still removed; super.tearDown runs in finally even if one of these deletes
		// throws.
		try {
			if (design != null) {
				try {
					dbOps.deleteDesign(design.getName());
				} catch (RuntimeException e) {
					e.printStackTrace();
				}
				design = null;
			}
			if (server != null) {
				dbOps.deleteServer(server.getServerId());
			}
			if (agent != null) {
				dbOps.deleteAgent(agent.getUUID());
			}
			if (server2 != null) {
				dbOps.deleteServer(server2.getServerId());
			}
			if (agent2 != null) {
				dbOps.deleteAgent(agent2.getUUID());
			}
			if (item != null) {
				dbOps.executeStatement("delete from dc_items where item_id=" + item.getItemId());
			}
		} finally {
			super.tearDown();
		}
	}

	public void testGetTemplateByName() {
		Design recv = dbOps.getDesign("no such graph");
		assertNull(recv);
		
		createTestDesignEntry();
		recv = dbOps.getDesign(design.getName());
		assertEquals(design, recv);
	}

	/**
	 * design is nulled before the asserts so tearDown does not delete it again; the second delete
	 * of the same name must throw GraphException.
	 */
	public void testDeleteTemplate() {
		createTestDesignEntry();
		String name = design.getName();
		Design recv = dbOps.deleteDesign(name);
		Design exp = design;
		design = null;
		assertEquals(exp, recv);
		
		GraphException ge = null;
		try {
			dbOps.deleteDesign(name);
		} catch (GraphException e) {
			ge = e;
		}
		assertNotNull(ge);
	}
	
	/**
	 * Storing the same design a second time must fail with GraphException.
	 */
	public void testCreateDesign() {
		Design recv = createTestDesignEntry();
		assertEquals(design, recv);
		
		GraphException ge = null;
		try {
			dbOps.createDesign(design);
		} catch (GraphException e) {
			ge = e;
		}
		assertNotNull(ge);
	}
	
	/**
	 * Assumes the store holds no designs when the test starts.
	 */
	public void testListDesigns() {
		Design[] designs = dbOps.listDesigns();
		assertEquals(0, designs.length);
		createTestDesignEntry();
		designs = dbOps.listDesigns();
		assertEquals(1, designs.length);
		assertEquals(design, designs[0]);
	}
		
	/**
	 * Passes as long as addServerGraph throws nothing.
	 */
	public void testAddServerGraph() {
		agent2 = AgentOperationsTest.createTestAgent(dbOps, 1);
		server2 = ServerEntryOperationsTest.createTestServer(dbOps, 1, agent2);
		createTestDesignEntry();
		dbOps.addServerGraph(design, server2);
	}
	
	/**
	 * server2 is created but the graph is attached to the setUp server; listGraphs returns design
	 * names, so the one entry must equal the design's name.
	 */
	public void testListGraphs() {
		agent2 = AgentOperationsTest.createTestAgent(dbOps, 1);
		server2 = ServerEntryOperationsTest.createTestServer(dbOps, 1, agent2);
		String[] graphs = dbOps.listGraphs(server);
		assertEquals(0, graphs.length);		
		createTestDesignEntry();
		dbOps.addServerGraph(design, server);
		graphs = dbOps.listGraphs(server);
		assertEquals(1, graphs.length);
		assertEquals(design.getName(), graphs[0]);
	}

	public void testUpdateDesign() {
		Design unstoredDesign = createDesignForTest();
		GraphException ge = null;
		try {
			// The design from createDesignForTest is never stored, so the update must fail. A null
			// second argument updates under the design's own name; the later
			// updateDesign(design, origName) renames it.
			dbOps.updateDesign(unstoredDesign, null);
		} catch (GraphException e) {
			ge = e;
		}
		assertNotNull(ge);
		
		createTestDesignEntry();
		String origName = design.getName();
		Series[] series = {new Series("label", "expression")};
		design = new Design(-1, origName, "t", "st", "domainLabel1", "rangeLabel1", "HH:mm:ss", 4000, 2000, "cccccc", "bbbbbb", "222222", "111111", "00:00:30", series, design.getVariables());
		Design recv = dbOps.updateDesign(design, null);
		assertEquals(design, recv);
		recv = dbOps.getDesign(origName);
		assertEquals(design, recv);
		series[0] = new Series("uno", "dos");
		design = new Design(-1, "NewName", "t2", "st2", "domainLabel2", "rangeLabel2", "HH:mm:ss", 3000, 1000, "dddddd", "cccccc", "111111", "000000", "00:01:00", design.getSeries(), design.getVariables());
		recv = dbOps.updateDesign(design, origName);
		assertEquals(design, recv);
		recv = dbOps.getDesign("NewName");
		assertEquals(design, recv);
	}	

	/**
	 * Builds a design that is not stored, whose single variable refers to a test item created once
	 * per test and reused by later calls.
	 */
	private Design createDesignForTest() {
		if (item == null) {
			item = ItemsOperationsTest.createTestItem(dbOps);
		}
		Series[] series = {new Series("Data", "data")};
		Variable[] vars = {new Variable("data", item, "local")};
		return new Design(-1, 
				"TestName", "Title", "Subtitle", "Domain", "Range",
				"HH:mm:ss", 400, 200,
				"ffffff", "eeeeee", "111111", "000000", "00:00:30", series, vars);
	}
	
	/**
	 * Fails the test if a design is already held, so each test stores at most one design through
	 * this helper and tearDown can remove it.
	 */
	private Design createTestDesignEntry() {
		if (design != null) {
			fail("test graph design already exists");
		}
		design = createDesignForTest();
		return dbOps.createDesign(design);
	}
	
}
