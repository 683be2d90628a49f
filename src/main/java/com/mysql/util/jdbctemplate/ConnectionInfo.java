/*
 * Holds a JDBC URL and optional credentials and builds a new commons-dbcp pool for the MySQL
 * driver from them on each newDataSource call. Auto-commit is switched off in that pool, so
 * ActionExecutor must commit every transaction itself.
 */
package com.mysql.util.jdbctemplate;

import com.mysql.jdbc.Driver;

import javax.sql.DataSource;

import org.apache.commons.dbcp.BasicDataSource;

public final class ConnectionInfo
{

    private final String jdbcConnectionString;
    private final String userid;
    private final String passwd;
    private boolean debugAbandon = false;

    public ConnectionInfo(String jdbcConnectionString, String userid, String passwd)
    {
        this.jdbcConnectionString = jdbcConnectionString;
        this.userid = userid;
        this.passwd = passwd;
    }

    public DataSource newDataSource()
    {
        BasicDataSource dataSource = new BasicDataSource();
        dataSource.setDriverClassName(Driver.class.getName());
        dataSource.setUrl(jdbcConnectionString);
        // A null user id or password is not set on the pool and leaves the pool's default in
        // place.
        if (userid != null)
        {
            dataSource.setUsername(userid);
        }
        if (passwd != null)
        {
            dataSource.setPassword(passwd);
        }
        dataSource.setDefaultAutoCommit(false); // do NOT let driver commit our transactions
        // Opens 5 connections up front and allows at most 15 in use at once.
        dataSource.setInitialSize(5);
        dataSource.setMaxActive(15);
        if (debugAbandon)
        {
            dataSource.setLogAbandoned(true);
            // The pool measures this timeout in seconds, so a connection held for over a minute
            // may be logged and reclaimed.
            dataSource.setRemoveAbandonedTimeout(60);
            dataSource.setRemoveAbandoned(true);
        }
        return dataSource;
    }

    /**
     * Read only inside newDataSource, so it must be set before that call and has no effect on
     * pools built earlier.
     */
    public void setDebugAbandon(boolean debugAbandon)
    {
        this.debugAbandon = debugAbandon;
    }


}
