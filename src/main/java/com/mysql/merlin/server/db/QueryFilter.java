/*
 * Turns one column condition into a parameterised SQL fragment and supplies the matching parameter
 * values. toStatement writes the placeholders, and appendValues adds one value per entry of values
 * in the same order. A caller must use both on the same filter to keep the "?" marks and the
 * parameters aligned. toString gives a readable form with the values in brackets, for use where no
 * statement is run.
 */
package com.mysql.merlin.server.db;

import com.mysql.merlin.server.ResourceContainer;
import com.mysql.util.DateUtil;

import java.io.Serializable;
import java.util.Arrays;
import java.util.List;

public class QueryFilter implements Serializable {

    private static final long serialVersionUID = 1L;

    private String columnName;
    private String comparator;
    private String[] values;

    public QueryFilter() {
        this("", "", null);
    }

    public QueryFilter(String columnName, String comparator, String[] value) {
        this.columnName = columnName;
        this.comparator = comparator;
        this.values = value;
    }

    public String toStatement() {
        // Null values are allowed, unlike a null column or comparator. They render as "col = NULL"
        // and add no parameter.
        if ((columnName == null) || (comparator == null)) {
            throw new IllegalStateException(toString());
        }
        StringBuffer buf = new StringBuffer();
        buf.append(columnName);
        buf.append(" ");
        if (values == null) {
            buf.append(comparator);
            buf.append(" NULL");
        } else {
            // Several values, or an explicit IN, become an IN list. "!=" with ["1","2"] gives "NOT
            // IN (?,?)", while any other comparator with several values becomes a plain IN. An
            // empty array with IN gives "IN (NULL)", since questionMarks(0) returns "NULL".
            if ((values.length > 1) || "IN".equalsIgnoreCase(comparator.trim())) {
                String op = comparator.trim().toUpperCase();
                boolean negated = op.startsWith("NOT") || "!=".equals(op) || "<>".equals(op);
                buf.append(negated ? "NOT IN (" : "IN (");
                buf.append(GeneralOperations.questionMarks(values.length));
                buf.append(")");
            } else {
                buf.append(comparator);
                buf.append(" ?");
            }
        }
        return buf.toString();
    }

    public void appendValues(ResourceContainer rc, List<Object> params) {
        if (params == null) throw new IllegalArgumentException("List may not be null");
        if (values == null) return;
        for (int i = 0; i < values.length; i++) {
            // to get the dates sending correctly, we need to sort of auto-convert strings to objects!
            params.add(convertToObject(rc, values[i]));
        }
    }

    public String toString() {
        return (columnName + " " + comparator + " " + (values == null ? null : Arrays.asList(values).toString()));
    }

    public String getColumnName() {
        return this.columnName;
    }

    private Object convertToObject(ResourceContainer rc, String orig) {
        try {
            // strings that parse as dates are passed on as dates, anything else stays a string
            Object parsed = DateUtil.toDate(orig);
            if (parsed == null) {
                parsed = orig;
            }
            return parsed;
        } catch (Exception e) {
            rc.log("Misc", e);
            // just return the original string, not fail the whole query.
            return orig;
        }
    }
}
