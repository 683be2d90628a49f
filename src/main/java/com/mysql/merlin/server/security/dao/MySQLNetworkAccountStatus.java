package com.mysql.merlin.server.security.dao;

import com.mysql.merlin.nls.NLS;
import com.mysql.merlin.server.network.dao.MySQLNetworkException;
import com.mysql.merlin.util.cipher.Algorithm;
import com.mysql.util.Interval;
import com.mysql.util.SerializedXML;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Get the XML status for an account key.
 * 
 */
public class MySQLNetworkAccountStatus implements Serializable
{

	/**
	 * A single contract of the account.
	 *
	 */
	public static class Contract implements Serializable
	{
		private String				STATUS;
		private String				EXPIRATION;
		private String				SUBSCRIPTION;
		private String				LICENSES;
		private String				SIGNATURE;
		private String				CONTRACT_NUMBER;
		private String				USER_EMAIL;

		private transient SubscriptionLevel	level;

		// Is the contract expired?
		private boolean				isExpired;

		// Is the contract expired, taking into account any grace period for
		// renewals?
		private boolean				isExpiredGrace;

		// Is the signature valid?
		private boolean				isValid;
		private Date				expiration;

		private static final long	serialVersionUID	= 1L;

		@SuppressWarnings("unused")
		private Contract()
		{
		}

		/**
		 * The raw strings are stored before init() runs, because init() derives the level, the
		 * expiration and the flags from them. The subscription must not be null here, since
		 * getVerboseDescription is called on it.
		 */
		Contract(final String contract, final String user, final String status,
				final Date expiration, final SubscriptionLevel subscription, final String licenses,
				final String sig)
		{
			STATUS = status;
			setExpiration(expiration);
			level = subscription;
			SUBSCRIPTION = level.getVerboseDescription();
			LICENSES = licenses;
			SIGNATURE = sig;
			CONTRACT_NUMBER = contract;
			USER_EMAIL = user;

			init();
		}

		/**
		 * This exact text is what the signature is checked against, including the labels, the
		 * field order and the "|" separators. Changing any of them makes every existing signature
		 * fail. SIGNATURE itself is not part of the text.
		 */
		private String concatFields()
		{
			return new StringBuilder().append(
					"CONTRACT_NUMBER:").append(CONTRACT_NUMBER).append("|").append("USER_EMAIL:")
					.append(USER_EMAIL).append("|").append("STATUS:").append(STATUS).append("|")
					.append("EXPIRATION:").append(EXPIRATION).append("|").append(
							"SUBSCRIPTION:").append(SUBSCRIPTION).append("|").append("LICENSES:")
					.append(LICENSES).toString();
		}

		/**
		 * When nice is true, the grace-period result is returned. With GRACE_PERIOD_DAYS at 0,
		 * both flags always come out the same.
		 */
		private boolean isExpired(final boolean nice)
		{
			if (nice)
			{
				return isExpiredGrace;
			}
			else
			{
				return isExpired;
			}
		}

		public Date getExpiration()
		{
			return expiration;
		}

		public String getStatus()
		{
			return STATUS;
		}

		public SubscriptionLevel getSubscriptionLevel()
		{
			return level;
		}

		/**
		 * Rebuilds all derived state from the string fields. Any failure, including an EXPIRATION
		 * that is not yyyy-MM-dd, is rethrown unchecked.
		 */
		public void init()
		{
			try
			{
				if (SIGNATURE == null)
				{
					isValid = false;
				}
				else
				{
					// A null signature counts as invalid without calling verify.
					isValid = Algorithm.RSA.verify(concatFields(), SIGNATURE, PUBLIC_KEY_BASE64);
				}
				// level is transient, so it is rebuilt here from SUBSCRIPTION. An unrecognised
				// description yields null.
				level = SubscriptionLevel.getValueForDescription(SUBSCRIPTION);

				final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
				final Calendar cal = Calendar.getInstance();
				final Date tempExpirationDate = sdf.parse(EXPIRATION);

				// Expire at the end of day, so that if you load a key that
				// expires today, it does not immediately fail.
				cal.setTime(tempExpirationDate);

				// A key ending on day D stays unexpired until 23:59:59.999 of D, in the default
				// time zone.
				cal.set(Calendar.HOUR_OF_DAY, 23);
				cal.set(Calendar.MINUTE, 59);
				cal.set(Calendar.SECOND, 59);
				cal.set(Calendar.MILLISECOND, 999);
				expiration = cal.getTime();

				isExpired = new Date().after(cal.getTime());
				cal.add(Calendar.DAY_OF_YEAR, GRACE_PERIOD_DAYS);
				isExpiredGrace = new Date().after(cal.getTime());
				// Overwriting STATUS changes concatFields, so the signature check above must come
				// before this step.
				if (isExpired)
				{
					STATUS = EXPIRED;
				}
			}
			catch (final Exception e)
			{
				throw new RuntimeException(e);
			}
		}

		/**
		 * Compares only the raw string fields, not the derived flags.
		 */
		public boolean isEqual(final Contract that)
		{
			return this.STATUS.equals(that.STATUS) &&
					this.EXPIRATION.equals(that.EXPIRATION) &&
					this.SUBSCRIPTION.equals(that.SUBSCRIPTION) &&
					this.LICENSES.equals(that.LICENSES) &&
					this.SIGNATURE.equals(that.SIGNATURE) &&
					this.CONTRACT_NUMBER.equals(that.CONTRACT_NUMBER) &&
					this.USER_EMAIL.equals(that.USER_EMAIL);
		}

		public boolean isExpired()
		{
			return isExpired(false);
		}

		public boolean isValid()
		{
			return isValid;
		}

		/**
		 * Set the expiration date as yyyy-MM-dd.
		 * 
		 * @param date
		 */
		public void setExpiration(final Date date)
		{
			final SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
			EXPIRATION = df.format(date);
		}

		@Override
		public String toString()
		{
			return concatFields();
		}
	}

	public static String	PUBLIC_KEY_BASE64	=
												"MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQD+aEJZI54hOGM4mQrj/CqE866oAyEkQ4hwWa/EUT+5IJjo67W8CU/2ds0s9fljODdNjodzSIYyT6jcBubXYZ1YNJfP0GtDq7S9hzBF9KngQ5bl+eafpM4G4/KAORxMzLl4eqltGVfk+shgaE4Jr0H0DOz9JGLy5loayMuLGW1R6QIDAQAB";

	/**
	 * This is the MySQL Enterprise Monitor tag for trial users.
	 */
	public static final String	TRIAL						= "Trial";

	/**
	 * This is the MySQL Enterprise Monitor tag for errors connecting to the
	 * MySQL Enterprise Dashboard.
	 */
	public static final String	MYSQL_NETWORK_ERROR_CODE		= "E9000: ";
	public static final String	ACL_REPLICATION				= "replication";
	private final String				error						= null;
	private Contract[]			ACCOUNT						=
																new Contract[0];
	private Date				expiration;
	// All of the supported subscription fileds.
	private transient SubscriptionLevel[]	subscriptionLevels;
	// All of the subscription levels associated with the latest expiration.
	private transient SubscriptionLevel[]	expiredSubscriptionLevels;
	private transient Map<String, Boolean>		aclMap						= new HashMap<String, Boolean>();
	private boolean				isValid						= true;
	private boolean				isTrial						= false;
	private boolean				isExpired					= true;
	private int					licenseCount				= 0;
	private int					daysRemaining;
	private int					hoursRemaining;
	private int					daysLapsed;

	/**
	 * Allow an expired license to work as if it does not expire for this number
	 * of days.
	 * 
	 * Obviously, this needs to be zero for production.
	 */
	private static final int	GRACE_PERIOD_DAYS			= 0;
	/**
	 * Written into STATUS once a contract is past its expiration.
	 */
	private static final String				EXPIRED						= "expired";

	private static final long	serialVersionUID			= 1L;

	/**
	 * SerializedXML fills the fields first, then init() derives the summary. Failures are wrapped
	 * together with the raw XML to aid diagnosis.
	 */
	public static MySQLNetworkAccountStatus fromXml(final String xml)
	{
		MySQLNetworkAccountStatus license = new MySQLNetworkAccountStatus();
		SerializedXML.initXML(license, xml);

		try
		{
			license.init();
		}
		catch (Exception e)
		{
			throw new RuntimeException("init() Exception: " + xml, e);
		}

		return license;
	}

	// needed for the SerializedXML deserializing
	@SuppressWarnings("unused")
	private MySQLNetworkAccountStatus()
	{
	}

	public MySQLNetworkAccountStatus(final String contract, final String user, final String status,
			final Date expiration, final SubscriptionLevel subscription, final String licenses,
			final String sig)
	{
		ACCOUNT = new Contract[1];
		ACCOUNT[0] = new Contract(contract, user, status, expiration, subscription, licenses, sig);
		init();
	}

	/**
	 * Summarises all contracts. The account is valid only if every contract is valid, a trial if
	 * any contract is a trial, and expired only if all are expired. With no contracts the defaults
	 * stand: valid, not a trial, expired, and a null expiration.
	 */
	@SuppressWarnings("null")
	private void init()
	{
		for (Contract contract : ACCOUNT)
		{
			contract.init();
			final SubscriptionLevel tempAccountType = contract.getSubscriptionLevel();
			Date tempExpiration = contract.getExpiration();
			// Here isExpired still reflects only earlier contracts, because it is cleared further
			// down. The kept expiration is the earliest one among unexpired contracts; while all
			// contracts so far are expired, it is the latest one. Example: unexpired contracts
			// ending on days 10 and 20 keep day 10.
			boolean tempIsExpired = contract.isExpired();

			// Collect all unexpired accounts. If we have any unexpired
			// accounts, then we are not expired.
			if (!tempIsExpired)
			{
				// Grows by one slot per unexpired contract. Null means none has been seen yet.
				final int currentLength = subscriptionLevels == null ? 0 : subscriptionLevels.length;
				SubscriptionLevel[] originalLevels = subscriptionLevels;
				subscriptionLevels = new SubscriptionLevel[currentLength + 1];

				if (currentLength > 0)
				{
					System.arraycopy(originalLevels, 0, subscriptionLevels, 0, currentLength);
				}

				subscriptionLevels[subscriptionLevels.length - 1] = tempAccountType;
			}

			// Track the subscription levels of the latest relevant
			// expiration.
			if (expiration == null || !tempIsExpired && expiration.after(tempExpiration) ||
					isExpired && expiration.before(tempExpiration))
			{
				// A new expiration replaces the collected levels.
				expiration = tempExpiration;
				expiredSubscriptionLevels = new SubscriptionLevel[1];
				expiredSubscriptionLevels[0] = tempAccountType;
			}
			else if (expiration.equals(tempExpiration))
			{
				// the same expiration
				final int currentLength = expiredSubscriptionLevels == null ? 0
						: expiredSubscriptionLevels.length;
				SubscriptionLevel[] originalLevels = expiredSubscriptionLevels;
				expiredSubscriptionLevels = new SubscriptionLevel[currentLength + 1];

				if (currentLength > 0)
				{
					System.arraycopy(originalLevels, 0, expiredSubscriptionLevels, 0, currentLength);
				}

				expiredSubscriptionLevels[expiredSubscriptionLevels.length - 1] = tempAccountType;
			}

			// If any are not valid, then no accounts are valid.
			if (!contract.isValid())
			{
				isValid = false;
			}

			// if any are trials, then we are a trial
			if (contract.level == SubscriptionLevel.TRIAL)
			{
				isTrial = true;
			}

			// If any are not expired, then no accounts are expired.
			if (!contract.isExpired())
			{
				isExpired = false;
			}

			if (!tempIsExpired)
			{
				try
				{
					// Only unexpired contracts add to the count. A non-numeric LICENSES is skipped
					// rather than failing.
					int licenseCount2 = Integer.parseInt(contract.LICENSES);
					licenseCount += licenseCount2;
				}
				catch (NumberFormatException nfe)
				{
					// unparsable license count (don't add it)
				}
			}
		}

		// Measured up to the end-of-day expiration. If there are no contracts, expiration stays
		// null and neither value is computed.
		if (!isExpired)
		{
			// remaining days and hours
			Interval interval = new Interval(new Date(), expiration);
			interval.setExtendedMode(true);
			daysRemaining = (int)interval.getDays();
			hoursRemaining = (int)interval.getHours();
		}
		else if (expiration != null)
		{
			// days lapsed since expiration
			Interval interval = new Interval(expiration, new Date());
			daysLapsed = (int)interval.getDays();
		}

		// Trials get replication outright. Otherwise it is granted if any level in use is GOLD or
		// above: the levels of unexpired contracts, or, when all are expired, the levels at the
		// kept expiration.
		if (isTrial)
		{
			// trials get replication
			setACL(ACL_REPLICATION);
		}
		else
		{

			SubscriptionLevel[] usedLevels;

			if (!isExpired)
			{
				usedLevels = subscriptionLevels;
			}
			else
			{
				usedLevels = expiredSubscriptionLevels;
			}

			if (usedLevels != null)
			{

				for (SubscriptionLevel level : usedLevels)
				{
					if (level != null)
					{
						if (level.isGreaterThanOrEqualTo(SubscriptionLevel.GOLD))
						{
							// replication (Gold and above)
							setACL(ACL_REPLICATION);
							// This return ends init(), so no step may be placed after this loop.
							return;
						}
					}
				}
			}
		}
	}

	/**
	 * Only grants. An existing entry is left unchanged.
	 */
	private void setACL(final String acl)
	{
		if (!aclMap.containsKey(acl))
		{
			aclMap.put(acl, true);
		}
	}

	/**
	 * If an error occurred, raise an exception. Inclusion of HTTPPost is to
	 * diagnose the error.
	 * 
	 * @param httpPostToString
	 */
	public void checkError(final String httpPostToString)
	{
		if (error != null)
		{
			String msg = MYSQL_NETWORK_ERROR_CODE + error + " from: " + httpPostToString;
			throw new MySQLNetworkException(msg);
		}
	}

	/**
	 * Throw an execption if the license is invalid.
	 * 
	 * @param nls
	 */
	public void checkValid(final NLS nls)
	{
		if (!isValid())
		{
			throw new MySQLNetworkException(nls.getString("InvalidMySQLNetworkLicense"));
		}
	}

	public Contract[] getContracts()
	{
		return ACCOUNT;
	}

	public int getDaysLapsed()
	{
		return daysLapsed;
	}

	public int getDaysRemaining()
	{
		return daysRemaining;
	}

	public Date getExpiration()
	{
		return expiration;
	}

	public SubscriptionLevel[] getExpiredSubscriptionLevels()
	{
		return expiredSubscriptionLevels;
	}

	public int getHoursRemaining()
	{
		return hoursRemaining;
	}

	public int getLicenseCount()
	{
		return licenseCount;
	}

	public SubscriptionLevel[] getSubscriptionLevels()
	{
		return subscriptionLevels;
	}

	/**
	 * Order-sensitive: the same contracts in a different order compare unequal.
	 */
	public boolean isEqual(final MySQLNetworkAccountStatus that)
	{
		boolean equal = ACCOUNT.length == that.ACCOUNT.length;

		if (equal)
		{
			for (int i = 0; i < ACCOUNT.length; i++)
			{
				if (!ACCOUNT[i].isEqual(that.ACCOUNT[i]))
				{
					return false;
				}
			}
		}

		return equal;
	}

	public boolean isExpired()
	{
		return isExpired;
	}

	public boolean isTrial()
	{
		return isTrial;
	}

	public boolean isValid()
	{
		return isValid;
	}

	/**
	 * Unknown keys give false.
	 */
	public boolean isACL(final String key)
	{
		return aclMap.containsKey(key) ? aclMap.get(key) : false;
	}

	@Override
	public String toString()
	{
		return Arrays.asList(ACCOUNT).toString() + " " + error;
	}
}
