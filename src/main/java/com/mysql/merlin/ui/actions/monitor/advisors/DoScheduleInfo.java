package com.mysql.merlin.ui.actions.monitor.advisors;

import com.mysql.merlin.server.inventory.dao.ServerEntry;
import com.mysql.merlin.server.monitors.dao.Monitor;
import com.mysql.merlin.ui.actions.BaseJSONAction;
import com.mysql.util.Interval;

import org.json.JSONObject;

/**
 * Provides server name and default frequency info for
 * creating a schedule. For a single advisor the argument
 * ruleUuid or a one element ruleUuids is used, for
 * multiple advisors ruleUuids is used.
 * The servers are the currently selected ones.
 * 
 * Uses JSON responses.
 */
public class DoScheduleInfo extends BaseJSONAction {

    private static final long serialVersionUID = 1L;
    
    private String ruleUuid;
    
    private String[] ruleUuids;
    
    
    /**
     * Sets the rule unique identifier
     * 
     * @param uuid rule unique identifier
     */
    public void setRuleUuid(String uuid) {
        ruleUuid = uuid;
    }

    
    /**
     * Sets the rule unique identifiers
     * 
     * @param uuids rule unique identifiers
     */
    public void setRuleUuids(String[] uuids) {
        ruleUuids = uuids;
    }
    

    private Monitor rule;
    
    
    /**
     * Executes the action
     * 
     * @return the actions result
     */
    public String execute() {
        try {
            
            // The error is raised only when both are null. An empty ruleUuids array passes this
            // check.
            if (ruleUuid == null && ruleUuids == null) {
                addJsonError(getTxt("advisors.addToSchedule.error.noRulesSelected"));
            }
            
            if (!hasJsonErrors()) {
                Integer[] currentServers = getAllSelectedServerIds();
                
                // One server is reported by name; any other count, zero included, is reported as
                // numServers.
                if (currentServers.length == 1) {
                    int serverId = currentServers[0];
                    ServerEntry serverEntry = getApplicationService().getServerById(serverId);
                    jsonContainer.put("serverName", serverEntry.getServerName());
                } else {
                    jsonContainer.put("numServers", currentServers.length);
                }
                
                // The rule and defaultFrequency objects are always sent, even when no single rule
                // is resolved.
                JSONObject ruleObject = new JSONObject();
                jsonContainer.put("rule", ruleObject);
                
                JSONObject defaultFrequencyObject = new JSONObject();
                ruleObject.put("defaultFrequency", defaultFrequencyObject);
                
                if (ruleUuids != null) {
                    // A one-element ruleUuids is treated like ruleUuid. With several rules only
                    // their count is sent and no rule is looked up.
                    if (ruleUuids.length == 1) {
                        rule = getApplicationService().findMonitorByUuid(ruleUuids[0]);
                    } else {
                        jsonContainer.put("numRules", ruleUuids.length);
                    }
                } else if (ruleUuid != null) {
                    rule = getApplicationService().findMonitorByUuid(ruleUuid);
                }
    
                // Without a single rule there is no default to show, so the frequency is sent as
                // "00" hours and "00" minutes.
                if (rule != null) {
                    ruleObject.put("name", rule.getName());
                    Interval defaultFrequency = new Interval(rule.getDefaultFrequency());
                    defaultFrequencyObject.put("hours", Interval.padZero(defaultFrequency.getHours()));
                    defaultFrequencyObject.put("minutes", Interval.padZero(defaultFrequency.getMinutes()));
                } else {
                    defaultFrequencyObject.put("hours", "00");
                    defaultFrequencyObject.put("minutes", "00");
                }
            }
        } catch (Exception e) {
            setException(e);
            addJsonError(e);
        }
        
        return getResult();
    }
}
