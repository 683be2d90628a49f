/*
 * Deletes one server, found by its id, through the server entry's own delete method for the
 * current user, then adds a message naming the deleted server.
 */
package com.mysql.merlin.ui.actions.settings.servers;

import com.mysql.merlin.server.inventory.InventoryException;
import com.mysql.merlin.server.inventory.dao.ServerEntry;
import com.mysql.merlin.ui.actions.BaseJSONAction;

public class DeleteServer extends BaseJSONAction {

    
    private Integer serverId;
    
    
    
    public String execute() throws Exception {
                
        try {
            
            ServerEntry server = null;
            
            
            // A null id skips the lookup, so server stays null and the not-found error below is
            // reported with the null id as its argument.
            if(serverId!=null)
                server = getApplicationService().getServerById(serverId);
            
            if(server==null) {
                
                addJsonError(getTxt("settings.servers.error.serverNotFound", serverId));
            
            } else {
                
                try {
                    
                    server.delete(getUser());
                    // The name is read only after delete succeeds. An InventoryException from
                    // delete skips the message and is reported as a JSON error instead.
                    String serverName = server.getServerName();
                    addActionMessage(getTxt("settings.servers.notice.serverDeleted", serverName));                
                    
                } catch (InventoryException e) {
                    addJsonError(e);
                }
            }
            
            
            
        } catch (Exception e) {
            addJsonError(e);
        }
        
        return(getResult());
    }

    
    
    @Override
    public void setServerId(Integer value) {
        serverId = value;
    }
    
    
    

    private static final long serialVersionUID = 1L;
}
