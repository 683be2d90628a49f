package com.mysql.merlin.ui.actions;

import com.mysql.util.DateUtil;

import java.util.Calendar;

/**
 * Tests for {@link AcknowledgeExpiredNotice}, which records the current day into
 * session, thus suppressing the expired notice for that day.
 */
public class AcknowledgeExpiredNoticeTest extends ActionBaseTestCase
{	
	private AcknowledgeExpiredNotice action;
	
	protected void setUp() throws Exception
	{
		super.setUp();
		
		// Base setUp clears the shared session first, so the entry checked below can only have
		// been written by this action.
		action = createAction(AcknowledgeExpiredNotice.class, "/", "AcknowledgeExpiredNotice");
	}

	/**
	 * Test that we can record in session that the user has seen the expired notice.
         * This is the non-redirect situation - just record the session data and return the
         * JSON result.
         * 
	 * @throws Exception
	 */
	public void testNoRedirect() throws Exception
	{
            // setup
            action.setRedirect(false);
            
            // Without a redirect the action falls through to getResult(), which yields "json" with
            // a success body.
            assertEquals("json", proxy.execute());
            assertJsonResult("{\"ret\":true}", action);
            
            // make calendar of this, and get its day
            Calendar today = DateUtil.getMidnight();
            // now get my string day
            String compareDay = Integer.toString(today.get(Calendar.DAY_OF_YEAR));
            
            // now get session data
            String sessionDay = (String) getSessionValue("expiredNoticeLastSeen");
            
            // now compare today with session day. they should be the same.
            assertEquals(compareDay, sessionDay);
	}
        
        /**
	 * Test that we can record in session that the user has seen the expired notice.
         * When done, the action redirects.
         * 
	 * @throws Exception
	 */
	public void testRedirect() throws Exception
	{
            // setup
            action.setRedirect(true);
            
            assertEquals("doRedirect", proxy.execute());
            // On a redirect the action never fills its JSON field, so it stays null.
            assertJsonResult(null, action);
            
            // make calendar of this, and get its day
            Calendar today = DateUtil.getMidnight();
            // now get my string day
            String compareDay = Integer.toString(today.get(Calendar.DAY_OF_YEAR));
            
            // now get session data
            String sessionDay = (String) getSessionValue("expiredNoticeLastSeen");
            
            // now compare today with session day. they should be the same.
            assertEquals(compareDay, sessionDay);
	}
}
