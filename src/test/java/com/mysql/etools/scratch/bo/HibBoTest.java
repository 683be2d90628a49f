package com.mysql.etools.scratch.bo;

import com.mysql.etools.scratch.pom.InventoryObject;
import com.mysql.etools.scratch.pom.Persistence;
import com.mysql.etools.scratch.pom.hib.HibPersistenceTestHelper;
import com.mysql.util.Interval;

import java.util.Collection;
import java.util.Collections;
import java.util.Set;

/**
 * Runs the BoTest cases against Hibernate-backed persistence.
 */
public class HibBoTest extends BoTest {
    private HibPersistenceTestHelper helper;

    /**
     * Create a new instance of the persistence class to use.
     */
    @Override
    protected Persistence newPersistence() {
        // The helper is kept so tearDown can release it. tearDown dereferences it, so it relies on
        // this method having run.
        helper = new HibPersistenceTestHelper();
        return helper.newPersistence(rc);
    }


    @Override
    protected void tearDown() {
        // The base tearDown runs even if the helper teardown throws.
        try {
            helper.tearDown();
        } finally {
            super.tearDown();
        }
    }

    /**
     * Marks every graph variable supported so the graph can be scheduled on the server. Passing
     * means render completes without an exception.
     */
    // Switched off: GraphRequest.getCollectedData, which rendering reaches, is marked not implemented.
    public void x_testGraphRender() {
        ResourceLoader res = manager.loadDefaultResources();
        manager.importTypes(res.getItems(), true);
        manager.importGraphs(res.getGraphs().subList(0, 1));
        User user = manager.createUser("foo", "p", "role");
        Server server = createTestServer();
        InventoryObject instance = server.getInstance();
        Set<Server> cs = Collections.singleton(server);
        Graph graph = manager.getGraphs().iterator().next();
        Collection<ExpressionVariable> vars = graph.getObject().getVariables();
        for (ExpressionVariable variable : vars) {
            instance.setSupported(variable.getAttribute().getName());
        }
        server.schedule(graph);
        RenderOptions ro = new RenderOptions(cs, Interval.DAY_INTERVAL);
        graph.render(user, ro);
    }
}
