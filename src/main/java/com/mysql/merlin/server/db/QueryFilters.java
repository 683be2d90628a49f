/*
 * Joins a list of query filters with AND into a WHERE fragment that starts with a space.
 * toStatement builds the placeholder form and fills params in filter order. toString builds the
 * readable form with a throwaway container and list, so it adds no parameters.
 */
package com.mysql.merlin.server.db;

import com.mysql.merlin.server.ResourceContainer;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class QueryFilters implements Serializable {

    private static final long serialVersionUID = 1L;

    private QueryFilter[] queryFilters;

    public QueryFilters() {
        this(new QueryFilter[0]);
    }

    public QueryFilters(QueryFilter[] queryFilters) {
        this.queryFilters = queryFilters;
    }

    public void addQueryFilter(QueryFilter queryFilter) {
        // Copies into an array one slot longer, so every add costs a full copy and keeps the
        // filter order.
        QueryFilter[] f = new QueryFilter[this.queryFilters.length + 1];
        for (int i = 0; i < f.length - 1; i++) {
            f[i] = this.queryFilters[i];
        }
        f[f.length - 1] = queryFilter;
        this.queryFilters = f;
    }

    public String toString() {
        return toStatement(new TestContainer(), new ArrayList<>(), false);
    }

    public String toStatement(ResourceContainer rc, List<Object> params) {
        return toStatement(rc, params, true);
    }

    private String toStatement(ResourceContainer rc, List<Object> params, boolean statement) {
        // With no filters the result is " TRUE", so "WHERE" plus this result stays valid SQL.
        if (queryFilters.length == 0) {
            return " TRUE";
        }
        StringBuffer buf = new StringBuffer();
        buf.append(" ");
        appendFilter(rc, buf, queryFilters[0], params, statement);
        for (int i = 1; i < queryFilters.length; i++) {
            buf.append(" AND ");
            appendFilter(rc, buf, queryFilters[i], params, statement);
        }
        return buf.toString();
    }

    private void appendFilter(ResourceContainer rc, StringBuffer buf, QueryFilter queryFilter, List<Object> params,
            boolean statement) {
        // In statement mode the SQL text and the parameters come from the same filter in one step,
        // which keeps their order matched.
        if (statement) {
            buf.append(queryFilter.toStatement());
            queryFilter.appendValues(rc, params);
        } else {
            buf.append(queryFilter.toString());
        }
    }

    public QueryFilter[] getQueryFilters() {
        return this.queryFilters;
    }
}
