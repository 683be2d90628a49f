/*
 * Builds the SQL tail that a caller appends after its WHERE clause: an ORDER BY list from the sort
 * columns, then LIMIT and OFFSET. A null sort array becomes an empty one, so toString needs no
 * null check.
 */
package com.mysql.merlin.server.db;

import java.io.Serializable;

/** Helps to generate the SQL that limits the results to a fixed page size and allows paging forward */
public class PagingSelector implements Serializable {

    private static final long serialVersionUID = 1L;

    private SortColumn [] sortColumns;
    private int pageSize;
    private int offset;

    public PagingSelector() {
	this(null, 0, 0);
    }
    
    public PagingSelector(SortColumn[] sortColumns, int pageSize, int offSet) {
	this.sortColumns = sortColumns == null? new SortColumn[0] : sortColumns;
	this.pageSize = pageSize;
	this.offset = offSet;
    }
    
    public int pageSize() {
	return pageSize;
    }
    
    public int offset() {
	return offset;
    }
    
    public String toString() {
	StringBuffer buf = new StringBuffer();
	
	if (sortColumns.length > 0) {
	    buf.append(" ORDER BY ");
	    buf.append(sortColumns[0]);
	    for (int i = 1; i < sortColumns.length; i++) {
		buf.append(", ");
		buf.append(sortColumns[i]);
	    }
	}
	// A page size of zero or less means no limit and also drops the offset. For size 10 and offset
	// 40 the tail is " LIMIT 10 OFFSET 40".
	if (pageSize > 0) {
	    buf.append(" LIMIT ");
	    buf.append(pageSize);
	    if (offset > 0) {
		buf.append(" OFFSET ");
		buf.append(offset);
	    }
	}
	
	return buf.toString();
    }

}
