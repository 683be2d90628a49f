/*
 * Returns, as a JSON array under "servers", the names of all servers that are not yet members of a
 * given group. The group is checked by id and its members are fetched by name. The members are
 * then sorted and searched for each server in the full list.
 */
package com.mysql.merlin.ui.actions.settings.servers;

import com.mysql.merlin.server.group.dao.GroupNameEntry;
import com.mysql.merlin.server.inventory.dao.ServerEntry;
import com.mysql.merlin.ui.actions.BaseJSONAction;

import java.util.Arrays;

import org.json.JSONArray;

public class PrepareServerList extends BaseJSONAction {
    
    
    private Integer groupId;
    
    
    
    
    public String execute() throws Exception {
        
        
        try {
            
            // --- Check group
            if(!getApplicationService().groupExists(groupId))
                addJsonError(getTxt("settings.servers.error.invalidGroupId"));

            
            
            if(!hasErrors()) {
                
                // groupExists and getGroupEntry both take the id, but listMembersForGroup needs
                // the entry's name.
                GroupNameEntry group = getApplicationService().getGroupEntry(groupId);
                
                ServerEntry[] serversInGroup = getApplicationService().listMembersForGroup(group.getGroupName());
                
                // binarySearch below needs a sorted array. The sort uses ServerEntry's natural
                // ordering, and a non-negative search result means the server is already a member.
                Arrays.sort(serversInGroup);
                
                JSONArray servers = new JSONArray();
                
                
                ServerEntry[] allServers = getApplicationService().listServers();
                
                // Only servers that are not yet members of the group
                for(ServerEntry server : allServers)
                    
                    if(Arrays.binarySearch(serversInGroup, server) < 0)
                        servers.put(server.getServerName());
                
                jsonContainer.put("servers", servers);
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
    
    
    
    
    private static final long serialVersionUID = 1L;
}
