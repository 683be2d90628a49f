/*
 * Holds one long in a final field that only code in this package can set, through the constructor.
 */
package com.mysql.etools.scratch.pom;

public class LongCounter {
	final long value;

	LongCounter(long value) {
		this.value = value;
	}
}
