/*
 * Exercises BaseJSONAction's error collection and its JSON result, using a PrepareServerList
 * action built through createAction. Errors can be added as text or as an exception. With no
 * errors the JSON holds only "ret":true. With an error it carries the message under "msg" and
 * "ret":false.
 */
package com.mysql.merlin.ui.actions;

import com.mysql.merlin.ui.actions.settings.servers.PrepareServerList;

public class BaseJSONActionTest extends ActionBaseTestCase {

	private BaseJSONAction action;
	
	@Override
	protected void setUp() throws Exception {
		super.setUp();
		action = createAction(PrepareServerList.class, "/", "PrepareServerList");
	}
	
	public void testJsonErrors() {
		action.addJsonError(action.getTxt("settings.logs.error.emptyLogName"));
        // Passes an exception to show that its message is recorded like a plain string error.
        action.addJsonError(new Exception(action.getTxt("settings.logs.error.invalidFilter")));
		assertHasLocalizedJsonError("settings.logs.error.emptyLogName");
		assertHasLocalizedJsonError("settings.logs.error.invalidFilter");
	}

    public void testJsonResultNoError() {
		assertEquals("json", action.getResult());
		assertEquals("{\"ret\":true}", action.getJson());
	}
    
    public void testJsonResultWithError() {
    	action.addJsonError(action.getTxt("settings.logs.error.emptyLogName"));
		assertEquals("json", action.getResult());
		// The expected string fixes the key order: "msg" comes before "ret".
		assertEquals("{\"msg\":\""+action.getTxt("settings.logs.error.emptyLogName") +"\",\"ret\":false}", action.getJson());
    }
	

	
}
