/*
 * Returns the name and recipients of one notification target, found by id, inside a "target"
 * object in the JSON response.
 */
package com.mysql.merlin.ui.actions.settings.notification;

import com.mysql.merlin.server.notification.EmailTarget;
import com.mysql.merlin.ui.actions.BaseJSONAction;

import org.json.JSONObject;

public class GetNotification extends BaseJSONAction {
	
	
	private int id;
	
	
	public String execute() {
		
		try {
			
			EmailTarget target = getApplicationService().getTarget(id);
			if(target==null)
				addJsonError(getTxt("settings.notification.error.invalidTargetId"));
			
			
			if(!hasErrors()) {
				// The object is put into jsonContainer before it is filled; put stores the
				// reference, so the name and recipients added next still appear in the output.
				JSONObject targetJson = new JSONObject();
				jsonContainer.put("target", targetJson);
				
				targetJson.put("name", target.getName());
				targetJson.put("recipients", target.getRecipients());
			}
			
			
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
