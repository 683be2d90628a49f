/*
 * Covers the notification-target actions: the list page gives "success", while add, update, delete
 * and get each answer with a "json" result. Each test runs one action through the proxy and then
 * checks the targets the service holds, so the tests expect targets with ids 1 to 3 and one named
 * "target 1" to exist beforehand.
 */
package com.mysql.merlin.ui.actions.settings.notification;

import com.mysql.merlin.ui.actions.ActionBaseTestCase;

import org.json.JSONObject;

public class NotificationTest extends ActionBaseTestCase {

	public void testListTargets() throws Exception {
		Notification action = createAction(Notification.class, "", "Notification");
		assertEquals("success", proxy.execute());
		// The page must show exactly as many targets as the service lists for admin, the user the
		// test actions run as.
		assertEquals(service.listTargets(service.getUser("admin")).length, action.targets.length);
	}

	public void testAddTargetWithoutRecipients() throws Exception {
		AddNotification action = createAction(AddNotification.class, "", "AddNotification");
		action.setName("dba team");
		// A missing recipients list still gives the "json" result; the error is carried in the
		// payload.
		assertEquals("json", proxy.execute());
		assertHasLocalizedJsonError("settings.notification.error.invalidRecipientsList");
	}

	public void testAddTarget() throws Exception {
		AddNotification action = createAction(AddNotification.class, "", "AddNotification");
		action.setName("dba team");
		action.setRecipients("dba@mail.example");
		assertEquals("json", proxy.execute());
		assertEquals("dba@mail.example", service.getTarget(service.getUser("admin"), "dba team").getRecipients());
	}

	public void testUpdateTarget() throws Exception {
		UpdateNotification action = createAction(UpdateNotification.class, "", "UpdateNotification");
		action.setId(2);
		action.setRecipients("ops@mail.example");
		assertEquals("json", proxy.execute());
		// Only the recipients were set, so only they are checked.
		assertEquals("ops@mail.example", service.getTarget(2).getRecipients());
	}

	public void testDeleteTarget() throws Exception {
		DeleteNotification action = createAction(DeleteNotification.class, "", "DeleteNotification");
		action.setId(3);
		assertEquals("json", proxy.execute());
		// After deletion the lookup by id returns null.
		assertNull(service.getTarget(3));
	}

	public void testGetTarget() throws Exception {
		GetNotification action = createAction(GetNotification.class, "", "GetNotification");
		action.setId(1);
		assertEquals("json", proxy.execute());
		// The payload wraps the target's fields in a "target" object.
		JSONObject target = new JSONObject(action.getJson()).getJSONObject("target");
		assertEquals("target 1", target.getString("name"));
		assertEquals("jdoe@mail.example", target.getString("recipients"));
	}
}
