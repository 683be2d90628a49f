/*
 * Creates a rule with a 01:30:00 default frequency through the service, then reads the RuleInfo
 * JSON for it. The frequency string should drop the seconds and the minutes should come out as 30.
 * The missing info threshold should get the noThreshold text and the empty advice the
 * noneSpecified text.
 */
package com.mysql.merlin.ui.actions.monitor.advisors;

import com.mysql.merlin.server.monitors.dao.Monitor;
import com.mysql.merlin.ui.actions.ActionBaseTestCase;

import java.util.UUID;

import org.json.JSONObject;

public class RuleInfoTest extends ActionBaseTestCase {
  @Override
  protected void setUp() throws Exception {
    super.setUp();
  }

  /**
   * The frequency is given in hours and minutes; levels without a threshold say so.
   */
  public void testNormalCase() throws Exception {
    Monitor rule = service.createMonitor("Schema", false, "1.0", "Table scans", "", "a > 1", "01:30:00", "",
        "", "", null, null, UUID.randomUUID(), null, null);
    RuleInfo action = createAction(RuleInfo.class, "", "RuleInfo");
    // The action finds the rule by the uuid the service assigned, passed in as a string.
    action.setRuleUuid(rule.getUuid().toString());
    assertEquals("json", proxy.execute());
    JSONObject json = new JSONObject(action.getJson()).getJSONObject("rule");
    assertEquals("01:30", json.getString("defaultFrequencyString"));
    assertEquals("30", json.getJSONObject("defaultFrequency").getString("minutes"));
    assertEquals(action.getTxt("rule.text.noThreshold"), json.getJSONObject("thresholds").getString("info"));
    assertEquals(action.getTxt("generic.text.noneSpecified"), json.getString("advice"));
  }

}
