/*
 * Drives the Graph action through the action proxy, then checks the image URL it sets and that the
 * PNG exists under web/graphs in the servlet context. The file name encodes the request. It starts
 * with the form-encoded graph name, then T and the kind (DEF for the default method, TMB for
 * thumb, FUL for full). Next comes G with a group id or S with a server id, then int with hours
 * and minutes or sta/end with epoch milliseconds, then W/H with the size after minimums are
 * applied. Filters set under the Graphs class name act as stored form values, while setters on the
 * action supply request values directly.
 */
package com.mysql.merlin.ui.actions.monitor;

import com.mysql.merlin.server.group.dao.GroupNameEntry;
import com.mysql.merlin.server.inventory.dao.ServerEntry;
import com.mysql.merlin.ui.actions.ActionBaseTestCase;
import com.mysql.merlin.ui.actions.monitor.graphs.Graphs;

import java.io.File;

public class GraphTest extends ActionBaseTestCase {

    /**
     * Created in each setUp from the same createAction call that prepares the proxy, so values set
     * on it reach the run.
     */
    private Graph action;
    /**
     * Directory the action writes images into; it ends in a separator so a file name can be
     * appended directly.
     */
    private String graphTargetPath;

    /**
     * Selects the Memory graph with a complete range from 2007-07-01 00:00 to 2007-07-18 00:00,
     * stored as Graphs filters; callers add size or target filters afterwards.
     */
    private void prepareGraph() {
        action.setGraphName("Memory");
        // With fromTo the from/to fields decide the range, but only when they are complete;
        // without them the action falls back to an interval.
        action.setFilter(Graphs.class.getName(), "timeDisplay", "fromTo");

        action.setFilter(Graphs.class.getName(), "fromDate", "2007-07-01");
        action.setFilter(Graphs.class.getName(), "fromHours", "00");
        action.setFilter(Graphs.class.getName(), "fromMinutes", "00");

        action.setFilter(Graphs.class.getName(), "toDate", "2007-07-18");
        action.setFilter(Graphs.class.getName(), "toHours", "00");
        action.setFilter(Graphs.class.getName(), "toMinutes", "00");
    }

    @Override
    protected void setUp() throws Exception {
        super.setUp();
        action = createAction(Graph.class, "", "Graph");
        // The URL path /web/graphs/ maps to this directory under the servlet context root.
        graphTargetPath = servletContext.getRealPath("/") + File.separatorChar + "web" + File.separatorChar + "graphs"
                + File.separatorChar;
    }

    /**
     * Check for exception when an invalid graph name given.
     * 
     * @throws Exception
     */
    public void testInvalidGraphName() throws Exception {
        // No graph name is set, so the action still returns success but points at the
        // not-available placeholder image instead of generating one.
        assertEquals("success", proxy.execute());
        assertEquals("/web/resources/images/graphNotAvail.gif", action.getImgUrl());
    }

    /**
     * Check that the default interval is used when no interval is given.
     * 
     * @throws Exception
     */
    public void testGetGraphNoIntervalAndDefaults() throws Exception {
        action.setGraphName("Memory");
        action.setFilter(Graphs.class.getName(), "timeDisplay", "fromTo");
        // fromTo without any dates cannot form a range, so the graph falls back to int120, with
        // group 0 and the default 800 by 300 size.
        assertEquals("success", proxy.execute());
        assertEquals("/web/graphs/MemoryTDEFG0int120W800H300.png", action.getImgUrl());
        File graph = new File(graphTargetPath + "MemoryTDEFG0int120W800H300.png");
        assertTrue(graph.exists());
    }

    /**
     * Check for exception when invalid interval is given.
     * 
     * @throws Exception
     */
    public void testGetGraphInvalidInterval() throws Exception {
        action.setGraphName("Memory");
        action.setFilter(Graphs.class.getName(), "timeDisplay", "fromTo");
        // A negative hour and a non-numeric minute are both rejected, and the same fallback as
        // with no interval is used, so the URL matches the previous test.
        action.setIntervalHours("-10");
        action.setIntervalMinutes("a");
        assertEquals("success", proxy.execute());
        assertEquals("/web/graphs/MemoryTDEFG0int120W800H300.png", action.getImgUrl());
        File graph = new File(graphTargetPath + "MemoryTDEFG0int120W800H300.png");
        assertTrue(graph.exists());
    }

    /**
     * Check for exception when interval===0 is given.
     * 
     * @throws Exception
     */
    public void testGetGraphZeroInterval() throws Exception {
        action.setGraphName("Memory");
        action.setFilter(Graphs.class.getName(), "timeDisplay", "fromTo");
        // A zero-length interval is handled like a missing one and gives the same int120 fallback.
        action.setIntervalHours("0");
        action.setIntervalMinutes("0");
        assertEquals("success", proxy.execute());
        assertEquals("/web/graphs/MemoryTDEFG0int120W800H300.png", action.getImgUrl());
        File graph = new File(graphTargetPath + "MemoryTDEFG0int120W800H300.png");
        assertTrue(graph.exists());
    }

    /**
     * Check for exception when valid from to is given.
     * 
     * @throws Exception
     */
    public void testGetGraphValidFromToDates() throws Exception {
        prepareGraph();
        // clear intervals
        action.setIntervalHours(null);
        action.setIntervalMinutes(null);
        assertEquals("success", proxy.execute());
        // sta 1183248000000 and end 1184716800000 equal 2007-07-01 and 2007-07-18 at 00:00 UTC;
        // their difference, 1468800000, is exactly 17 days.
        assertEquals("/web/graphs/MemoryTDEFG0sta1183248000000end1184716800000W800H300.png", action.getImgUrl());
        File graph = new File(graphTargetPath + "MemoryTDEFG0sta1183248000000end1184716800000W800H300.png");
        assertTrue(graph.exists());
    }

    /**
     * Check for min height
     * 
     * @throws Exception
     */
    public void testGetGraphMinHeight() throws Exception {
        prepareGraph();

        action.setFilter(Graphs.class.getName(), "width", "1111");
        // Height 22 is raised to the minimum of 100 while width 1111 is kept, giving W1111H100.
        action.setFilter(Graphs.class.getName(), "height", "22");
        assertEquals("success", proxy.execute());
        assertEquals("/web/graphs/MemoryTDEFG0sta1183248000000end1184716800000W1111H100.png", action.getImgUrl());
        File graph = new File(graphTargetPath + "MemoryTDEFG0sta1183248000000end1184716800000W1111H100.png");
        assertTrue(graph.exists());
    }

    /**
     * Check for the min width
     * 
     * @throws Exception
     */
    public void testGetGraphMinWidth() throws Exception {
        prepareGraph();
        // Width 11 is raised to the minimum of 300; height 212 is above its minimum and is kept,
        // giving W300H212.
        action.setFilter(Graphs.class.getName(), "width", "11");
        action.setFilter(Graphs.class.getName(), "height", "212");
        assertEquals("success", proxy.execute());
        assertEquals("/web/graphs/MemoryTDEFG0sta1183248000000end1184716800000W300H212.png", action.getImgUrl());
        File graph = new File(graphTargetPath + "MemoryTDEFG0sta1183248000000end1184716800000W300H212.png");
        assertTrue(graph.exists());
    }

    /**
     * Check for the selected server id
     * 
     * @throws Exception
     */
    public void testGetGraphSelectedServer() throws Exception {
        prepareGraph();
        action.setFilter(Graphs.class.getName(), "width", "11");
        action.setFilter(Graphs.class.getName(), "height", "212");
        ServerEntry[] servers = service.listServers();
        // The test data holds 14 servers; index 5 just picks a known valid one.
        assertEquals(14, servers.length);

        // Selecting a server replaces the G0 group part with S followed by the server id, while
        // range and size parts stay as before.
        action.setServerId(servers[5].getServerId());
        assertEquals("success", proxy.execute());
        String fileName = "MemoryTDEFS" + servers[5].getServerId() + "sta1183248000000end1184716800000W300H212.png";
        assertEquals("/web/graphs/" + fileName, action.getImgUrl());
        File graph = new File(graphTargetPath + fileName);
        assertTrue(graph.exists());
    }

    /**
     * Check for the selected group id
     * 
     * @throws Exception
     */
    public void testGetGraphSelectedGroup() throws Exception {
        prepareGraph();
        action.setFilter(Graphs.class.getName(), "width", "11");
        action.setFilter(Graphs.class.getName(), "height", "212");

        GroupNameEntry[] groups = service.listGroups(service.getUser("admin"));
        // The admin user sees 6 groups in the test data; index 2 is used below.
        assertEquals(6, groups.length);

        action.setGroupId(groups[2].getGroupId());

        assertEquals("success", proxy.execute());
        // A selected group appears as G with its id followed by N3, in place of G0.
        String fileName = "MemoryTDEFG" + groups[2].getGroupId() + "N3sta1183248000000end1184716800000W300H212.png";
        assertEquals("/web/graphs/" + fileName, action.getImgUrl());
        File graph = new File(graphTargetPath + fileName);
        assertTrue(graph.exists());
    }

    /**
     * Test normal graph with defaults.
     * 
     * @throws Exception
     */
    public void testNormalGraphWithDefaults() throws Exception {
        // Neither timeDisplay nor a size is set, so the normal-graph defaults apply: int2359 and
        // 800 by 300. The space in the name becomes + in both URL and file name.
        action.setGraphName("CPU utilization");
        assertEquals("success", proxy.execute());
        assertEquals("/web/graphs/CPU+utilizationTDEFG0int2359W800H300.png", action.getImgUrl());
        File graph = new File(graphTargetPath + "CPU+utilizationTDEFG0int2359W800H300.png");
        assertTrue(graph.exists());
    }

    /**
     * Test normal graph with custom values and interval
     * 
     * @throws Exception
     */
    public void testNormalGraphWithCustomValuesAndInterval() throws Exception {
        action.setGraphName("CPU utilization");
        action.setFilter(Graphs.class.getName(), "width", "333");
        action.setFilter(Graphs.class.getName(), "height", "444");
        // timeDisplay interval makes the interval filters count: hours 11 and minutes 1 are joined
        // unpadded into int111, and 333 by 444 is above both minimums.
        action.setFilter(Graphs.class.getName(), "timeDisplay", "interval");
        action.setFilter(Graphs.class.getName(), "intervalHours", "11");
        action.setFilter(Graphs.class.getName(), "intervalMinutes", "1");

        assertEquals("success", proxy.execute());
        assertEquals("/web/graphs/CPU+utilizationTDEFG0int111W333H444.png", action.getImgUrl());

        File graph = new File(graphTargetPath + "CPU+utilizationTDEFG0int111W333H444.png");
        assertTrue(graph.exists());
    }

    /**
     * Test normal graph with custom values and from/to display
     * 
     * @throws Exception
     */
    public void testNormalGraphWithCustomValuesAndFromTo() throws Exception {
        action.setGraphName("CPU utilization");
        action.setFilter(Graphs.class.getName(), "width", "12");
        action.setFilter(Graphs.class.getName(), "height", "20");
        // fromTo wins over the interval filters, but with no dates it falls back to int120 again,
        // and 12 by 20 is clamped to 300 by 100.
        action.setFilter(Graphs.class.getName(), "timeDisplay", "fromTo");
        action.setFilter(Graphs.class.getName(), "intervalHours", "12");
        action.setFilter(Graphs.class.getName(), "intervalMinutes", "0");

        assertEquals("success", proxy.execute());
        assertEquals("/web/graphs/CPU+utilizationTDEFG0int120W300H100.png", action.getImgUrl());

        File graph = new File(graphTargetPath + "CPU+utilizationTDEFG0int120W300H100.png");
        assertTrue(graph.exists());
    }

    /**
     * Test thumb graph with defaults.
     * 
     * @throws Exception
     */
    public void testThumbGraphWithDefaults() throws Exception {
        action.setGraphName("InnoDB");
        // The thumb method uses the thumbnail defaults, int10 and 200 by 100.
        proxy.setMethod("thumb");
        assertEquals("success", proxy.execute());
        assertEquals("/web/graphs/InnoDBTTMBG0int10W200H100.png", action.getImgUrl());
        File graph = new File(graphTargetPath + "InnoDBTTMBG0int10W200H100.png");
        assertTrue(graph.exists());
    }

    /**
     * Test thumb graph with user properties.
     * 
     * @throws Exception
     */
    public void testThumbGraph() throws Exception {
        action.setGraphName("InnoDB");
        // Stored user properties replace the thumbnail defaults: 3 hours and 4 minutes give int34
        // and height 77 is kept, but width 102 is raised to 200.
        service.setUserProperty(action.getUser(), Graph.DASHBOARD_DEFAULT_INTERVAL_HOURS_KEY, "3");
        service.setUserProperty(action.getUser(), Graph.DASHBOARD_DEFAULT_INTERVAL_MINUTES_KEY, "4");
        service.setUserProperty(action.getUser(), Graph.THUMB_DEFAULT_WIDTH_KEY, "102");
        service.setUserProperty(action.getUser(), Graph.THUMB_DEFAULT_HEIGHT_KEY, "77");

        proxy.setMethod("thumb");
        assertEquals("success", proxy.execute());
        assertEquals("/web/graphs/InnoDBTTMBG0int34W200H77.png", action.getImgUrl());
        File graph = new File(graphTargetPath + "InnoDBTTMBG0int34W200H77.png");
        assertTrue(graph.exists());
    }

    /**
     * Test full graph with defaults.
     * 
     * @throws Exception
     */
    public void testFullGraphWithDefaults() throws Exception {
        action.setGraphName("InnoDB");
        // The full method defaults to int10 and 530 by 210.
        proxy.setMethod("full");
        assertEquals("success", proxy.execute());
        assertEquals("/web/graphs/InnoDBTFULG0int10W530H210.png", action.getImgUrl());
        File graph = new File(graphTargetPath + "InnoDBTFULG0int10W530H210.png");
        assertTrue(graph.exists());
    }

    /**
     * Test full graph with custom dimensions.
     * 
     * @throws Exception
     */
    public void testFullGraph() throws Exception {
        action.setGraphName("InnoDB");
        // Values set on the action itself are used: 7 and 22 give int722, and 987 by 456 is kept
        // unchanged.
        action.setIntervalHours("7");
        action.setIntervalMinutes("22");
        action.setHeight(456);
        action.setWidth(987);
        proxy.setMethod("full");
        assertEquals("success", proxy.execute());
        assertEquals("/web/graphs/InnoDBTFULG0int722W987H456.png", action.getImgUrl());
        File graph = new File(graphTargetPath + "InnoDBTFULG0int722W987H456.png");
        assertTrue(graph.exists());
    }

    /**
     * FullGraph runs full() and answers with a redirect to the image it wrote.
     */
    public void testFullGraphAnswer() throws Exception {
        // This call replaces the proxy from setUp; its return value is not kept, so the action is
        // fetched from the new proxy.
        createAction(Graph.class, "", "FullGraph");
        ((Graph) proxy.getAction()).setGraphName("InnoDB");
        assertEquals("success", proxy.execute());
        // The redirect target is the same file name the full method produced with defaults above.
        assertEquals("/web/graphs/InnoDBTFULG0int10W530H210.png", response.getRedirectedUrl());
    }

    /**
     * Remove temporary generated files.
     */
    public void testRemovalTempFiles() {
        // Deletes every image in the graphs directory. The directory must already exist, and a
        // failed delete fails the test naming the file.
        File graphs = new File(graphTargetPath);
        assertTrue(graphs.exists());
        File[] files = graphs.listFiles();
        for (File file : files) {
            assertTrue("Deleting file: " + file + " failed.", file.delete());
        }
    }
}
