/*
 * Deletes a server group, found by id, for the current user, recording a JSON error when the id is
 * missing or matches no group.
 */
package com.mysql.merlin.ui.actions.settings.servers;

import com.mysql.merlin.server.group.dao.GroupNameEntry;
import com.mysql.merlin.ui.actions.BaseJSONAction;

public class DeleteServerGroup extends BaseJSONAction {
    
    
    private Integer id;
    
    
    
    public String execute() throws Exception {

        
        try {
            
            GroupNameEntry group = null;
            
            
            if(id==null)
                addJsonError(getTxt("settings.servers.error.invalidGroupId"));
            
            else
                group = getApplicationService().getGroupEntry(id);
            
            
            
            // When id is null the lookup is skipped and group stays null, so this test also adds
            // the cannot-find error; a missing id therefore yields two errors.
            if(group==null)
                addJsonError(getTxt("settings.servers.error.cannotFindServerGroup", id));
            
            
            
            if(!hasErrors())
                getApplicationService().deleteGroup(getUser(), group.getGroupName());
            
            
        } catch (Exception e) {
            
            // Unexpected exceptions are stored through setException and also added as a JSON
            // error.
            setException(e);
            addJsonError(e);
        }

        
        return(getResult());
    }

    
    
    
    @Override
    public void setGroupId(Integer value) {
        id = value;
    }
    
    
    
    
    private static final long serialVersionUID = 1L;

}
