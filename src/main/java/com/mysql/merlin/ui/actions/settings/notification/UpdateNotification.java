/*
 * Replaces the recipients list of an existing notification target, identified by id, for the
 * current user. The input check and the target lookup both run first so that every problem is
 * collected. Only when no JSON error was recorded is updateTarget called, with the target's name
 * rather than its id.
 */
package com.mysql.merlin.ui.actions.settings.notification;

import com.mysql.merlin.server.notification.EmailTarget;
import com.mysql.merlin.server.notification.NotificationException;
import com.mysql.merlin.ui.actions.BaseJSONAction;

public class UpdateNotification extends BaseJSONAction {
	
	
	private String recipients;
	private int id;
	
	
	public String execute() throws Exception {
		
		try {
			
			// --- Validate input
					
			if(getStr().nullOrEmpty(recipients))
				addJsonError(getTxt("settings.notification.error.invalidRecipientsList"));
			
			EmailTarget target = getApplicationService().getTarget(id);
			if(target==null)
				addJsonError(getTxt("settings.notification.error.invalidTargetId"));
			
			
			if(!hasJsonErrors()) {

				try {
					// A NotificationException from the update is reported here as a JSON error
					// instead of reaching the outer catch; either way, getResult is returned.
					getApplicationService().updateTarget(getUser(), target.getName(), recipients);
				} catch (NotificationException e) {
					addJsonError(e);
				}
			}
			
			
		} catch (Exception e) {
			addJsonError(e);
		}
		
		return (getResult());
	}

	
	
	public void setId(int id) {
		this.id = id;
	}
	
	
	public void setRecipients(String recipients) {
		this.recipients = recipients;
	}
	
	
	
	private static final long serialVersionUID = 1L;

}
