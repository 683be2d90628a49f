package com.mysql.merlin.ui.actions.monitor.advisors;

import com.mysql.merlin.ui.actions.ActionBaseTestCase;
import com.mysql.merlin.ui.actions.BaseAction;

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
     * A rule that cannot be scheduled on a server is reported for that pair, and the others go on.
     */
    public void testNormalCase() throws Exception {
        setSessionValue(BaseAction.SELECTED_SERVER_ID_KEY, service.listServers()[0].getServerId());
        DoSchedule action = createAction(DoSchedule.class, "", "DoSchedule");
        action.setRuleUuids(new String[] { service.listMonitors("Security", null, null)[0].getUuid().toString(),
                service.listMonitors("Schema", null, null)[0].getUuid().toString() });
        action.setHours("00");
        action.setMinutes("10");
        assertEquals("json", proxy.execute());
        JSONObject json = new JSONObject(action.getJson());
        assertEquals(1, json.getInt("numServers"));
        assertEquals(2, json.getJSONArray("batchErrors").length());
    }
}
