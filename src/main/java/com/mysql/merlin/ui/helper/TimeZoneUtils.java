/*
 * Holds a fixed list of zone ids for the user to pick from and labels each with its standard GMT
 * offset and place name.
 */
package com.mysql.merlin.ui.helper;

import java.util.TimeZone;

/**
 * The time zones offered to the user, with their display names.
 */
public class TimeZoneUtils {

	/**
	 * Ordered from west to east; every id is known to java.util.TimeZone.
	 */
	private static final String[] TIME_ZONE_IDS = { "Pacific/Midway", "Pacific/Honolulu", "America/Anchorage",
			"America/Los_Angeles", "America/Phoenix", "America/Denver", "America/Chicago", "America/Mexico_City",
			"America/New_York", "America/Bogota", "America/Caracas", "America/Halifax", "America/Santiago",
			"America/St_Johns", "America/Sao_Paulo", "America/Argentina/Buenos_Aires", "Atlantic/South_Georgia",
			"Atlantic/Azores", "GMT", "Europe/London", "Europe/Berlin", "Europe/Paris", "Europe/Rome", "Africa/Lagos",
			"Europe/Athens", "Europe/Helsinki", "Africa/Cairo", "Asia/Jerusalem", "Europe/Moscow", "Asia/Baghdad",
			"Africa/Nairobi", "Asia/Tehran", "Asia/Dubai", "Asia/Kabul", "Asia/Karachi", "Asia/Kolkata",
			"Asia/Katmandu", "Asia/Dhaka", "Asia/Rangoon", "Asia/Bangkok", "Asia/Shanghai", "Asia/Hong_Kong",
			"Asia/Singapore", "Australia/Perth", "Asia/Tokyo", "Asia/Seoul", "Australia/Darwin", "Australia/Adelaide",
			"Australia/Brisbane", "Australia/Sydney", "Pacific/Guam", "Asia/Magadan", "Pacific/Auckland",
			"Pacific/Fiji", "Pacific/Tongatapu" };

	public static String[] getTimeZoneIds() {
		// A copy, so a caller changing the returned array leaves the shared list as it is.
		return TIME_ZONE_IDS.clone();
	}

	/**
	 * The display name of a zone, e.g. "(GMT+05:45) Katmandu" for "Asia/Katmandu".
	 */
	public static String getTimeZoneName(String id) {
		// The raw offset ignores daylight saving, and an unknown id falls back to GMT, giving 0.
		// For example, Asia/Katmandu's 20700000 ms becomes 345 minutes.
		int offsetMinutes = TimeZone.getTimeZone(id).getRawOffset() / 60000;
		// The text after the last slash, with underscores as spaces; an id without a slash, such
		// as GMT, is kept whole.
		String place = id.substring(id.lastIndexOf('/') + 1).replace('_', ' ');
		// The sign comes from the minutes and the digits from their absolute value, so -210
		// minutes gives (GMT-03:30).
		return String.format("(GMT%s%02d:%02d) %s", offsetMinutes < 0 ? "-" : "+", Math.abs(offsetMinutes) / 60,
				Math.abs(offsetMinutes) % 60, place);
	}
}
