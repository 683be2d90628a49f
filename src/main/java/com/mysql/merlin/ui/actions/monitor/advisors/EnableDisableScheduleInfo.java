package com.mysql.merlin.ui.actions.monitor.advisors;

import com.mysql.merlin.ui.actions.BaseJSONAction;

import org.json.JSONArray;

/**
 * Collects the selected schedule ids to allow batched enabling and disabling.
 * Uses JSON.
 */
public class EnableDisableScheduleInfo extends BaseJSONAction {

    private static final long serialVersionUID = 1L;
    
    private int[] scheduleIds;
    
    
    /**
     * Set the current schedule ids
     * 
     * @param ids schedule identifiers
     */
    public void setScheduleIds(int[] ids) {
        scheduleIds = ids;
    }
    
    
    /**
     * Returns the submitted schedule ids
     * 
     * @return the action result
     */
    public String execute() {
        
        try {
            // The array is put into the response before it is filled, so "scheduleIds" is present
            // even when no ids arrive.
            JSONArray submittedScheduleIds = new JSONArray();
            jsonContainer.put("scheduleIds", submittedScheduleIds);
            
            // A null or empty selection adds an error but still returns the empty array.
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
