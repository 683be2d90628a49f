/*
 * Adds each server name from the submitted list to a server group, found by id, for the current
 * user. A cancel action or an absent list returns the result at once without touching any group.
 * The group is looked up first, and a lookup failure is recorded so that no server is added.
 */
package com.mysql.merlin.ui.actions.settings.servers;

import com.mysql.merlin.server.group.GroupException;
import com.mysql.merlin.server.group.dao.GroupNameEntry;
import com.mysql.merlin.ui.actions.BaseJSONAction;

import java.util.List;

public class AddToServerGroup extends BaseJSONAction {
    
    
    private List<String> serverList;
    private Integer groupId;
    
    
    
    public String execute() throws Exception {
        
        try {
            
            // action is tested first, so a cancel request returns even when serverList is set.
            if(action.equalsIgnoreCase("cancel") || serverList==null)
                return (getResult());
            
            
            // --- Check group
            GroupNameEntry group = null;
            
            try {
                group = getApplicationService().getGroupEntry(groupId);
            } catch (GroupException e) {
                addJsonError(e);
            }
            
            
            if(!hasErrors()) {
                
                // Servers are added one at a time. An exception from any addElementToGroup call
                // falls to the outer catch, and servers earlier in the list stay added.
                for(String server : serverList) {
                    getApplicationService().addElementToGroup(getUser(), group.getGroupName(), server);
                }
            }
            
            
        } catch (Exception e) {
            addJsonError(e);
        }
        
        return(getResult());
        
    }
    
    
    
    
    @Override
    public void setGroupId(Integer value) {
        groupId = value;
    }
    
    
    
    
    public void setServerList(List<String> value) {
        serverList = value;
    }
    
    
    
    
    private static final long serialVersionUID = 1L;
}
