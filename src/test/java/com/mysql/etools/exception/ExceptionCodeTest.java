/*
 * Checks the ExceptionCode invariant that every code string is unique, and fails on the first
 * repeat it finds.
 */
package com.mysql.etools.exception;

import java.util.ArrayList;
import java.util.List;

import junit.framework.TestCase;

public class ExceptionCodeTest extends TestCase {
	
	public void testNoDuplicates() {
		List<String> list = new ArrayList<String>();
		for (ExceptionCode ec : ExceptionCode.values()) {
			if (list.contains(ec.getCode())) {
				// The failure text names the repeated code.
				throw new RuntimeException("Duplicate code: " + ec.getCode());
			}
			
			list.add(ec.getCode());
		}

		assertEquals(ExceptionCode.values().length, list.size());
	}
}
