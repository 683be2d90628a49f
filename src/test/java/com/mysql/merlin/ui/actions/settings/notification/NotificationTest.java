package com.mysql.merlin.ui.actions.settings.notification;

import com.mysql.merlin.ui.actions.ActionBaseTestCase;

public class NotificationTest extends ActionBaseTestCase {

	public void testListTargets() throws Exception {
		Notification action = createAction(Notification.class, "", "Notification");
		assertEquals("success", proxy.execute());
		assertEquals(service.listTargets(service.getUser("admin")).length, action.targets.length);
	}

	public void testAddTargetWithoutRecipients() throws Exception {
		AddNotification action = createAction(AddNotification.class, "", "AddNotification");
		action.setName("dba team");
		assertEquals("json", proxy.execute());
		assertHasLocalizedJsonError("settings.notification.error.invalidRecipientsList");
	}
}
