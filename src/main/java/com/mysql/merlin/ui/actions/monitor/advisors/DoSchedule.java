package com.mysql.merlin.ui.actions.monitor.advisors;

import com.mysql.merlin.server.inventory.dao.ServerEntry;
import com.mysql.merlin.server.monitors.MonitorException;
import com.mysql.merlin.server.monitors.ScheduleAndWarnings;
import com.mysql.merlin.server.monitors.dao.Monitor;
import com.mysql.merlin.server.notification.EmailTarget;
import com.mysql.merlin.ui.actions.BaseJSONAction;
import com.mysql.util.Interval;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Schedules one or more advisor rules on the selected servers to specified <code>notifyTargets</code>
 * and a specified <code>frequency [hours-minutes]</code>.  Either <code>ruleUuids</code>
 * or <code>ruleUuid</code> is used.  All rules are scheduled on all selected servers.
 * Errors for single rules are reported in <code>batchErrors</code>.  Uses JSON.
 */
public class DoSchedule extends BaseJSONAction {

    /**
     * DoSchedule has no per-call reset, so ruleList keeps every rule added during this action's
     * lifetime.
     */
    private static final long serialVersionUID = 1L;
    
    private String ruleUuid;
    
    private String[] ruleUuids;
    
    private String hours;
    
    private String minutes;
    
    private int[] notifyTargets;
    
    private boolean snmpEnabled = false;
    
    private boolean useDefaultFrequency = false;
    
    
    /**
     * Set the advisor rule identification string
     * 
     * @param uuid advisor rule identification
     */
    public void setRuleUuid(String uuid) {
        ruleUuid = uuid;
    }
    
    
    /**
     * Set a list of advisor rule identification strings
     * 
     * @param uuids list of advisor rules identification
     */
    public void setRuleUuids(String[] uuids) {
        ruleUuids = uuids;
    }
    
    
    /**
     * Sets the schedule hour frequency
     * 
     * @param h hour frequency
     */
    public void setHours(String h) {
        hours = h;
    }
    
    
    /**
     * Sets the schedule minutes frequency
     * 
     * @param m minutes frequency
     */
    public void setMinutes(String m) {
        minutes = m;
    }
    

    /**
     * Sets the SNMP flag
     * 
     * @param en SNMP flag
     */
    public void setSnmpEnabled(boolean en) {
        snmpEnabled = en;
    }
    
    
    /**
     * Sets the 'use default frequency' flag
     * 
     * @param def 'use default frequency' flag
     */
    public void setUseDefaultFrequency(boolean def) {
        useDefaultFrequency = def;
    }
    
    
    /**
     * Sets the notification targets
     * 
     * @param f notification targets
     */
    public void setNotifyTargets(int[] f) {
        notifyTargets = f;
    }

    
    private Integer[] currentServers;
    
    List<Monitor> ruleList = new ArrayList<Monitor>();
    
    private EmailTarget[] notifyTargetObjects;
    
    private String frequency;
    
    
    /**
     * Executes the schedule creation or update
     * 
     * @return the action result
     */
    public String execute() {
        
        // The array is put into the response before the loop, so "batchErrors" is always sent,
        // even when empty or when the outer catch ends the run.
        JSONArray batchErrors = new JSONArray();
        jsonContainer.put("batchErrors", batchErrors);
        
        try {
            currentServers = getAllSelectedServerIds();
            
            // dereference the notification targets if "none" is not chosen
            List<EmailTarget> targetList = new ArrayList<EmailTarget>();
            // A null array means no targets. An entry of -1 stands for "none" and is skipped;
            // every other id is looked up.
            if (notifyTargets != null) {
                for (int f: notifyTargets) {
                    if (f != -1) {
                        targetList.add(getApplicationService().getTarget(f));
                    }
                }
            }
            // When no targets are chosen this yields an empty array rather than null.
            notifyTargetObjects = targetList.toArray(new EmailTarget[targetList.size()]);
            // For example, hours "2" and minutes "30" give "2:30:00".
            frequency = (useDefaultFrequency && (hours == null || minutes == null))
                    ? null : hours + ":" + minutes + ":00";
            
            // ruleUuids wins over ruleUuid, which is used only when ruleUuids is null. An empty
            // ruleUuids schedules nothing.
            if (ruleUuids != null) {
                for (String currentRuleUuid : ruleUuids) {
                    ruleList.add(getApplicationService().findMonitorByUuid(currentRuleUuid));
                }
            } else {
                ruleList.add(getApplicationService().findMonitorByUuid(ruleUuid));
            }
            
            // Every rule is scheduled on every selected server. For example, 3 rules on 2 servers
            // make 6 createOrUpdateSchedule calls.
            for (Monitor currentMonitor : ruleList) {
                for (Integer serverId : currentServers) {
                    ServerEntry serverEntry = getApplicationService().getServerById(serverId);
                    Interval freq = (frequency == null) ? null : new Interval(frequency);
                    // This inner catch keeps one failing rule and server pair from stopping the
                    // rest; the failure becomes a batchErrors entry instead.
                    try {
                        ScheduleAndWarnings scheduleAndWarnings = serverEntry.createOrUpdateSchedule(
                                currentMonitor, freq, null, null, true, snmpEnabled,
                                notifyTargetObjects, useDefaultFrequency);
                        
                        // Only the first reported exception is shown, giving at most one error
                        // entry per rule and server pair.
                        if (scheduleAndWarnings.exceptions.length > 0) {
                            // Extract message
                            String message;
                            Exception e = scheduleAndWarnings.exceptions[0];
                            
                            // A MonitorException's own message is shown, falling back to
                            // toString() when it is null. Any other exception gets the generic
                            // localized text naming the rule and the server.
                            if (e instanceof MonitorException) {
                                message = e.getMessage();
                                if (message == null) {
                                    message = e.toString();
                                }
                            } else {
                                List<Object> getTxtArgs = new LinkedList<Object>();
                                getTxtArgs.add(currentMonitor.getName());
                                getTxtArgs.add(serverEntry.getServerName());
                                message = getTxt("advisors.addToSchedule.error.badSchedule", getTxtArgs);
                            }
                            
                            JSONObject currentError = new JSONObject();
                            batchErrors.put(currentError);
                            
                            // The id is the rule uuid, so entries for one rule on several servers
                            // share the same id.
                            currentError.put("id", currentMonitor.getUuid().toString());
                            currentError.put("msg", message);
                        }
                        
                    } catch (Exception e) {
                        List<Object> getTxtArgs = new LinkedList<Object>();
                        getTxtArgs.add(currentMonitor.getName());
                        getTxtArgs.add(serverEntry.getServerName());
                        String message = getTxt("advisors.addToSchedule.error.badSchedule", getTxtArgs);
                        
                        JSONObject currentError = new JSONObject();
                        batchErrors.put(currentError);
                        
                        currentError.put("id", currentMonitor.getUuid().toString());
                        currentError.put("msg", message);
                    }
                }
            }
            // numServers is sent only when the whole loop completes.
            jsonContainer.put("numServers", currentServers.length);
        } catch (Exception e) {
            // A failure while looking up servers, targets or rules ends the whole run. Entries
            // already in batchErrors are still returned.
            setException(e);
            addJsonError(e);
        }
        
        return getResult();
    }
}
