package com.mysql.merlin.ui.actions.monitor.advisors;

import com.mysql.merlin.server.inventory.dao.ServerEntry;
import com.mysql.merlin.server.monitors.dao.Monitor;
import com.mysql.merlin.ui.actions.ActionBaseTestCase;
import com.mysql.merlin.ui.actions.BaseAction;
import com.mysql.util.Interval;

import org.json.JSONObject;

/**
 * Test Case for the {@link DoSchedule} class.
 * 
 */
public class DoScheduleTest extends ActionBaseTestCase {
    
    @Override
    protected void setUp() throws Exception {
        // Base class set-up runs first; fixture code belongs after this call.
        super.setUp();
    }
    
    /**
     * The rule is scheduled on the selected server at the frequency given.
     */
    public void testSchedule() throws Exception {
        ServerEntry server = service.listServers()[0];
        setSessionValue(BaseAction.SELECTED_SERVER_ID_KEY, server.getServerId());
        Monitor rule = service.listMonitors("Schema", null, null)[0];
        DoSchedule action = createAction(DoSchedule.class, "", "DoSchedule");
        action.setRuleUuid(rule.getUuid().toString());
        action.setHours("01");
        action.setMinutes("30");
        assertEquals("json", proxy.execute());
        assertEquals(0, new JSONObject(action.getJson()).getJSONArray("batchErrors").length());
        assertEquals(new Interval("01:30:00"), server.getSchedule(rule).getFrequency());
    }
    
    /**
     * A rule that cannot be scheduled on a server, here for want of a frequency, is reported for
     * that pair, and the others go on.
     */
    public void testNormalCase() throws Exception {
        setSessionValue(BaseAction.SELECTED_SERVER_ID_KEY, service.listServers()[0].getServerId());
        DoSchedule action = createAction(DoSchedule.class, "", "DoSchedule");
        action.setRuleUuids(new String[] { service.listMonitors("Security", null, null)[0].getUuid().toString(),
                service.listMonitors("Schema", null, null)[0].getUuid().toString() });
        action.setHours("00");
        action.setMinutes("00");
        assertEquals("json", proxy.execute());
        JSONObject json = new JSONObject(action.getJson());
        assertEquals(1, json.getInt("numServers"));
        assertEquals(2, json.getJSONArray("batchErrors").length());
    }
}
