/*
 * Validates a name and a recipients string submitted with the request, then asks the application
 * service to create a notification target for the current user. Each problem is recorded as a JSON
 * error, and execute returns getResult on every path.
 */
package com.mysql.merlin.ui.actions.settings.notification;

import com.mysql.merlin.server.notification.NotificationException;
import com.mysql.merlin.ui.actions.BaseJSONAction;

public class AddNotification extends BaseJSONAction {
	
	
	private String name;
	private String recipients;
	
	
	public String execute() throws Exception {
		
		try {
			
			// --- Validate input
			
			if(getStr().nullOrEmpty(name))
				addJsonError(getTxt("settings.notification.error.invalidGroupName"));
					
			if(getStr().nullOrEmpty(recipients))
				addJsonError(getTxt("settings.notification.error.invalidRecipientsList"));
			
			
			// Both checks above run before this test, so an empty name and an empty recipients
			// list are both reported in the same response.
			if(!hasJsonErrors()) {

				try {
					getApplicationService().createTarget(getUser(), name, recipients);
				} catch (NotificationException e) {
					addJsonError(e);
				}
			}
			
			
		} catch (Exception e) {
			addJsonError(e);
		}
		
		return (getResult());
	}
	
	
	public void setName(String name) {
		this.name = name;
	}
	
	
	public void setRecipients(String recipients) {
		this.recipients = recipients;
	}
	
	
	
	private static final long serialVersionUID = 1L;

}
