package com.mysql.merlin.ui.helper;

import java.util.Locale;

/**
 * Miscellaneous helper functions.
 */
public class Misc {
	/** The file name restricted regex used for checking and replacing invalid file names */
	private final static String INVALID_FILE_NAME_REGEX = "[\\\\\\/\\:\\*\\\"\\<\\>\\|\\?]";
	/**
	 * Computed as longs and held as doubles. Both 2^40 and 2^50 are exact in a double.
	 */
	static final double ONE_TB 				= 1L << 40; // TB Size
    static final double ONE_PB 				= 1L << 50; // PB Size
	
	/** No instances - utility class */
	private Misc() {
	}

	/**
	 * Format bytes to human readable notation 1.23 kB 131,33 MB 3.3583 PB
	 * 
	 * @param memory
	 *            the number
	 * @param locale
	 *            the locale to use
	 * @param fractionDigits
	 *            number of fraction digits
	 * @param totalDigits
	 *            number of significant digits
	 * @param fractionPartRules
	 *            use the fraction digits instead of the significant digits
	 * @return the formatted output
	 */
	public static String formatBytes(long memory, Locale locale, int fractionDigits, int totalDigits, boolean fractionPartRules) {
		String result = "";
		double value = memory;
		String format;
		if(fractionPartRules) {
			format = "%." + fractionDigits + "f %s";
		} else {
			format = "%." + totalDigits + "g %s";
		}

		// Zero returns a bare "0" with no unit. Each unit starts at 0.9 of the next power of 1024,
		// so 1000 bytes gives "0.98 kB" with two fraction digits, not "1000 B". Negative sizes
		// fall into the byte branch.
		if (memory == 0) {
			result = "0";
		} else if (value < (1024 - 102.4d)) {
			result = String.format(locale, format, value, "B");
		} else if (value < (1024 * 921.6)) {
			result = String.format(locale, format, value / 1024, "kB");
		} else if (value < (1024 * 1024 * 921.6)) {
			result = String.format(locale, format, value / (1024 * 1024), "MB");
		} else if (value < (1024 * 1024 * 1024 * 921.6)) {
			result = String.format(locale, format, value / (1024 * 1024 * 1024), "GB");
		} else if (value < (1024L * 1024 * 1024 * 1024 * 921.6)) {
			// The 1024L keeps the 1024^4 product in long arithmetic. In int arithmetic it would
			// overflow before being multiplied by 921.6.
			result = String.format(locale, format, value / ONE_TB, "TB");
		} else {
			result = String.format(locale, format, value / ONE_PB, "PB");
		}

		return result;
	}
	
	/**
	 * Replaces each invalid file name character with an underscore.
	 * 
	 * @param fileName the file name
	 * @return the normalized file name
	 */
	public static String normalizeFileName(String fileName) {
		return fileName.replaceAll(INVALID_FILE_NAME_REGEX, "_");
	}
}
