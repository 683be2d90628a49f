/*
 * Creates a server group with a new name for the current user, and returns "cancel" when the
 * request's action is cancel. An empty name and an existing name are both recorded as action
 * errors before creation is tried. On success, an action message carrying the new name is added.
 */
package com.mysql.merlin.ui.actions.settings.servers;

import com.mysql.etools.exception.CodedException;
import com.mysql.merlin.ui.actions.BaseJSONAction;

public class CreateServerGroup extends BaseJSONAction {
    
    
    
    private String newGroupName;
    
    
    
    public String execute() throws Exception {
        
        try {
            
            if(action.equalsIgnoreCase("cancel"))
                return ("cancel");
            
            
            if(getStr().nullOrEmpty(newGroupName))
                addActionError(getTxt("settings.servers.error.emptyGroupName"));
            
            
            // This check runs even when the name was already reported empty, so one request can
            // record both errors.
            if(getApplicationService().groupExists(newGroupName))
                addActionError(getTxt("settings.servers.error.groupAlreadyExists"));
            
            
            
            if(!hasErrors()) {
                
                try {
                    
                    getApplicationService().createGroup(getUser(), newGroupName);
                    addActionMessage(getTxt("settings.servers.notice.groupCreated", newGroupName));                
                    
                } catch (CodedException e) {
                    
                    // A CodedException from creation is stored through setException, and its
                    // message is also added as a JSON error, so it appears in both places.
                    setException(e);
                    addJsonError(e.getMessage());
                }
                
            }
            
            
        } catch (Exception e) {
            addJsonError(e);
        }
        
        
        return(getResult());
    }
    
    
    
    public void setNewGroupName(String value) {
        newGroupName = value;
    }
    
    
    
    private static final long serialVersionUID = 1L;
}
