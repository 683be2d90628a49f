/*
 * Checks that NotFound's message is the localized "notFound.text.notFound" text with the request
 * URI as its argument. One test leaves the URI unset and expects the message built with an empty
 * argument; the other sets "XXX".
 */
package com.mysql.merlin.ui.actions;

public class NotFoundTest extends ActionBaseTestCase {

    private NotFound action;
    
    @Override
    protected void setUp() throws Exception {
        super.setUp();
        this.action = createAction(NotFound.class, "", "NoFound");
    }

    public void testNoResouce() throws Exception {
        assertEquals("success", proxy.execute());
        String message = this.action.getTxt("notFound.text.notFound", "");
        assertEquals(message, this.action.getMessage());
    }

    public void testWithResouce() throws Exception {
        // The URI must be set before execute, because execute reads it then.
        this.request.setRequestURI("XXX");
        assertEquals("success", proxy.execute());
        String message = this.action.getTxt("notFound.text.notFound", "XXX");
        assertEquals(message, this.action.getMessage());
    }
}
