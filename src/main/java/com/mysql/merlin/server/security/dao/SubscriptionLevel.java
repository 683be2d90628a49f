/*
 * Ranks subscription tiers by declaration order, from TRIAL lowest to UNLIMITED highest, and maps
 * between each tier and its text. getVerboseDescription and getValueForDescription round-trip
 * through the 'MySQL Enterprise ' form, which MySQLNetworkAccountStatus relies on when it stores
 * and reloads a contract.
 */
package com.mysql.merlin.server.security.dao;

public enum SubscriptionLevel
{
	TRIAL(MySQLNetworkAccountStatus.TRIAL), BASIC("Basic"), SILVER("Silver"), GOLD("Gold"), PLATINUM(
			"Platinum"), UNLIMITED("Unlimited");

	public static final String	MYSQL_ENTERPRISE_COMMON_PART	= "MySQL Enterprise ";

	/**
	 * Equals 17, the length of 'MySQL Enterprise ' including its trailing space, so substring
	 * keeps only the tier word.
	 */
	public static final int		noiseLengthEnterprise			= MYSQL_ENTERPRISE_COMMON_PART.length();

	public static final String	MYSQL_NETWORK_COMMON_PART		= "MySQL Network ";

	public static final int		noiseLengthNetwork				= MYSQL_NETWORK_COMMON_PART.length();

	private final String		description;

	SubscriptionLevel(final String description)
	{
		this.description = description;
	}

	public String getDescription()
	{
		return description;
	}

	/**
	 * Get the descriptive version of this enum.
	 * 
	 * @return
	 */
	public String getVerboseDescription()
	{
		return MYSQL_ENTERPRISE_COMMON_PART + description;
	}

	public boolean isGreaterThanOrEqualTo(final SubscriptionLevel level)
	{
		// compareTo follows declaration order, so moving a constant changes which tiers pass the
		// GOLD check in MySQLNetworkAccountStatus.
		if (this.compareTo(level) >= 0)
		{
			return true;
		}
		else
		{
			return false;
		}
	}

	/**
	 * For the passed description (probably from a key), pull out the
	 * SubscriptionLevel.
	 * 
	 * @param description
	 * @return
	 */
	public static SubscriptionLevel getValueForDescription(String description)
	{

		if (description != null)
		{
			// Text without either prefix leaves this empty, so a bare 'Gold' maps to null. By
			// contrast, 'MySQL Network  gold ' is trimmed and matches GOLD case-insensitively.
			String levelPart = "";

			if (description.startsWith(MYSQL_ENTERPRISE_COMMON_PART))
			{
				levelPart = description.substring(noiseLengthEnterprise);
			}
			else if (description.startsWith(MYSQL_NETWORK_COMMON_PART))
			{
				levelPart = description.substring(noiseLengthNetwork);
			}

			levelPart = levelPart.trim();

			if (levelPart.length() > 0)
			{
				if (levelPart.equalsIgnoreCase(UNLIMITED.description))
				{
					return UNLIMITED;
				}
				else if (levelPart.equalsIgnoreCase(PLATINUM.description))
				{
					return PLATINUM;
				}
				else if (levelPart.equalsIgnoreCase(GOLD.description))
				{
					return GOLD;
				}
				else if (levelPart.equalsIgnoreCase(SILVER.description))
				{
					return SILVER;
				}
				else if (levelPart.equalsIgnoreCase(BASIC.description))
				{
					return BASIC;
				}
				else if (levelPart.equalsIgnoreCase(TRIAL.description))
				{
					return TRIAL;
				}
			}
		}

		return null;
	}
}
