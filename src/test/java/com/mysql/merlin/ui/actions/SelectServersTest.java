/*
 * Exercises SelectServers' handling of group, server and parent group selections. Each test
 * presets selections with the inherited setters, then passes request-style values to setGroup,
 * setServer or setParentGroup before running the proxy. A null request value must leave the preset
 * untouched. In the replace tests, a new group clears both the server and the parent group. A new
 * server clears the group but keeps the parent group, and a new parent group clears the group but
 * keeps the server.
 */
package com.mysql.merlin.ui.actions;

public class SelectServersTest extends ActionBaseTestCase {
    private SelectServers action;
    
    @Override
    protected void setUp() throws Exception {
    	super.setUp();
        this.action = createAction(SelectServers.class, "", "SelectServers");
    }

    public void testSetGroupId () throws Exception   {

        this.action.setGroupId ( 8888888 );
    	// null stands for an absent parameter; execute skips the matching setter, so 8888888 must
    	// survive.
    	this.action.setGroup( null );
        assertEquals("success", proxy.execute());
        assertEquals(new Integer(8888888), this.action.getSelectedGroupId());
    }

    public void testSetServerId () throws Exception   {

        this.action.setServerId ( 8888888 );
        this.action.setServer( null );
    	assertEquals("success", proxy.execute());
        assertEquals(new Integer(8888888), this.action.getSelectedServerId());
    }

    public void testSetParentGroupId () throws Exception   {

        this.action.setParentGroupId ( 8888888 );
        this.action.setParentGroup( null );
    	assertEquals("success", proxy.execute());
        assertEquals(new Integer(8888888), this.action.getParentGroupId());
    }

    public void testRequestUrl () throws Exception   {

        // The return URL is only stored and read back, with no selection change involved.
        this.action.setRetAction ( "Login.action" );
    	assertEquals("success", proxy.execute());
        assertEquals("Login.action", this.action.getRedirectURL());
    }

    public void testReplaceGroupId () throws Exception   {

        this.action.setServerId ( 11111111 );
        this.action.setParentGroupId ( 8888888 );
        this.action.setGroupId ( 9999 );
        this.action.setGroup( 1234 );
    	assertEquals("success", proxy.execute());
        // Server 11111111 and parent group 8888888 were preset, yet both must come back null after
        // the group change.
        assertEquals(new Integer(1234), this.action.getSelectedGroupId());
        assertNull (this.action.getSelectedServerId());
        assertNull (this.action.getParentGroupId());
    }

    public void testReplaceServerId () throws Exception   {

        this.action.setGroupId ( 9999 );
        this.action.setParentGroupId ( 8888888 );
        this.action.setServerId ( 11111111 );
        this.action.setServer( 4321 );
    	assertEquals("success", proxy.execute());
        assertEquals(new Integer(4321), this.action.getSelectedServerId());
        assertNull (this.action.getSelectedGroupId());
        assertEquals(new Integer(8888888), this.action.getParentGroupId());
    }

    public void testReplaceParentGroupId () throws Exception   {

        this.action.setGroupId ( 9999 );
        this.action.setServerId ( 11111111 );
        this.action.setParentGroupId ( 8888888 );
        this.action.setParentGroup( 9999 );
    	assertEquals("success", proxy.execute());
        assertEquals(new Integer(9999), this.action.getParentGroupId());
        assertNull (this.action.getSelectedGroupId());
        assertEquals(new Integer(11111111), this.action.getSelectedServerId());
    }
}
