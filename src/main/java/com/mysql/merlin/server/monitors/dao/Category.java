/*
 * Named monitor category that marks itself read-only when its name is one of a fixed list of
 * system category names. It is built either from XML through SerializedXML or from an id and a
 * name. Both paths compute the read-only flag after the name is set, and equality and hashing use
 * only the name.
 */
package com.mysql.merlin.server.monitors.dao;

import com.mysql.util.Equals;
import com.mysql.util.SerializedXML;

import java.io.Serializable;
import java.util.Arrays;
import java.util.List;

public class Category implements Serializable {
	private static final long serialVersionUID = 1L;
	private int categoryId;
	private String categoryName;
	private boolean readOnly;
	
	private Category() {
		readOnly = false;
	}
	
	public static Category fromXml(String xml) {
		Category c = new Category();
    	SerializedXML.initXML(c, xml);
    	// Must run after initXML so the flag reflects the name that was just read from the XML.
    	c.setReadOnly();
    	return c;
	}
	public Category(int categoryId, String categoryName) {
		this.categoryId= categoryId;
		this.categoryName= categoryName;
		setReadOnly();
	}
	
	public int getId() {
		return this.categoryId;
	}

	public String getName() {
		return this.categoryName;
	}
	
	/**
	 * Renaming does not recompute readOnly, so the flag keeps the value derived from the earlier
	 * name.
	 */
	public void setName(String categoryName) {
		this.categoryName = categoryName;
	}

	public boolean isReadOnly() {
		return this.readOnly;
	}

	private static final String[] systemCategories = {
		"Administration", "Heat Chart", "Memory Usage", "Performance", "Replication", "Schema", "Security"
		};

	public static final List<String> systemCategoryList= Arrays.asList(systemCategories);

	private void setReadOnly() {
		// The match is exact and case-sensitive, so "security" is not read-only while "Security"
		// is.
		this.readOnly = systemCategoryList.contains(categoryName);
	}
	public int hashCode() {
		return this.categoryName.hashCode();
	}
	/**
	 * The eval override casts the other object to Category and compares names only, in line with
	 * hashCode.
	 */
	public boolean equals(Object obj) {
		return new Equals(this) {
			@Override
			protected boolean eval(Object other) {
				Category that = (Category)other;
				return categoryName.equals(that.getName());
			}
		}.eq(obj);
	}
	
}
