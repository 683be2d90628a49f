/*
 * Renames a server group, found by id, to a submitted name for the current user. The new name must
 * be non-empty and the group must exist. A name equal to the current one adds a nothing-changed
 * message and stops there. A name already used by another group is reported as an error. On
 * success, a message is built from the old and new names.
 */
package com.mysql.merlin.ui.actions.settings.servers;

import com.mysql.merlin.server.group.GroupException;
import com.mysql.merlin.server.group.dao.GroupNameEntry;
import com.mysql.merlin.ui.actions.BaseJSONAction;

import java.util.LinkedList;
import java.util.List;

public class RenameServerGroup extends BaseJSONAction {
    
    
    private Integer groupId;
    private String newGroupName;

    
    
    
    public String execute() throws Exception {
        
        
        try {
            
            // --- Check new group name
            if(getStr().nullOrEmpty(newGroupName))
                addJsonError(getTxt("settings.servers.error.emptyGroupName"));
            
            
            GroupNameEntry group = null;
        
        
            try {
                group = getApplicationService().getGroupEntry(groupId);
            } catch (GroupException e) {
                addJsonError(e);
            }
            

            
            if(!hasErrors()) {
                
                // equals is case-sensitive, so a change in letter case alone goes on to the
                // groupExists check.
                if(newGroupName.equals(group.getGroupName()))
                    addActionMessage(getTxt("settings.servers.notice.nothingChanged"));
                
                else {
                
                    if(getApplicationService().groupExists(newGroupName))
                        addJsonError(getTxt("settings.servers.error.groupNameAlreadyTaken"));
                    
                    
                    
                    if(!hasErrors()) {

                        // Holds the old name first and the new name second, and the message
                        // arguments follow that order. The old name is read before renameGroup
                        // runs.
                        List<Object> arguments = new LinkedList<Object>();
                        arguments.add(group.getGroupName());
                        arguments.add(newGroupName);

                        getApplicationService().renameGroup(getUser(), group.getGroupName(), newGroupName);
                        addActionMessage(getTxt("settings.servers.notice.groupRenamed", arguments));
                    }
                }
            }
            
            
        } catch (Exception e) {
            
            // Unexpected exceptions are stored through setException and also reported as a JSON
            // error.
            setException(e);
            addJsonError(e);
        }
        
        return(getResult());
    }

    
    
    @Override
    public void setGroupId(Integer value) {
        groupId = value;
    }
    
    
    
    public void setNewGroupName(String value) {
        newGroupName = value;
    }
    
    
    
    private static final long serialVersionUID = 1L;

}
