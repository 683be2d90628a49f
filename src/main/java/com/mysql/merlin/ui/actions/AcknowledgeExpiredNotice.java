package com.mysql.merlin.ui.actions;

import com.mysql.util.DateUtil;

import java.util.Calendar;

/**
 * Action for acknowledging that the expired notice has been seen by the user. This
 * will record the current day of the year into the user's session, which will suppress 
 * the warning for that day.
 */
public class AcknowledgeExpiredNotice extends BaseJSONAction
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
                    // The value is the day of the year as a string, e.g. 1 February gives "32".
                    // The year is not kept.
                    session.put("expiredNoticeLastSeen", day);
                    
                    if (this.redirect) {
                        // Returns before getResult(), so no JSON body is produced on a redirect.
                        return "doRedirect";
                    }
		} catch (Exception e) {
			setException(e);
                        // Redirecting callers get the error result, and no JSON error entry is
                        // added.
                        if (this.redirect) {
                            return "error";
                        }
			addJsonError(e);
		}
		return getResult();
	}
}
