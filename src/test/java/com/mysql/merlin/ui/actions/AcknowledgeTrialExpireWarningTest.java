package com.mysql.merlin.ui.actions;

import com.mysql.util.DateUtil;

import java.util.Calendar;

/**
 * Tests for {@link AcknowledgeTrialExpireWarning}, which records the current day into
 * session, thus suppressing the trial expire warning for that day.
 */
public class AcknowledgeTrialExpireWarningTest extends ActionBaseTestCase
{	
	private AcknowledgeTrialExpireWarning action;
	
	protected void setUp() throws Exception
	{
		super.setUp();
		
		// Base setUp clears the shared session, so the key read below was written by this run.
		action = createAction(AcknowledgeTrialExpireWarning.class, "/", "AcknowledgeTrialExpireWarning");
	}

	/**
	 * Test that we can record in session that the user has seen the trial warning.
         * This is the non-redirect situation - just record the session data and return the
         * JSON result.
	 * @throws Exception
	 */
	public void testNoRedirect() throws Exception
	{
            // setup
            action.setRedirect(false);
            // Without a redirect the result is "json" and the body reports success.
            assertEquals("json", proxy.execute());
            assertJsonResult("{\"ret\":true}", action);
            
            // make calendar of this, and get its day
            Calendar today = DateUtil.getMidnight();
            // now get my string day
            String compareDay = Integer.toString(today.get(Calendar.DAY_OF_YEAR));
            
            // now get session data
            String sessionDay = null;
            // This must be the same key the action writes. Any other key reads null and the
            // comparison fails.
            sessionDay = (String) getSessionValue("trialExpiringWarningLastSeen");
            
            // now compare today with session day. they should be the same.
            assertEquals(compareDay, sessionDay);
	}
                
        /**
	 * Test that we can record in session that the user has seen the trial warning.
         * When done, the action redirects.
         * 
	 * @throws Exception
	 */
	public void testRedirect() throws Exception
	{
            // setup
            action.setRedirect(true);
            assertEquals("doRedirect", proxy.execute());
            // A redirect skips getResult(), leaving the JSON field null.
            assertJsonResult(null, action);
            
            // make calendar of this, and get its day
            Calendar today = DateUtil.getMidnight();
            // now get my string day
            String compareDay = Integer.toString(today.get(Calendar.DAY_OF_YEAR));
            
            // now get session data
            String sessionDay = null;
            sessionDay = (String) getSessionValue("trialExpiringWarningLastSeen");
            
            // now compare today with session day. they should be the same.
            assertEquals(compareDay, sessionDay);
	}
}
