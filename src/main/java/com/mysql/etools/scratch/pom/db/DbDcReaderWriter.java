/*
 * Stores and reads timestamped attribute values through SQL statements looked up by key, with one
 * save and one read statement for each value kind: string, long and double. Each public typed
 * method picks its statement and passes it to one generic private helper. That helper wraps the
 * JDBC call in an action handed to the inherited execute. Values are keyed by the
 * SupportedAttribute's id, and reads ask for a row count and convert each row with a mapper that
 * matches the value kind.
 */
package com.mysql.etools.scratch.pom.db;

import com.mysql.etools.scratch.pom.AttributeValue;
import com.mysql.etools.scratch.pom.DcReaderWriter;
import com.mysql.etools.scratch.pom.hib.SupportedAttribute;
import com.mysql.merlin.exception.NotImplementedException;
import com.mysql.merlin.server.ResourceContainer;
import com.mysql.merlin.server.db.GeneralOperations;
import com.mysql.merlin.server.db.VoidDatabaseAction;
import com.mysql.util.jdbctemplate.DatabaseAction;
import com.mysql.util.jdbctemplate.DoubleMapper;
import com.mysql.util.jdbctemplate.JDBCTemplate;
import com.mysql.util.jdbctemplate.LongMapper;
import com.mysql.util.jdbctemplate.RowToObjectMapper;
import com.mysql.util.jdbctemplate.StringMapper;

import java.util.Date;
import java.util.List;

/**
 * SQL passed through {@link GeneralOperations#getSql(String)}.
 * The data types are determined from the attribute table, so
 * these functions will only be called with same-type attributes.
 * 
 */
public class DbDcReaderWriter extends GeneralOperations implements DcReaderWriter {

    /**
     * Field initializers run after the super(rc) call, so getSql already has its resource
     * container when these statements are looked up.
     */
    private final String saveString  = getSql("instance.saveString");
    private final String saveLong    = getSql("instance.saveLong");
    private final String saveDouble  = getSql("instance.saveDouble");
    private final String getStrings  = getSql("instance.getStrings");
    private final String getLongs    = getSql("instance.getLongs");
    private final String getDoubles  = getSql("instance.getDoubles");

    public DbDcReaderWriter (ResourceContainer rc) {
        super(rc);
    }

    public void saveAttribute(final SupportedAttribute attr, String value, final Date dcTime) {
        saveAttribute(attr, saveString, value, dcTime);
    }

    public void saveAttribute(final SupportedAttribute attr, long    value, final Date dcTime) {
        saveAttribute(attr, saveLong,   value, dcTime);
    }

    public void saveAttribute(final SupportedAttribute attr, double   value, final Date dcTime) {
        saveAttribute(attr, saveDouble, value, dcTime);
    }

    /**
     * The value is boxed into Object, so this one helper serves all three kinds. Parameters go in
     * the order id, value, then time in epoch milliseconds, and that order must match the
     * placeholders in each save statement.
     */
    private void saveAttribute(final SupportedAttribute attr, final String sql, final Object value, final Date dcTime) {
        VoidDatabaseAction action = new VoidDatabaseAction() {
            @Override
            public void exec(JDBCTemplate jdbc) {
                Object[] params = { attr.getId(), value, dcTime.getTime() };
                jdbc.executeUpdate(sql, params);
            }
        };
        execute(action);
    }

    public List<String> getStringAttributes(final SupportedAttribute attr, final int count) {
        return this.getAttributes(attr, count, new StringMapper(), getStrings);
    }

    public List<Long> getLongAttributes(final SupportedAttribute attr, final int count) {
        return this.getAttributes(attr, count, new LongMapper(),   getLongs);
    }

    public List<Double> getDoubleAttributes(final SupportedAttribute attr, final int count) {
        return this.getAttributes(attr, count, new DoubleMapper(), getDoubles);
    }

    /**
     * Each read statement takes the attribute id and then the row limit. The mapper turns each row
     * into a T, and the list the query returns is passed straight back to the caller.
     */
    private <T> List<T> getAttributes(final SupportedAttribute attr, final int count, final RowToObjectMapper<T> mapper, final String sql) {
        DatabaseAction<List<T>> action = new DatabaseAction<List<T>>() {
            public List<T> execute(JDBCTemplate jdbc) {
                Object[] params = { attr.getId(), count };
                return jdbc.executeQuery(sql, params, mapper);
            }
        };
        return execute(action);
    }

    public void saveAttribute(SupportedAttribute attr, AttributeValue av) {
        throw new NotImplementedException(attr, av);
    }
}
