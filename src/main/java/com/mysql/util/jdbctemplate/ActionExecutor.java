/*
 * Runs each DatabaseAction in one transaction per thread. The outermost execute call on a thread
 * takes a pooled connection, wraps it in a JDBCTemplate kept in a ThreadLocal, and commits once
 * the action returns. Execute calls nested inside that action find the stashed template and share
 * its connection. Only the outermost call logs failures, rolls back and closes, and close() nulls
 * the data source under the lock that also guards getConnection.
 */
package com.mysql.util.jdbctemplate;

import java.sql.Connection;
import java.sql.SQLException;

import javax.sql.DataSource;

import org.apache.commons.dbcp.BasicDataSource;

public class ActionExecutor
{

    private DataSource dataSource;
    /**
     * Holds the template of the transaction open on this thread; null means the next execute call
     * is an outermost one.
     */
    private ThreadLocal<JDBCTemplate> connStash;
    private DbLog log;

    public ActionExecutor(DataSource dataSource, DbLog log)
    {
        this.dataSource = dataSource;
        this.log = log;
        this.connStash = new ThreadLocal<JDBCTemplate>();
    }

    public DbLog log()
    {
        return this.log;
    }

    public <T> T execute(DatabaseAction<T> databaseAction)
    {
        JDBCTemplate jdbc = connStash.get();
        Connection conn = null;
        // A nested call returns right after its action and never commits, logs or cleans up; its
        // exceptions propagate to the outer call, which does all of that.
        boolean isMaster = jdbc == null;
        boolean success = false;
        try
        {
            if (!isMaster)
            {
                return databaseAction.execute(jdbc);
            }
            // Shares the lock with close(), so the pool cannot be closed between the null check
            // and getConnection.
            synchronized (this)
            {
                if (dataSource == null)
                {
                    throw new IllegalStateException("closed");
                }
                try
                {
                    conn = dataSource.getConnection();
                }
                catch (RuntimeException e)
                {
                    if (dataSource instanceof BasicDataSource)
                    {
                        String url = ((BasicDataSource) dataSource).getUrl();
                        throw new RuntimeException(url, e);
                    }
                    else
                    {
                        throw e;
                    }
                }
            }
            jdbc = new JDBCTemplate(conn);
            connStash.set(jdbc);
            T result = databaseAction.execute(jdbc);
            // Commit and close the connection first; only then does
            // jdbc.committed() run the onCommit() callbacks.
            conn.commit();
            conn.close();
            success = true;
            // Cleared before the onCommit callbacks run, so an execute call made from a callback
            // opens its own transaction instead of reusing this closed connection.
            connStash.set(null);
            jdbc.committed(log);
            return result;
        }
        catch (RuntimeException e)
        {
            if (isMaster)
            {
                log().log(e);
            }
            throw e;
        }
        catch (SQLException e)
        {
            if (isMaster)
            {
                log().log(e);
            }
            throw new SQLRuntimeException(e);
        }
        finally
        {
            if (isMaster)
            {
                // success is still false if the action, commit or close threw, and then the
                // template is told to dump its SQL under ROLLBACK to the log.
                if (!success && jdbc != null)
                {
                    jdbc.dumpSql("ROLLBACK", log);
                }
                connStash.set(null);
                cleanUp(conn);
            }
        }
    }

    /**
     * Rollback and close sit in separate try blocks, so a failed rollback still lets close run;
     * after a normal commit and close, isClosed() is true and both steps are skipped.
     */
    private void cleanUp(Connection conn)
    {
        try
        {
            if (conn != null && !conn.isClosed())
            {
                conn.rollback();
            }
        }
        catch (Exception e)
        {
            log.log(e);
        }
        try
        {
            if (conn != null && !conn.isClosed())
            {
                conn.close();
            }
        }
        catch (SQLException e)
        {
            log.log(e);
        }

    }

    public synchronized void close()
    {
        closeDataSource(dataSource);
        dataSource = null;  // this forces an IllegalStateException if we try to use it again
    }

    /**
     * Closes only a BasicDataSource; any other DataSource, or null, is left as it is, and a
     * SQLException from the pool is rethrown unchecked.
     */
    public static void closeDataSource(DataSource dataSourceToClose)
    {
        if (!(dataSourceToClose instanceof BasicDataSource))
        {
            return;
        }
        try
        {
            ((BasicDataSource) dataSourceToClose).close();
        }
        catch (SQLException e)
        {
            throw new RuntimeException(e);
        }
    }
}
