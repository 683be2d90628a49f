/*
 * Runs Logout and expects "success" plus the localized logout message recorded as an action
 * message.
 */
package com.mysql.merlin.ui.actions;

public class LogoutTest extends ActionBaseTestCase {

    @Override
    protected void setUp() throws Exception {
        super.setUp();
        createAction(Logout.class, "", "Logout");
    }

    public void testExecute() throws Exception {
        assertEquals("success", proxy.execute());
        assertHasLocalizedMessage("logout.successMessage");
    }
}
