/*
 * Builds a Manager over in-memory persistence and a test container with NLS set, so localized
 * messages resolve, and shuts its writer down after each test. The single test loads the bundled
 * resources and prints each item, rule and graph design with its index; it asserts nothing and
 * fails only if loading or printing throws.
 */
package com.mysql.etools.scratch.bo;

import com.mysql.etools.scratch.pom.GraphDesign;
import com.mysql.etools.scratch.pom.Persistence;
import com.mysql.etools.scratch.pom.mem.MemoryPersistence;
import com.mysql.merlin.nls.NLS;
import com.mysql.merlin.server.collect.dao.Item;
import com.mysql.merlin.server.db.TestContainer;
import com.mysql.merlin.server.monitors.dao.Monitor;

import java.util.List;

import junit.framework.TestCase;

public class ManagerTest extends TestCase {

    private Manager manager;
    
    @Override
    protected void setUp() {
        Persistence persistence = new MemoryPersistence();
        TestContainer rc = new TestContainer();
        rc.setNLS(NLS.getInstance());
        // The constructor already loads agents and servers, but init is not called, so no
        // resources are imported and no schedules start.
        this.manager = new Manager(persistence, rc);  
    }
    
    @Override
    protected void tearDown() {
        this.manager.shutdown();
    }
    
    @SuppressWarnings("boxing")
    public void testLoadDefaultResources() {
        ResourceLoader res = this.manager.loadDefaultResources();
        List<Item> items = res.getItems();
        for (int i = 0; i < items.size(); i++) {
            Item item = items.get(i);
            System.out.println(i + ":  " + item.toString());
        }
        List<Monitor> monitors = res.getRules();
        for (int i = 0; i < monitors.size(); i++) {
            Monitor monitor = monitors.get(i);
            System.out.println(i + ":  " + monitor.toString());
        }
        List<GraphDesign> graphs = res.getGraphs();
        for (int i = 0; i < graphs.size(); i++) {
            GraphDesign graph = graphs.get(i);
            System.out.println(i + ":  " + graph.toString());
        }
    }
}
