package com.mysql.merlin.ui.actions.monitor.advisors;

import com.mysql.merlin.server.monitors.dao.Schedule;
import com.mysql.merlin.server.notification.EmailTarget;
import com.mysql.merlin.ui.actions.BaseJSONAction;
import com.mysql.util.Interval;

import java.util.ArrayList;
import java.util.List;

/**
 * Updates one or more rule schedules to a specified <code>notifyTargets</code>
 * and a specified <code>frequency [hours-minutes]</code>. Uses JSON.
 * 
 * @see EditSchedulesInfo
 */
public class EditSchedule extends BaseJSONAction {

    private static final long serialVersionUID = 1L;
    
    private int scheduleId;
    
    private int[] scheduleIds;
    
    private String hours;
    
    private String minutes;
    
    private int[] notifyTargets;
    
    private boolean snmpEnabled = false;
    
    private boolean useDefaultFrequency = false;
    
    
    /**
     * Sets the schedule unique identifier
     * 
     * @param id schedule unique identifier
     */
    public void setScheduleId(int id) {
        scheduleId = id;
    }
    
    
    /**
     * Sets an array of schedule ids to be batch edited
     * 
     * @param ids list of schedule unique identifiers
     */
    public void setScheduleIds(int[] ids) {
        scheduleIds = ids;
    }
    
    
    /**
     * Sets the schedule frequency hours
     * 
     * @param h frequency hours 
     */
    public void setHours(String h) {
        hours = h;
    }
    
    
    /**
     * Set the scheduled frequency minutes
     * 
     * @param m frequency minutes
     */
    public void setMinutes(String m) {
        minutes = m;
    }
    
    
    /**
     * Sets notification targets
     * 
     * @param f list of notification target id's
     */
    public void setNotifyTargets(int[] f) {
        notifyTargets = f;
    }
    
    
    /**
     * Set the SNMP flag
     * 
     * @param en whether SNMP notification is enabled
     */
    public void setSnmpEnabled(boolean en) {
        snmpEnabled = en;
    }
    
    
    /**
     * Sets the useDefaultFrequency flag
     * 
     * @param use whether the default frequency is used
     */
    public void setUseDefaultFrequency(boolean use) {
        useDefaultFrequency = use;
    }
    

    /**
     * Updates the schedule as specified by the current parameters
     * 
     * @param currentScheduleId the id to be scheduled
     */
    public void updateSchedule(int currentScheduleId) {
        Schedule schedule = getApplicationService().getSchedule(currentScheduleId);
        // hours and minutes are parsed, for example "1" and "05" give "1:05:00"; both must be set
        // unless useDefaultFrequency is on.
        Interval frequency = (useDefaultFrequency && (hours == null || minutes == null))
                ? null : new Interval(hours + ":" + minutes + ":00");
        // The schedule's current targets are kept when notifyTargets is null and replaced
        // otherwise.
        EmailTarget[] notifyTargetObjects = schedule.getNotifyTargets();
        
        // dereference the notification targets if "none" is not chosen
        List<EmailTarget> targetList = new ArrayList<EmailTarget>();
        // An array holding only -1 clears all targets, because it results in an empty array.
        if (notifyTargets != null) {
            for (int f: notifyTargets) {
                if (f != -1) {
                    targetList.add(getApplicationService().getTarget(f));
                }
            }
            notifyTargetObjects = targetList.toArray(new EmailTarget[targetList.size()]);
        }
        
        // The enabled flag, delta interval and dc frequency are taken from the schedule itself.
        // Frequency, SNMP, targets and useDefaultFrequency are overwritten, with the same values
        // for every schedule in a batch.
        schedule.update(frequency, schedule.getEnabled(), schedule.getDeltaInterval(), 
                schedule.getStoredDcFrequency(), snmpEnabled, notifyTargetObjects, useDefaultFrequency);
    }
    
    
    /**
     * Executes the schedule update for all selected schedules
     * 
     * @return the action result
     */
    public String batch() {
        
        try {
            // A null or empty selection reports an error and updates nothing.
            if (scheduleIds == null || scheduleIds.length == 0) {
                addJsonError(getTxt("advisors.currentSchedule.info.noScheduleSelected"));
            } else {
                // There is no per-schedule catch, so the first failure stops the batch. Schedules
                // updated before it are not rolled back here.
                for (int currentScheduleId : scheduleIds) {
                    updateSchedule(currentScheduleId);
                }
            }
        } catch (Exception e) {
            setException(e);
            addJsonError(e);
        }
        
        return getResult();
    }
    
    
    /**
     * Executes the schedule update
     * 
     * @return the action result
     */
    public String execute() {
        
        try {
            // scheduleId is 0 when never set.
            updateSchedule(scheduleId);
        } catch (Exception e) {
            setException(e);
            addJsonError(e);
        }
        
        return getResult();
    }
}
