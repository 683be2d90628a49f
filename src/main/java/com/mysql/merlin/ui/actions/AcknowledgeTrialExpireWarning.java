package com.mysql.merlin.ui.actions;

import com.mysql.util.DateUtil;

import java.util.Calendar;

/**
 * Action for acknowledging that the trial expire warning has been seen by the user. This
 * will record the current day of the year into session, thus suppressing the warning for that day.
 */
public class AcknowledgeTrialExpireWarning extends BaseJSONAction
{	
	private static final long serialVersionUID = 1L;
	private boolean redirect = false;
        
        public void setRedirect(boolean redirect) {
            this.redirect = redirect;
        }
		
	public String execute()
	{
		try {
                    // set seen status into session
                    Calendar today = DateUtil.getMidnight();
                    // now get my string day
                    String day = Integer.toString(today.get(Calendar.DAY_OF_YEAR));

                    // This key is separate from the expired notice key, so each acknowledgement
                    // suppresses only its own message. The value is the day of the year, e.g. "32"
                    // for 1 February.
                    session.put("trialExpiringWarningLastSeen", day);
                    
                    if (this.redirect) {
                        return "doRedirect";
                    }
		} catch (Exception e) {
			setException(e);
                        // With a redirect, a failure returns "error" before any JSON error is
                        // added.
                        if (this.redirect) {
                            return "error";
                        }
			addJsonError(e);
		}
		return getResult();
	}
}
