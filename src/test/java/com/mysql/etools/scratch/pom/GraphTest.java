/*
 * Abstract persistence tests for graphs: a concrete subclass supplies the store through
 * PersistenceTestCase. They check that a GraphDesign turns into a stored TimeSeriesExpressionGraph
 * with matching fields, series and variables. They also check that a second graph with the same
 * uuid is rejected, and that scheduling a graph creates collection schedules on its instance.
 * Finally they check that updateFrom rewrites a stored graph both ways between two designs.
 */
package com.mysql.etools.scratch.pom;

import com.mysql.etools.scratch.bo.ExpressionVariable;
import com.mysql.etools.scratch.bo.GraphScheduleBuilder;
import com.mysql.etools.scratch.bo.Server;
import com.mysql.merlin.server.collect.dao.Item;
import com.mysql.merlin.server.graph.Series;
import com.mysql.merlin.server.graph.Variable;
import com.mysql.util.Version;

import java.util.Collection;
import java.util.UUID;

/** Tests for graph classes */
public abstract class GraphTest extends PersistenceTestCase {

    /**
     * Checks the graph as returned and as re-read, then expects the same design, and so the same
     * uuid, to be refused.
     */
    public void testCreateGraph() {
        Persistence db = persistence();
        GraphDesign design = createDesignForTest(db);
        TimeSeriesExpressionGraph g = db.createGraph(design);
        assertExpected(design, g);
        Collection<TimeSeriesExpressionGraph> graphs = db.getGraphs();
        // Assumes the store starts with no graphs.
        assertEquals(1, graphs.size());
        g = graphs.iterator().next();
        assertExpected(design, g);
        try {
            db.createGraph(design);
            fail("should not be able to create graph with same uuid");
        }
        catch (RuntimeException e) {
            // expected
        }
    }

    public void testScheduleGraph() {
        Persistence db = persistence();
        GraphDesign design = createDesignForTest(db);
        TimeSeriesExpressionGraph g = db.createGraph(design);
        Server server = createTestServerBo();
        GraphScheduleBuilder gsb = new GraphScheduleBuilder(g , server );
        // Only com_select is marked supported, though the design uses com_select and com_update;
        // the single schedule expected below follows from that.
        gsb.getInstance().setSupported("com_select");
        db.scheduleGraph(gsb);
        InventoryObject io = gsb.getInstance();
        Collection<DcSchedule> dcs = io.getCollections();
        assertEquals(1, dcs.size());
        DcSchedule dc = dcs.iterator().next();
        // assertSame demands the very same instance and Attribute objects, not equal copies.
        assertSame(io, dc.getInstance());
        Attribute a = io.getType().getAttribute("com_select");
        assertSame(a, dc.getAttribute());
    }

    /**
     * Checks the scalar fields, then counts, then that each design series and variable has a
     * match, so the order in which they come back does not matter.
     */
    private void assertExpected(GraphDesign design, TimeSeriesExpressionGraph g) {
        assertEquals(design.getUuid(), g.getUuid());
        assertEquals(design.getVersion(), g.getVersion());
        assertEquals(design.getRangeLabel(), g.getRangeLabel());
        assertEquals(design.getTitle(), g.getTitle());
        Collection<ExpressionSeries> series = g.getSeries();
        assertEquals(design.getSeries().length, series.size());
        for (Series ds : design.getSeries()) {
            assertContains(ds, series);
        }
        Collection<ExpressionVariable> variables = g.getVariables();
        assertEquals(design.getVariables().length, variables.size());
        for (Variable dv : design.getVariables()) {
            assertContains(dv, variables);
        }
    }

    private void assertContains(Series ds, Collection<ExpressionSeries> series) {
        boolean found = false;
        for (ExpressionSeries es : series) {
            // Matching ignores case on both label and expression.
            if (ds.getLabel().equalsIgnoreCase(es.getLabel())
                    && ds.getExpression().equalsIgnoreCase(es.getExpression())) {
                found = true;
            }
        }
        assertTrue(found);
    }

    /**
     * For each stored variable matching by instance and name, the Attribute it resolves to must
     * name the Item's namespace, class name and attribute name.
     */
    private void assertContains(Variable dv,  Collection<ExpressionVariable> variables) {
        boolean found = false;
        for (ExpressionVariable ev : variables) {
            if (variablesEqual(dv, ev)) {
                Attribute attr = ev.getAttribute();
                Item item = dv.getItem();
                assertEquals(item.getNameSpace(), attr.getType().getNamespace());
                assertEquals(item.getClassName(), attr.getType().getName());
                assertEquals(item.getAttribName(), attr.getName());
                found = true;
            }
        }
        assertTrue(found);
    }

    private boolean variablesEqual(Variable dv, ExpressionVariable ev) {
        // Matches ignoring case on instance name and variable name; the attribute is checked
        // separately by the caller.
        return dv.getInstance().equalsIgnoreCase(ev.getInstanceName())
                && dv.getName().equalsIgnoreCase(ev.getName());
    }

    /**
     * The re-read checks after each updateFrom require the update to reach the store, not just the
     * object. Going from gd1 to gd2 drops a series and a variable and clears the range label;
     * going back restores them.
     */
    public void testGraphUpdate() {
        Persistence db = persistence();
        GraphDesign gd1 = createDesignForTest(db);
        TimeSeriesExpressionGraph g = db.createGraph(gd1);
        GraphDesign gd2 = createDesignForTest2(db);
        g.updateFrom(gd2);
        assertExpected(gd2, g);
        // The store holds only this one graph, so the first element is it.
        g = db.getGraphs().iterator().next();
        assertExpected(gd2, g);
        g.updateFrom(gd1);
        assertExpected(gd1, g);
        g = db.getGraphs().iterator().next();
        assertExpected(gd1, g);
    }

    /**
     * Ensures com_select and com_update exist as LongCounter attributes on type mysql/server. It
     * then builds a design whose series s and u name variables bound to those attributes on
     * instance local.
     */
    private GraphDesign createDesignForTest(Persistence p) {
        Type type = p.getType("mysql", "server");
        
        type.ensureAttribute("com_select", LongCounter.class);
        type.ensureAttribute("com_update", LongCounter.class);
        Attribute a1 = type.getAttribute("com_select");
        Attribute a2 = type.getAttribute("com_update");
        
        String namespace = type.getNamespace();
        String typename = type.getName();
        
        Item item1 = new Item(namespace, typename, a1.getName(), 
                "INTEGER", true);
        Item item2 = new Item(namespace, typename, a2.getName(), 
                "INTEGER", true);
        
        // Each series expression is the name of one variable below.
        Series[] series = new Series[] { new Series("Selects", "s"), 
                new Series("Updates", "u") };
        Variable[] vars = new Variable[] { new Variable("s", item1, "local"), 
                new Variable("u", item2, "local") };
        // A random UUID keeps each design distinct, so two calls never clash on uuid.
        return new GraphDesign(UUID.randomUUID(),
                new Version(1, 1, 1, 4973), "TestGraphTitle", "Range", series, vars);
    }

    private GraphDesign createDesignForTest2(Persistence p) {
        Type type = p.getType("mysql", "server");

        type.ensureAttribute("questions", LongCounter.class);
        Attribute a = type.getAttribute("questions");
        
        String namespace = type.getNamespace();
        String typename = type.getName();
        String attribute = a.getName();
        
        Item item = new Item(namespace, typename, attribute, "INTEGER", true);
        
        Series[] series = new Series[] { new Series("Questions", "q") };
        Variable[] vars = new Variable[] { new Variable("q", item, "local") };
        // One series and a null range label, so updating from the first design must shrink the
        // series from two to one and clear the label.
        return new GraphDesign(UUID.randomUUID(),
                new Version(1, 2, 0, 6000), "Questions", null, series, vars);
    }
}
