/*
 * Tests the DoScheduleInfo action by building it with createAction, setting the session and the
 * rule, then running it through the proxy and reading the JSON it returns. One test expects a
 * server name and a default frequency, and the other expects an error when no rule is set.
 */
package com.mysql.merlin.ui.actions.monitor.advisors;

import com.mysql.merlin.server.monitors.dao.Monitor;
import com.mysql.merlin.ui.actions.ActionBaseTestCase;
import com.mysql.merlin.ui.actions.BaseAction;

import java.util.UUID;

import org.json.JSONObject;

/**
 * Test Case for the {@link DoScheduleInfo} class.
 * 
 */
public class DoScheduleInfoTest extends ActionBaseTestCase {
    
    @Override
    protected void setUp() throws Exception {
        // Runs the base class set-up first; add fixture code after it.
        super.setUp();
    }
    
    /**
     * One selected server is named; the rule's default frequency is offered.
     */
    public void testNormalCase() throws Exception {
        // The frequency "01:30:00" here becomes the hours value "01" checked at the end.
        Monitor rule = service.createMonitor("Schema", false, "1.0", "Table scans", "", "a > 1", "01:30:00", "",
                "", "", null, null, UUID.randomUUID(), null, null);
        // The first listed server is selected before the run, so its name is expected in
        // serverName.
        setSessionValue(BaseAction.SELECTED_SERVER_ID_KEY, service.listServers()[0].getServerId());
        DoScheduleInfo action = createAction(DoScheduleInfo.class, "", "DoScheduleInfo");
        action.setRuleUuid(rule.getUuid().toString());
        assertEquals("json", proxy.execute());
        JSONObject json = new JSONObject(action.getJson());
        assertEquals(service.listServers()[0].getServerName(), json.getString("serverName"));
        assertEquals("01", json.getJSONObject("rule").getJSONObject("defaultFrequency").getString("hours"));
    }

    /**
     * No rule UUID is set, so the action must answer with the noRulesSelected error.
     */
    public void testNoRules() throws Exception {
        createAction(DoScheduleInfo.class, "", "DoScheduleInfo");
        assertEquals("json", proxy.execute());
        assertHasLocalizedJsonError("advisors.addToSchedule.error.noRulesSelected");
    }
}
