/*
 * Serializable wrapper around an array of category summaries; the getter returns the stored array
 * itself, and the public field can also be set directly.
 */
package com.mysql.merlin.server.collect.ui;

import java.io.Serializable;

public class DataCollectionCategorySummaries implements Serializable {
	private static final long serialVersionUID = 1L;
	public DataCollectionCategorySummary[] categoryList;
	public DataCollectionCategorySummaries() {
	}
	public DataCollectionCategorySummary[] getCategoryList() {
		return categoryList;
	}
	public void setCategoryList(DataCollectionCategorySummary[] list) {
		this.categoryList = list;
	}
}
