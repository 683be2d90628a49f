/*
 * Runs Help and checks its fixed English paths; the image path starts at "/web" because the test
 * request's context path is empty.
 */
package com.mysql.merlin.ui.actions;

public class HelpTest extends ActionBaseTestCase {
    private Help action;

    @Override
    protected void setUp() throws Exception {
        super.setUp();
        this.action = createAction(Help.class, "", "Help");
    }

    public void testProperPathes() throws Exception {
        assertEquals("success", proxy.execute());
        assertEquals("/WEB-INF/pages/help/en.jsp", this.action.getInternationalizedBody());
        assertEquals("/web/resources/images/help/en/", this.action.getHelpImgPath());
    }

}
