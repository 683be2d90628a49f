/*
 * Describes one collectable metric: namespace, class and attribute name, attribute type, category
 * labels and a counter flag. Identity rests on itemId alone, because hashCode returns it and
 * equals compares only ids, while deepEquals compares every field. Both comparisons go through
 * transient Equals helpers that call back into the typed private comparisons.
 */
package com.mysql.merlin.server.collect.dao;

import com.mysql.util.Equals;

import java.io.Serializable;

public class Item implements Serializable {
	private static final long serialVersionUID = 1L;
	private int itemId;
	private String categoryName = "Unknown";
	/**
	 * Takes categoryName's initial value, so it also starts as "Unknown"; setting categoryName
	 * later does not change it.
	 */
	private String subCategoryName = this.categoryName;
	private String nameSpace;
	private String className;
	private String attribName;
	private String attribType;
	private boolean isCounter;

	public boolean isCounter() {
		return isCounter;
	}

	public void setCounter(boolean isCounter) {
        this.isCounter = isCounter;
	}

	public Item() {
	}

	/**
	 * Leaves itemId at 0 and both category names at "Unknown".
	 */
	public Item(String namespace, String className, String attribName,
			String attribType, final boolean isCounter) {
		this.nameSpace = namespace;
		this.className = className;
		this.attribName = attribName;
		this.attribType = attribType;
		this.isCounter = isCounter;
	}

	public Item(int itemId, String categoryName, String subCategoryName,
			String nameSpace, String className, String attribName,
			String attribType, final boolean isCounter) {
		this.itemId = itemId;
		this.categoryName = categoryName;
		this.subCategoryName = subCategoryName;
		this.nameSpace = nameSpace;
		this.className = className;
		this.attribName = attribName;
		this.attribType = attribType;
		this.isCounter = isCounter;
	}

	public boolean isStringType() {
		// Matches case-sensitively, unlike Datum.translateValue; a null attribType throws
		// NullPointerException.
		return attribType.equals("VARCHAR");
	}

	public String getAttribName() {
		return attribName;
	}

	public void setAttribName(String attribName) {
		this.attribName = attribName;
	}

	public String getAttribType() {
		return attribType;
	}

	public void setAttribType(String attribType) {
		this.attribType = attribType;
	}

	public String getCategoryName() {
		return categoryName;
	}

	public void setCategoryName(String categoryName) {
		this.categoryName = categoryName;
	}

	public String getSubCategoryName() {
		return subCategoryName;
	}

	public void setSubCategoryName(String subCategoryName) {
		this.subCategoryName = subCategoryName;
	}

	public String getClassName() {
		return className;
	}

	public void setClassName(String className) {
		this.className = className;
	}

	public int getItemId() {
		return itemId;
	}

	public void setItemId(int itemId) {
		this.itemId = itemId;
	}

	public String getNameSpace() {
		return nameSpace;
	}

	public void setNameSpace(String nameSpace) {
		this.nameSpace = nameSpace;
	}

	@Override
	public String toString() {
		return itemId + " " + nameSpace + " " + className + " " + attribName
				+ " " + categoryName + " " + subCategoryName + " " + attribType
				+ " " + isCounter;
	}

	public String toURI(String server, String instance) {
		String out = "merlin:" + this.nameSpace + "://" + server;
		if (className != null)
			out += "/" + className;
		if (instance != null)
			out += "/" + instance;
		if (attribName != null)
			out += "?attrib=" + attribName;
		return out;
	}

	@Override
	public int hashCode() {
		return itemId;
	}

	/**
	 * Typed overload; a null argument throws NullPointerException.
	 */
	public boolean equals(Item other) {
		return this.itemId == other.getItemId();
	}
	
	private final transient Equals equals = new Equals(this) {
		@Override
		protected boolean eval(Object obj) {
			return Item.this.equals((Item) obj);
		}
	};
	

	/**
	 * Goes through the Equals helper, whose eval casts to Item and compares ids through the typed
	 * overload.
	 */
	@Override
	public boolean equals(Object object) {
		return equals.eq(object);
	}

	/**
	 * Compares every field; a null String field on this item throws NullPointerException.
	 */
	private boolean deepEquals(Item other) {
		return this.itemId == other.getItemId()
				&& this.categoryName.equals(other.getCategoryName())
				&& this.subCategoryName.equals(other.getSubCategoryName())
				&& this.nameSpace.equals(other.getNameSpace())
				&& this.className.equals(other.getClassName())
				&& this.attribName.equals(other.getAttribName())
				&& this.attribType.equals(other.getAttribType())
				&& this.isCounter == other.isCounter();
	}
	
	private final transient Equals deepEquals = new Equals(this) {
		@Override
		protected boolean eval(Object obj) {
			return Item.this.deepEquals((Item) obj);
		}
	};

	public boolean deepEquals(Object obj) {
		return deepEquals.eq(obj);
	}

	/**
	 * Default deserialization leaves the transient final Equals helpers null. Returning a newly
	 * built copy runs the field initializers again and restores them.
	 */
	private Object readResolve() {
		return new Item(itemId, categoryName, subCategoryName, nameSpace,
				className, attribName, attribType, isCounter);
	}
}
