package com.mysql.merlin.server.inventory.dao;

import com.mysql.util.Equals;

import java.io.Serializable;

/**
 * Table Entry
 * 
 * Represents a table belonging to an inventory database.
 */

public class TableEntry implements Serializable
{
    private static final long serialVersionUID = 1;
        
	private final int table_id;
    private final int database_id;
	private String table_name;

    private final transient Equals equals = new Equals(this) {
        @Override
        protected boolean eval(Object obj) {
            TableEntry other = (TableEntry)obj;
            // A null table_name on this entry makes this throw NullPointerException.
            return table_id == other.getTableId() && database_id == other.getDatabaseId() && table_name.equals(other.getTableName());
        }
    };

	//TableEntry constructor
	public TableEntry(final int table_id, final int database_id, final String name)
	{
		this.table_id = table_id;
        this.database_id = database_id;
        this.table_name = name;
	}

	// Rebuilds the entry after deserialization so the transient comparator is set.
	private Object readResolve() {
		return new TableEntry(table_id, database_id, table_name);
	}

	/**
	 * @return the table_id
	 */
	public int getTableId() {
		return table_id;
	}

    public int getDatabaseId() {
        return database_id;
    }


	/**
	 * @return the table_name
	 */
	public String getTableName() {
		return table_name;
	}
	
	
	@Override
	public boolean equals(Object object) {
	    return equals.eq(object);
	}

    @Override
    public int hashCode() {
        // Equal entries share both ids, so they share this hash. Distinct entries can collide: ids
        // 3 and 4 give 12, as do 2 and 6. Any zero id gives 0.
        return table_id * database_id;
    }
}
