/*
 * Holds a category's display name and unique name; equality and hash code depend only on the
 * unique name.
 */
package com.mysql.merlin.server.collect.ui;

import com.mysql.util.Equals;

import java.io.Serializable;

public class DataCollectionCategory implements Serializable {
	private static final long serialVersionUID = 1L;
	private String categoryName;
	private String categoryUniqName;
	private final transient Equals equals = new Equals(this) { 
		protected boolean eval(Object obj) {
			DataCollectionCategory other = (DataCollectionCategory) obj;
			// Two categories whose unique names are both null are equal; otherwise the unique
			// names are compared with String.equals, whatever the display names are.
			if(categoryUniqName == null) {
				return other.getCategoryUniqName() == null;
			}
			return categoryUniqName.equals(other.getCategoryUniqName());
		}
	};
	public DataCollectionCategory() {
	}
	public DataCollectionCategory(String name, String uniqName) {
		categoryName = name;
		categoryUniqName = uniqName;
	}
	public String getCategoryName() {
		return categoryName;
	}
	public void setCategoryName(String name) {
		categoryName = name;
	}
	public String getCategoryUniqName() {
		return categoryUniqName;
	}
	public void setCategoryUniqName(String uniqName) {
		categoryUniqName = uniqName;
	}
	public boolean equals(Object object) {
		return equals.eq(object);
	}
	/**
	 * Hashes the unique name alone, with 0 for null, which matches the equality rule so equal
	 * categories hash alike.
	 */
	public int hashCode() {
		return categoryUniqName == null ? 0 : categoryUniqName.hashCode();
	}
}
