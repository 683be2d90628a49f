/*
 * Adapts DatabaseAction for work that yields no value: subclasses implement exec, and execute
 * always returns null.
 */
package com.mysql.merlin.server.db;

import com.mysql.util.jdbctemplate.DatabaseAction;
import com.mysql.util.jdbctemplate.JDBCTemplate;

public abstract class VoidDatabaseAction implements DatabaseAction<Object> {
    @Override
    public final Object execute(JDBCTemplate jdbc) {
        exec(jdbc);
        return null;
    }

    public abstract void exec(JDBCTemplate jdbc);
}
