/*
 * Puts the name of a group and the name of a server into the JSON response under "groupName" and
 * "serverName", each looked up by its own optional id. The two ids are handled one after the
 * other. A null id just leaves its key out of the response.
 */
package com.mysql.merlin.ui.actions.settings.servers;

import com.mysql.etools.exception.CodedException;
import com.mysql.merlin.server.group.dao.GroupNameEntry;
import com.mysql.merlin.server.inventory.dao.ServerEntry;
import com.mysql.merlin.ui.actions.BaseJSONAction;

public class GetServerAndGroupDetails extends BaseJSONAction {
    
    
    private Integer serverId;
    private Integer groupId;

    
    
    
    /**
     * Declares no checked exception: every failure ends as a JSON error, and getResult is
     * returned.
     */
    public String execute() {
        
        try {
            
            if(groupId!=null) {
            
                GroupNameEntry group = null;
                
                
                // --- Check group
                try {
                    group = getApplicationService().getGroupEntry(groupId);
                } catch (CodedException e) {
                    addJsonError(e);
                }
                
                
                if(!hasErrors()) {
                    jsonContainer.put("groupName", group.getGroupName());
                }
            }
            

            // This block runs whatever the group block's outcome was. Its hasErrors test is not
            // reset between the two steps, so it also sees anything the group step recorded.
            if(serverId!=null) {
            
                ServerEntry server = null;
                
                
                // --- Check server
                try {
                    server = getApplicationService().getServerById(serverId);
                } catch (CodedException e) {
                    addJsonError(e);
                }
                
                
                if(!hasErrors()) {
                    jsonContainer.put("serverName", server.getServerName());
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
    
    
    
    @Override
    public void setServerId(Integer value) {
        serverId = value;
    }
    
    
    
    private static final long serialVersionUID = 1L;

}
