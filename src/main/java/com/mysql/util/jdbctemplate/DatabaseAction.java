/*
 * A unit of work that ActionExecutor.execute runs against the thread's JDBCTemplate, returning its
 * result.
 */
package com.mysql.util.jdbctemplate;

public interface DatabaseAction<T>
{
    T execute(JDBCTemplate jdbc);
}
