/*
 * Looks up a notification target by its numeric id and, when one is found, deletes it by name for
 * the current user; any failure becomes a JSON error.
 */
package com.mysql.merlin.ui.actions.settings.notification;

import com.mysql.merlin.server.notification.EmailTarget;
import com.mysql.merlin.ui.actions.BaseJSONAction;

public class DeleteNotification extends BaseJSONAction {
	
	
	private int id;
	
	
	public String execute() throws Exception {
		
		try {
			
			EmailTarget target = getApplicationService().getTarget(id);
			if(target==null)
				addJsonError(getTxt("settings.notification.error.invalidTargetId"));
			
			
			// The null check above records an error, and this guard keeps target.getName from
			// being reached when the id matched nothing.
			if(!hasJsonErrors())
				getApplicationService().deleteTarget(getUser(), target.getName());
			
			
		} catch (Exception e) {
			addJsonError(e);
		}
		
		return (getResult());
	}
	
	
	public void setId(int id) {
		this.id = id;
	}
	
	

	private static final long serialVersionUID = 1L;
}
