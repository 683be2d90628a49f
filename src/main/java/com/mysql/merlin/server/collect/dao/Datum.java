/*
 * Holds a collected value with the moment it was taken. The static translateValue turns a string
 * reading into a Long, Double or String, chosen by the item's attribute type.
 */
package com.mysql.merlin.server.collect.dao;

import com.mysql.merlin.server.collect.DataCollectionException;

import java.util.Date;

public class Datum {
	private final Object data;
	private final Date date;

	public Datum(Object data, long timestamp) {
		this.data = data;
		this.date = new Date(timestamp);
	}

	public Datum(Object data, Date timestamp) {
		// Copies only the millisecond value, so later changes to the caller's Date do not reach
		// this datum; a null Date throws NullPointerException.
		this(data, timestamp.getTime());
	}

	public Date getDate() {
		return date;
	}

	public Object getValue() {
		return data;
	}

	public String getStringValue() {
		if (data instanceof Long)
			return Long.toString((Long) data);
		else if (data instanceof Double)
			return Double.toString((Double) data);
		// Non-null values other than Long, Double or String throw ClassCastException here; null
		// returns null.
		return (String) data;
	}

	@Override
	public String toString() {
		return data + " " + date;
	}

	/**
	 * Translate new value from String to appropriate Java Object.
	 */
	public static Object translateValue(Item item, String newValue) {
		String type = item.getAttribType();
		final Object result;

		// Type names match case-insensitively, and a null reading gives null whatever the type.
		if (newValue == null) {
			result = null;
		}

		else

		if (type.equalsIgnoreCase("INTEGER")) {
			// For INTEGER, an empty string is read as a missing value (null) rather than parsed.
			if (newValue.equals(""))
				result = null;
			else
				result = new Long(newValue);
		}

		else

		if (type.equalsIgnoreCase("FLOAT"))
			result = new Double(newValue);

		else

		if (type.equalsIgnoreCase("VARCHAR")) {
			result = newValue;
		} else
			throw new DataCollectionException("Invalid data type:" + item
					+ " new value: " + newValue);

		return result;
	}
}
