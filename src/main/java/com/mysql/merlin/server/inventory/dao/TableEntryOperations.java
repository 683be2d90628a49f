package com.mysql.merlin.server.inventory.dao;

import com.mysql.merlin.server.ResourceContainer;
import com.mysql.merlin.server.db.GeneralOperations;
import com.mysql.util.jdbctemplate.DatabaseAction;
import com.mysql.util.jdbctemplate.JDBCTemplate;
import com.mysql.util.jdbctemplate.RowToObjectMapper;
import lombok.SneakyThrows;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

/**
 * Table Entry Operations
 *
 *
 */

public class TableEntryOperations extends GeneralOperations
{
	public static final String TABLE_NAME = "inv_tables";
	
	//our sql statements
    public final String SQL_SELECT_TABLE_ID; //selects the table id by database id and name
    public final String SQL_SELECT_DBID_NAME; //selects database id and name by table id
    public final String SQL_SELECT_TABLE_ID_NAME; //selects table ids and names by database id
    private final String CREATE_SQL;
    private final String UPDATE_SQL;
    private final String DELETE_SQL;

	
	public TableEntryOperations(ResourceContainer rc) {
        super(rc);

        SQL_SELECT_TABLE_ID = getSql("select_table_id");
        SQL_SELECT_DBID_NAME = getSql("select_dbid_name");
        SQL_SELECT_TABLE_ID_NAME = getSql("select_table_id_name");

		CREATE_SQL= getSql("create");
		UPDATE_SQL=getSql("update");
		DELETE_SQL=getSql("delete");
	}

    // returns the existing entry if the table is already known
    public TableEntry createTable(JDBCTemplate jdbc, int database_id, String name) {
        // The lookup runs through its own execute, not the jdbc passed in. A known database id and
        // name return the existing entry with no insert.
        TableEntry table = findTable(database_id, name);
        if (table != null) {
			return table;
		}

        Object[] params = new Object[] { new Integer(database_id), name };
        // The table id comes from the auto-increment key of the inserted row.
        int table_id = executeUpdateAutoIncrement(jdbc, CREATE_SQL, params);
        return new TableEntry(table_id, database_id, name);

    }

    //different from the create function, uses the table_id to be specific.
    public void updateTable(final int table_id, final int database_id, final String name) {
        // The parameter order (name, database id, table id) must match the placeholders in
        // UPDATE_SQL. Nothing reports whether a row matched.
        executeUpdate(UPDATE_SQL,
                new Object[] {name, new Integer(database_id), new Integer(table_id)});
    }

    public TableEntry deleteTable(int table_id) {
        //fetches the correct table for the table_id
        TableEntry entry = getTableById(table_id);
		// An unknown id returns null and runs no delete. A known id's entry is read first so it
		// can be returned after the row is gone.
		if (entry == null) {
            return null;
        }
        //deletes the table according to the arguments
        executeUpdate(DELETE_SQL,new Object[]{new Integer(table_id)});
		return entry;
    }

    //this is just trying to find the table, essentially to see if the table exists.
    //returns the tableentry if it exists.
    public TableEntry findTable(final int database_id, final String name) {
        return execute(new DatabaseAction<TableEntry>() {

            public TableEntry execute(JDBCTemplate jdbc) {
                return TableEntryOperations.this.findTable(jdbc, database_id, name);
            }
        });
    }

    @SneakyThrows
    private TableEntry findTable(JDBCTemplate jdbc, final int database_id, final String name) {
        RowToObjectMapper<TableEntry> mapper = new RowToObjectMapper<TableEntry>() {

            public TableEntry rowToObject(ResultSet rs) throws SQLException {
				// Only table_id comes from the row. The database id and name are taken from the
				// arguments.
				return new TableEntry(rs.getInt("table_id"), database_id, name);
			}
		};
        Object[] params = new Object[]{ new Integer(database_id), name };
        // createTable treats a null result from this as "table not known".
        return jdbc.getSingleObject(SQL_SELECT_TABLE_ID, params, mapper);
	}

    public TableEntry getTableById(final int table_id) {
        return execute(new DatabaseAction<TableEntry>() {

            public TableEntry execute(JDBCTemplate jdbc) {
                return TableEntryOperations.this.getTableById(jdbc, table_id);
            }
        });
    }

    @SneakyThrows
    private TableEntry getTableById(JDBCTemplate jdbc, final int table_id) {
        RowToObjectMapper<TableEntry> mapper = new RowToObjectMapper<TableEntry>() {

            public TableEntry rowToObject(ResultSet rs) throws SQLException {
                final int database_id = rs.getInt("database_id");
                final String table_name = rs.getString("table_name");
                return new TableEntry(table_id, database_id, table_name);
            }
        };
        //returns the single matching table entry, or whatever getSingleObject yields when none matches
        final Object[] params = new Object[]{ new Integer(table_id)};
        return jdbc.getSingleObject(SQL_SELECT_DBID_NAME, params, mapper);
    }

    public TableEntry[] listTablesByDatabase(final int database_id) {
        return execute(new DatabaseAction<TableEntry[]>() {

            public TableEntry[] execute(JDBCTemplate jdbc) {
                return TableEntryOperations.this.listTablesByDatabase(jdbc, database_id);
            }
        });
    }

    @SneakyThrows
    private TableEntry[] listTablesByDatabase(JDBCTemplate jdbc, final int database_id) {
        RowToObjectMapper<TableEntry> mapper = new RowToObjectMapper<TableEntry>() {

            public TableEntry rowToObject(ResultSet rs) throws SQLException {
                final int table_id = rs.getInt("table_id");
                final String table_name = rs.getString("table_name");
                return new TableEntry(table_id, database_id, table_name);
            }
        };
        Object[] params = new Object[] {new Integer(database_id) };

        final List<TableEntry> list = jdbc.executeQuery(SQL_SELECT_TABLE_ID_NAME, params, mapper);
        // An empty result yields an empty array.
        return list.toArray(new TableEntry[list.size()]);

    }
}
