package com.mysql.merlin.ui.helper;

import com.mysql.merlin.server.security.dao.MySQLNetworkAccountStatus;
import com.mysql.merlin.server.security.dao.SubscriptionLevel;
import com.mysql.util.DateUtil;

import java.util.Calendar;
import java.util.Map;

/**
 * Class for determining how and when certain dialogs should be
 * shown to the user. This is determined by the MySQL Network 
 * account status and the day, stored in the session, when dialogs
 * were previously shown to the user.
 */
@SuppressWarnings("serial")
public class ProductInfo {

	private boolean showTrialExpireWarning = false;
	private boolean showExpiringNotice = false;
	private boolean showExpiredNotice = false;
	private boolean showTimeRemaining = false;
	
	private String trialExpireWarningLastSeen;
	private String expiredNoticeLastSeen;
	private String expiringWarningLastSeen;
	
	// contains SubscriptionLevel.getDescription()
	private String subscriptionLevels = "";
	// contains SubscriptionLevel.getDescription()
	private String expiredSubscriptionLevels = "";
	
	private String dayOfYear;
	
	private MySQLNetworkAccountStatus accountStatus;
	
	private Map<String, Object> session;
	
	public static final String EXPIRED_NOTICE_LAST_SEEN_KEY = "expiredNoticeLastSeen";
	public static final String EXPIRING_WARNING_LAST_SEEN_KEY = "expiringWarningLastSeen";
	public static final String TRIAL_EXPIRING_WARNING_LAST_SEEN_KEY = "trialExpiringWarningLastSeen";
	
	/** Number of days before trial ends to start notifying user */
	public static final int TRIAL_EXPIRING_THRESHOLD = 30;		 // for notifying that it is expiring
	public static final int TRIAL_SHOW_REMAIN_THRESHOLD = 100;	 // for notifying about days left

	/** Number of days before expiration to start notifying user that it is expiring */
	public static final int EXPIRING_THRESHOLD = 30;
	/** Number of days before expiration to start notifying the user about how much time is left */ 
	public static final int SHOW_REMAIN_THRESHOLD = 30;

	/** Instantiate empty product info - used when the account is not registered */
	public ProductInfo() {
	}
	
	/** Constructor used after an account is registered */
	public ProductInfo(MySQLNetworkAccountStatus accountStatus, Map<String, Object> session) {
		this.accountStatus = accountStatus;
		this.session = session;

		// Joins the descriptions as a list: [A, B, C] gives "A, B and C", [A, B] gives "A and B",
		// and one level gives "A". A null or empty array leaves "".
		SubscriptionLevel[] levels = accountStatus.getSubscriptionLevels();
		if(levels != null) {
			for (int i = 0; i < levels.length; i++) {
				if(levels.length > 1 && i == levels.length-1) {
					subscriptionLevels += " and ";	
				}
				subscriptionLevels += levels[i].getDescription();
				if(i<levels.length-2) {
					subscriptionLevels += ", ";
				}
			}
		}

		SubscriptionLevel[] expiredLevels = accountStatus.getExpiredSubscriptionLevels();
		if(expiredLevels != null) {
			for (int i = 0; i < expiredLevels.length; i++) {
				if(expiredLevels.length > 1 && i == expiredLevels.length-1) {
					expiredSubscriptionLevels += " and ";	
				}
				expiredSubscriptionLevels += expiredLevels[i].getDescription();
				if(i<expiredLevels.length-2) {
					expiredSubscriptionLevels += ", ";
				}
			}
		}
		
		// Only the day of year is kept, as a string, and compared with the string stored in the
		// session. A match means the notice was already shown today.
		Calendar midnight = DateUtil.getMidnight();
		dayOfYear = Integer.toString(midnight.get(Calendar.DAY_OF_YEAR));

		boolean trial = accountStatus.isTrial();
		int daysRemaining = accountStatus.getDaysRemaining();
		// Time remaining shows for a paid account under 30 days or a trial under 100 days. It
		// never shows when the account is expired or the day count is negative.
		if(!accountStatus.isExpired() && daysRemaining >= 0) {
			// show time remaining dialog
			if(daysRemaining < EXPIRING_THRESHOLD ||
			   (trial && daysRemaining < TRIAL_SHOW_REMAIN_THRESHOLD)) {
				showTimeRemaining = true;
			}
		}
		
		if(trial) {
			// is trial
			if(daysRemaining >= 0 && daysRemaining < TRIAL_EXPIRING_THRESHOLD) {
				Object trialExpireWarningSeenMonthObj = session.get(TRIAL_EXPIRING_WARNING_LAST_SEEN_KEY);
				if(trialExpireWarningSeenMonthObj != null) {
					trialExpireWarningLastSeen = (String) trialExpireWarningSeenMonthObj.toString();
				}
				if(trialExpireWarningLastSeen == null || !trialExpireWarningLastSeen.equals(dayOfYear)) {
					// this warning has not been seen today
					showTrialExpireWarning = true;
				}
			}
		} else {
			// has a paid account
			if(accountStatus.isExpired()) {
				// is Expired
				Object expiredNoticeLastSeenObj = session.get(EXPIRED_NOTICE_LAST_SEEN_KEY);
				if(expiredNoticeLastSeenObj != null) {
					expiredNoticeLastSeen = (String) expiredNoticeLastSeenObj.toString();
				}
				if(expiredNoticeLastSeen == null || !expiredNoticeLastSeen.equals(dayOfYear)) {
					// this warning has not been seen today
					showExpiredNotice = true;
				}
			} else {
				// not expired
				if(daysRemaining < SHOW_REMAIN_THRESHOLD ) {
					// less than a month
					Object expiringWarningLastSeenObj = session.get(EXPIRING_WARNING_LAST_SEEN_KEY);
					if(expiringWarningLastSeenObj != null) {
						expiringWarningLastSeen = (String) expiringWarningLastSeenObj.toString();
					}
					if(expiringWarningLastSeen == null || !expiringWarningLastSeen.equals(dayOfYear)) {
						// this warning has not been seen today
						showExpiringNotice = true;
					}
				}
			}
		}
	}

	public MySQLNetworkAccountStatus getAccountStatus() {
		return accountStatus;
	}

	public String getExpiredSubscriptionLevels() {
		return expiredSubscriptionLevels;
	}

	public String getSubscriptionLevels() {
		return subscriptionLevels;
	}

	public boolean isShowExpiredNotice() {
		return showExpiredNotice;
	}

	/**
	 * Reading this marks the expiring notice as seen today. The returned flag was fixed in the
	 * constructor, so the effect shows only in the next ProductInfo built from this session. It
	 * needs the session constructor, since the empty constructor leaves session null.
	 */
	public boolean isShowExpiringNotice() {
		// set it now as seen
		session.put(EXPIRING_WARNING_LAST_SEEN_KEY, dayOfYear);
		return showExpiringNotice;
	}

	public boolean isShowTimeRemaining() {
		return showTimeRemaining;
	}
	
	public boolean isShowTrialExpireWarning() {
		return showTrialExpireWarning;
	}
	
	public void setExpiringNoticeSeen() {
		session.put(EXPIRING_WARNING_LAST_SEEN_KEY, dayOfYear);
	}
	
	/**
	 * Convenience method for determining if replication alerts
	 * are allowed.
	 */
	public boolean isReplicationAllowed() {
		// isValidInfo guards against the null accountStatus left by the empty constructor.
		return isValidInfo() && accountStatus.isACL("replication");
	}
	
	public boolean isValidInfo() {
		return accountStatus != null ? true : false;
	}
}
