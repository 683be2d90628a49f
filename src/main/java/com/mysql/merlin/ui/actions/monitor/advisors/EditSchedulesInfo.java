package com.mysql.merlin.ui.actions.monitor.advisors;

import com.mysql.merlin.server.monitors.dao.Schedule;
import com.mysql.merlin.server.notification.EmailTarget;
import com.mysql.merlin.ui.actions.BaseJSONAction;
import com.mysql.util.Interval;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Determines if the schedule is atomic (one schedule selected)
 * or molecular (multiple schedules selected). If a single
 * schedule is selected, an atomic response is provided with server
 * name, rule name, frequency, and selected notifyTargets.
 * A molecular response is provided for multiple selections, with
 * the number of schedules and a reset frequency; notifyTargets are
 * not provided.
 *
 * The submitted schedule ids are always returned. Uses JSON.
 */
public class EditSchedulesInfo extends BaseJSONAction {

    private static final long serialVersionUID = 1L;
    
    private int[] scheduleIds;
    
    
    /**
     * Set the schedule identifiers
     * 
     * @param ids schedule identifiers
     */
    public void setScheduleIds(int[] ids) {
        scheduleIds = ids;
    }
    
    
    /**
     * Executes the schedule data retrieval
     * 
     * @return the action result
     */
    public String execute() {
        
        try {

            // With no ids the schedule object is left out entirely; the error is added further
            // down.
            if (scheduleIds != null && scheduleIds.length != 0) {
                // Several schedules share no single value, so nothing is looked up: the frequency
                // is reset to "00" and "00", and no names or targets are sent.
                if (scheduleIds.length > 1) {
                    jsonContainer.put("numSchedules", scheduleIds.length);
                    
                    JSONObject scheduleObject = new JSONObject();
                    jsonContainer.put("schedule", scheduleObject);
                    
                    JSONObject frequencyObject = new JSONObject();
                    scheduleObject.put("frequency", frequencyObject);
                    
                    // Reset hours and minutes
                    frequencyObject.put("hours", "00");
                    frequencyObject.put("minutes", "00");
                } else {
                    JSONObject scheduleObject = new JSONObject();
                    jsonContainer.put("schedule", scheduleObject);
                    
                    Schedule schedule = getApplicationService().getSchedule(scheduleIds[0]);
                    scheduleObject.put("serverName", schedule.getServer().getServerName());
                    scheduleObject.put("ruleName", schedule.getMonitor().getName());
                    
                    Interval frequency = schedule.getFrequency();
                    JSONObject frequencyObject = new JSONObject();
                    scheduleObject.put("frequency", frequencyObject);
                    
                    frequencyObject.put("hours", Interval.padZero(frequency.getHours()));
                    frequencyObject.put("minutes", Interval.padZero(frequency.getMinutes()));
                    
                    JSONArray notifyTargetsObject = new JSONArray();
                    scheduleObject.put("notifyTargets", notifyTargetsObject);
                    
                    EmailTarget[] notifyTargets = schedule.getNotifyTargets();
                    // An empty target list is sent as "-1", the same "none" marker that
                    // EditSchedule and DoSchedule skip. Target ids are sent as strings.
                    if (notifyTargets.length >= 1) {
                        for (EmailTarget notifyTarget : notifyTargets) {
                            notifyTargetsObject.put(Integer.toString(notifyTarget.getId()));
                        }
                    } else {
                        notifyTargetsObject.put(NONE_OPTION);
                    }
                }
            }
            
            // The submitted ids are always sent, even when empty. An exception in the block above
            // skips this.
            JSONArray submittedScheduleIds = new JSONArray();
            jsonContainer.put("scheduleIds", submittedScheduleIds);
            
            if (scheduleIds == null || scheduleIds.length == 0) {
                addJsonError(getTxt("advisors.currentSchedule.info.noScheduleSelected"));
            } else {
                for (int tempScheduleId : scheduleIds) {
                    submittedScheduleIds.put(tempScheduleId);
                }
            }
            
        } catch (Exception e) {
            setException(e);
            addJsonError(e);
        }
        
        return getResult();
    }
}
