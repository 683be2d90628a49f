/*
 * Renders one ORDER BY item as the column name, followed by " DESC" when descending; a null name,
 * as the no-argument constructor leaves it, prints as "null".
 */
package com.mysql.merlin.server.db;

import java.io.Serializable;

public class SortColumn implements Serializable {

    private static final long serialVersionUID = 1L;

    private String columnName;
    private boolean descending;
    
    public SortColumn() {
	this(null, false);
    }

    public SortColumn(String columnName) {
	this(columnName, false);
    }

    public SortColumn(String columnName, boolean descending) {
	this.columnName = columnName;
	this.descending = descending;
    }
    
    public String toString() {
	return columnName + (descending? " DESC" : "");
    }
    
}
