/*
 * Builds the model for the server management page: a list of groups, each holding its servers
 * paired with their current status. Status entries are first indexed by server name. Then each
 * group from getSortedGroups is wrapped in order and its servers are attached. Servers found in
 * any non-default group are collected, so that a final pass can flag default-group servers held by
 * no other group as ungrouped. Any exception is stored and "error" returned.
 */
package com.mysql.merlin.ui.actions.settings.servers;

import com.mysql.merlin.server.group.dao.GroupNameEntry;
import com.mysql.merlin.server.inventory.dao.ServerEntry;
import com.mysql.merlin.server.inventory.ui.ServerStatusInfo;
import com.mysql.merlin.ui.actions.BaseAction;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ManageServers extends BaseAction {
    
    
    
    /**
     * Pairs a server with its status; status is null when getServersStatus returned no entry under
     * that server name. ungrouped starts true and is recalculated only for servers in the default
     * group.
     */
    public static class ServerContainer {
        
        public ServerEntry server;
        public ServerStatusInfo status;
        public Boolean ungrouped = true;
        public String labelModifier = "";
        
        
        ServerContainer(ServerEntry s, ServerStatusInfo st) {
            
            server = s;
            status = st;
        }
    }
    
    
    
    
    /**
     * Holds one group and the server containers built for it, in the order getServers returned
     * them.
     */
    public static class GroupContainer {
        
        public final GroupNameEntry group;
        public final List<ServerContainer> servers = new ArrayList<ServerContainer>();
        
        
        GroupContainer(GroupNameEntry g) {
            group = g;
        }
    }
    
    
    
    
    /**
     * Filled in the order getSortedGroups returns, with one container per group.
     */
    public List<GroupContainer> groups = new ArrayList<GroupContainer>();
    
    
    
    
    public String execute() throws Exception {
        
        try {
            
            // --- Load status entries
            
            ServerStatusInfo[] statusInfoArray = getApplicationService().getServersStatus();
            HashMap<String, ServerStatusInfo> statusInfo = new HashMap<String, ServerStatusInfo>();
            // Keyed by server name, so if two status entries share a name, the later one wins.
            for(ServerStatusInfo info : statusInfoArray)
                statusInfo.put(info.getServerName(), info);
            
            
            
            // Collects servers that belong to a non-default group, to identify ungrouped servers
            ArrayList<ServerEntry> groupedServers = new ArrayList<ServerEntry>();
            
            
            
            // --- Load groups
            GroupNameEntry[] groupEntries = getSortedGroups();
            
            
            
            // --- Iterate groups
            for(GroupNameEntry groupEntry : groupEntries) {
                
                GroupContainer groupContainer  = new GroupContainer(groupEntry);
                groups.add(groupContainer);
                
                ServerEntry[] serverEntries = groupEntry.getServers();
                
                
                for(ServerEntry server : serverEntries) {
                    
                    // Status entry
                    ServerStatusInfo info = statusInfo.get(server.getServerName());
                    
                    ServerContainer serverContainer = new ServerContainer(server, info);
                    groupContainer.servers.add(serverContainer);
                    
                    if(!groupEntry.isDefaultGroup()) {
                        
                        // contains relies on ServerEntry.equals. This check keeps each server only
                        // once, so a server in non-default groups A and B is added a single time.
                        if(!groupedServers.contains(server))
                            groupedServers.add(server);
                    }
                }
            }
            
            
            
            // --- Iterate the servers in the default group to identify ungrouped servers
            
       loop:
            for(GroupContainer group : groups) {
                
                // Only the first default group found is processed; the labeled break ends the
                // outer loop once that group is done.
                if(group.group.isDefaultGroup()) {
                    
                    for(ServerContainer server : group.servers) {
                        
                        // Example: the default group holds s1 and s2, and only s2 is also in a
                        // non-default group, so s1 gets ungrouped true and s2 gets false.
                        server.ungrouped = !groupedServers.contains(server.server);
                    }
                    
                    break loop;
                }
            }
            
            
        } catch (Exception e) {
            // groups may already hold partly built containers when an exception occurs; they are
            // left as they are.
            setException(e);
            return("error");
        }
        
        return("success");
        
    }

    
    
    private static final long serialVersionUID = 1L;

}
