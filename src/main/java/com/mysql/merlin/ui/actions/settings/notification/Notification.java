/*
 * Loads the current user's notification targets into the public targets array and returns
 * "success", or stores the exception through setException and returns "error".
 */
package com.mysql.merlin.ui.actions.settings.notification;

import com.mysql.merlin.server.notification.EmailTarget;
import com.mysql.merlin.ui.actions.BaseAction;

public class Notification extends BaseAction {
	
	
	/**
	 * Only assigned when listTargets succeeds, so it stays null after a failure.
	 */
	public EmailTarget[] targets;
	

	
	public String execute() throws Exception {

		try {
			
			targets = getApplicationService().listTargets(getUser());
			
			return "success";
			
		} catch (Exception e) {
			setException(e);
		}
		
		
		return "error";
	}

	
	
    private static final long serialVersionUID = 1L;
    
}
