/*
 * Removes one server from one group, each found by id, for the current user. Every check runs
 * before the removal, so a missing group, a null server id and an unknown server can all be
 * reported together as JSON errors. removeElementFromGroup receives both names only when no error
 * was recorded.
 */
package com.mysql.merlin.ui.actions.settings.servers;

import com.mysql.merlin.server.group.GroupException;
import com.mysql.merlin.server.group.dao.GroupNameEntry;
import com.mysql.merlin.server.inventory.dao.ServerEntry;
import com.mysql.merlin.ui.actions.BaseJSONAction;

public class RemoveFromServerGroup extends BaseJSONAction {
    
    
    private Integer serverId;
    private Integer groupId;

    
    
    public String execute() throws Exception {
        
        try {
            
            GroupNameEntry group = null;
            
            
            // --- Check group
            try {
                // A GroupException and a null return both count as a missing group, but they are
                // reported in different forms.
                group = getApplicationService().getGroupEntry(groupId);
                if(group==null)
                    addJsonError(getTxt("settings.servers.error.cannotFindServerGroup", groupId));
            } catch (GroupException e) {
                addJsonError(e);
            }
            

            if(serverId==null)
                addJsonError(getTxt("settings.servers.error.invalidServerId"));
            
            // Unlike DeleteServer, this lookup is not skipped when serverId is null; any exception
            // it throws goes to the outer catch.
            ServerEntry server = getApplicationService().getServerById(serverId);
            if(server==null)
                addJsonError(getTxt("settings.servers.error.serverNotFound", serverId));
            
            
            if(!hasErrors())
                getApplicationService().removeElementFromGroup(getUser(), group.getGroupName(), server.getServerName());
            
            
        } catch (Exception e) {
            addJsonError(e);
        }
        
        return(getResult());
    }

    
    
    @Override
    public void setGroupId(Integer value) {
        groupId = value;
    }
    
    
    
    @Override
    public void setServerId(Integer value) {
        serverId = value;
    }
    
    
    
    private static final long serialVersionUID = 1L;

}
