/*
 * Exercises the graph service of a test manager: creating and importing designs, looking up the
 * built-in designs, scheduling collection when a server reports its items, and rendering PNG
 * charts for one or several servers. setUp takes the service from the manager, and each test that
 * builds a design through createDesignForTest leaves it in the design field so tearDown can delete
 * it by name. Several tests depend on the built-in designs "Hit Ratios" and "Connections" and on
 * servers made by the base class helpers. reportItems does the server-side work of a heartbeat
 * before graphs are listed or rendered.
 */
package com.mysql.merlin.server.graph;

import com.mysql.merlin.server.MerlinServiceTestCase;
import com.mysql.merlin.server.ServiceMgrServices;
import com.mysql.merlin.server.collect.dao.DC;
import com.mysql.merlin.server.collect.dao.Item;
import com.mysql.merlin.server.collect.dao.ItemsOperationsTest;
import com.mysql.merlin.server.inventory.dao.ServerEntry;
import com.mysql.merlin.server.security.dao.UserEntry;
import com.mysql.util.DateUtil;
import com.mysql.util.Interval;
import com.mysql.util.ThreadUtil;

import java.io.ByteArrayInputStream;
import java.util.Date;

import javax.imageio.ImageIO;

/**
 * Runs against the services of a test manager.
 */
public class GraphServiceTest extends MerlinServiceTestCase
{
    private GraphService svc;
    /**
     * Holds the design a test built so tearDown can remove it; null when the test built none.
     */
    private Design design;

    @Override
    protected void setUp() throws Exception
    {
        super.setUp();
        svc = ( (ServiceMgrServices) mgr ).getServiceMgr().getGraphService();
        // Cleared so tearDown only deletes a design built during this test.
        design = null;
    }

    @Override
    protected void tearDown()
    {
        // Deletes by name so later tests do not find "TestName" already stored.
        if( design != null )
        {
            svc.deleteDesign( design.getName() );
            design = null;
        }
        super.tearDown();
    }

    public void testCreateDesign()
    {
        createDesignForTest();
        svc.createDesign( design );
    }

    private void createDesignForTest()
    {
        final Item[] items = mgr.listAllItems();
        // Fails with an assertion, not an index error, when the manager lists no items at all.
        assertTrue( items.length > 0 );
        final Series[] series =
        { new Series( "Data", "data" ) };
        final Variable[] vars =
        { new Variable( "data", items[ 200 ], "local" ) };
        // Every caller gets the same name "TestName", which is why tearDown must delete it and why
        // a second import with this name updates instead of creating.
        design = new Design( -1, "TestName", "Title", "Subtitle", "Domain", "Range", "HH:mm:ss", 400, 200, "ffffff",
                             "eeeeee", "111111", "000000", "00:00:30", series, vars );
    }

    public void testImportDesign()
    {
        createDesignForTest();
        svc.importDesign( design );
    }

    public void testImportDesignWithServers()
    {
        final ServerEntry se = createRealServerForTest( 3 );
        final Item item1 = se.getItem( "mysql", "server", "Seconds_behind_master" );
        final Item item2 = se.getItem( "mysql", "server", "Slave_open_temp_tables" );
        // Both items are marked known for the server's agent so that importing a design using them
        // schedules their collection on this server.
        ItemsOperationsTest.makeItemKnown( mgr.dbOps(), item1, se.getAgent() );
        ItemsOperationsTest.makeItemKnown( mgr.dbOps(), item2, se.getAgent() );
        createDesignForTest();
        svc.importDesign( design );
        // One variable gives one schedule on the server.
        assertEquals( 1, mgr.dbOps().getSchedules( design, se ).length );

        final Variable[] vars =
        { new Variable( "data2", item2, "local" ), new Variable( "data_new", item1, "local" ) };
        // Same name with two variables, so importDesign takes the update path and the schedule
        // count rises to two.
        design = new Design( -1, "TestName", "Title", "Subtitle", "Domain", "Range", "HH:mm:ss", 400, 200, "ffffff",
                             "eeeeee", "111111", "000000", "00:00:30", design.getSeries(), vars );
        svc.importDesign( design );
        assertEquals( 2, mgr.dbOps().getSchedules( design, se ).length );
    }

    public void testRenderGraph() throws Exception
    {
        // Relies on "Hit Ratios" having been imported from the built-in files when the service
        // started.
        final Design d = svc.getDesign( "Hit Ratios" );
        final Date startDate = DateUtil.toDateNotNull( "2007-06-12 00:00:00" );
        final Date endDate = DateUtil.toDateNotNull( "2007-06-13 00:00:00" );
        // Null is allowed because both dates are given.
        final Interval interval = null;
        final int width = 800;
        final int height = 500;
        final int lineWidth = 1;
        final boolean showLegend = false;
        final boolean showRangeLabel = false;
        final boolean showTitle = false;
        final boolean showDots = false;
        final boolean useAsImageDimensions = true;
        // Creates a server first so listServers returns at least one entry to draw.
        this.createServerForTest( 0 );
        final ServerEntry[] servers = mgr.listServers();
        final UserEntry user = mgr.getUser( 1 );
        final Graph graph = new Graph( d, servers, startDate, endDate, interval, width, height, lineWidth, showLegend,
                                       showRangeLabel, showTitle, showDots, useAsImageDimensions );
        // Only checks that rendering finishes without throwing; the PNG bytes are not inspected.
        svc.renderGraphPng( user, graph );
    }
    public void testBuiltInDesigns()
    {
        // Counts the built-in designs loaded at start-up; adding or removing a built-in design
        // changes these expected numbers.
        assertEquals( 4, svc.listDesigns().length );
        assertEquals( 6, svc.getDesign( "Hit Ratios" ).getVariables().length );
        // getDesign throws GraphException for an unknown name instead of returning null; reaching
        // fail means nothing was thrown.
        try
        {
            svc.getDesign( "no such graph" );
            fail( "unknown design" );
        }
        catch( final GraphException e )
        {
        }
    }

    /**
     * Once the agent of a server reports its items, the server lists the built-in graphs and
     * collects their items.
     */
    public void testGraphsScheduledWhenItemsReported()
    {
        final ServerEntry se = createRealServerForTest( 0 );
        final Design d = svc.getDesign( "Connections" );
        // Before any items are reported, the server lists no graphs.
        assertEquals( 0, svc.listGraphs( se.getServerName() ).length );
        reportItems( se, d );
        assertEquals( 4, svc.listGraphs( se.getServerName() ).length );
        // Reporting the items of "Connections" creates three schedules for that design on this
        // server.
        assertEquals( 3, mgr.dbOps().getSchedules( d, se ).length );
    }

    /**
     * Several servers are drawn as average, minimum and maximum, here from data read for all
     * servers in one query.
     */
    public void testRenderSeveralServers() throws Exception
    {
        final Design d = svc.getDesign( "Connections" );
        final ServerEntry[] servers = { createRealServerForTest( 0 ), createRealServerForTest( 1 ) };
        final Date end = new Date();
        for( int s = 0; s < servers.length; s++ )
        {
            reportItems( servers[ s ], d );
            for( final Variable v : d.getVariables() )
            {
                // Looks up the schedule made when the items were reported, so each value belongs
                // to this server's series.
                final int id = mgr.dbOps().getCollectionScheduleId( servers[ s ], v.getItem(), v.getInstance() );
                // Stores one value ten minutes (600000 ms) before end: 5 for the first server, 6
                // for the second, so average, minimum and maximum differ.
                mgr.dbOps().putCollectedValues( new DC[] { new DC( id, Long.valueOf( 5 + s ), new Date( end.getTime() - 600000 ), "INTEGER" ) } );
            }
        }
        // Polls at most 100 times at 50 ms, about five seconds, until no heartbeats wait, so
        // stored values are visible before rendering.
        for( int i = 0; i < 100 && mgr.dbOps().heartBeatsWaitingToBeProcessed() > 0; i++ )
        {
            ThreadUtil.sleep( 50 );
        }
        // One-hour window (3600000 ms) ending now, 800 by 500, legend, range label and title on,
        // dots off, sizes taken as image dimensions.
        final Graph graph = new Graph( d, servers, new Date( end.getTime() - 3600000 ), end, null, 800, 500, 1, true,
                                       true, true, false, true );
        // Sets the renderer's query option for this render only; the finally block clears it so
        // later tests render with the default.
        System.setProperty( ChartRenderer.NEW_QUERY, "2" );
        final byte[] png;
        try
        {
            png = svc.renderGraphPng( mgr.getUser( 1 ), graph );
        }
        finally
        {
            System.clearProperty( ChartRenderer.NEW_QUERY );
        }
        // Decodes the returned bytes to prove they form an image with the requested width of 800.
        assertEquals( 800, ImageIO.read( new ByteArrayInputStream( png ) ).getWidth() );
    }

    /**
     * Does what a heartbeat with the agent's known items does for the server.
     */
    private void reportItems( final ServerEntry se, final Design d )
    {
        for( final Variable v : d.getVariables() )
        {
            ItemsOperationsTest.makeItemKnown( mgr.dbOps(), v.getItem(), se.getAgent() );
        }
        // Called after every item is marked known, so the server sees the full set when it updates
        // its graphs and schedules.
        se.listKnownItemsUpdated();
    }
}
