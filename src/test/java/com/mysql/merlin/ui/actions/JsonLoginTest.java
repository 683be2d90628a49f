/*
 * Runs JsonLogin and expects the "json" result carrying the localized "error.authRequired" error.
 */
package com.mysql.merlin.ui.actions;

public class JsonLoginTest extends ActionBaseTestCase {

    @Override
    protected void setUp() throws Exception {
        super.setUp();
        createAction(JsonLogin.class, "", "JsonLogin");
    }

    public void testExecute() throws Exception {
        assertEquals("json", proxy.execute());
        assertHasLocalizedJsonError("error.authRequired");
    }
}
