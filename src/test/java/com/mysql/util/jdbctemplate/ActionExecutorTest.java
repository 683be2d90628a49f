/*
 * Tests ActionExecutor against a live database, using a new pool, a new TestLog and a new executor
 * for each test and closing the executor afterwards. The tests check result values, that the
 * connection is closed after a transaction, that nested execute calls reuse the outer template,
 * when onCommit callbacks run, what SQL reaches the log on rollback, batch inserts, and use after
 * close. TestLog counts logged errors and, through toString, exposes the logged text that the
 * assertions search.
 */
package com.mysql.util.jdbctemplate;

import com.mysql.merlin.TestUtil;
import com.mysql.merlin.server.db.VoidDatabaseAction;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import javax.sql.DataSource;

import junit.framework.Assert;
import junit.framework.TestCase;

public class ActionExecutorTest extends TestCase
{

    private DataSource dataSource;
    private ActionExecutor actionExecutor;
    private TestLog log;

    /**
     * Gives each test its own pool and executor, so state in one test cannot leak into the next.
     */
    protected void setUp() throws Exception
    {
        ConnectionInfo connectionInfo = TestUtil.newConnectionInfoForTest();
        dataSource = connectionInfo.newDataSource();
        log = new TestLog();
        actionExecutor = new ActionExecutor(dataSource, log);
    }

    /**
     * testActionAfterClose has already closed the executor, so this second close passes a null
     * data source, which closeDataSource skips without throwing.
     */
    protected void tearDown()
    {
        actionExecutor.close();
    }

    /**
     * Bypasses ActionExecutor to check the pool and server directly.
     * Switched off: it expects SELECT 1 as a Long (MySQL's BIGINT); MariaDB types it INT.
     */
    public void x_testDataSourceAndDatabase() throws Exception
    {

        int rows = 0;
        int cols = 0;
        List<Object> resultObjs = new ArrayList<Object>();

        Connection con = null;
        Statement stmt = null;
        ResultSet rs = null;
        try
        {
            con = dataSource.getConnection();
            stmt = con.createStatement();
            rs = stmt.executeQuery("SELECT 1");
            ResultSetMetaData rsmd = rs.getMetaData();
            cols = rsmd.getColumnCount();
            while (rs.next())
            {
                rows++;
                for (int i = 1; i <= cols; i++)
                {
                    resultObjs.add(rs.getObject(i));
                }
            }
        }
        finally
        {
            close(rs, stmt, con);
        }

        assertEquals(1, rows);
        assertEquals(1, cols);
        assertEquals(1, resultObjs.size());
        assertEquals(new Long(1), resultObjs.get(0));
    }

    /**
     * Closes in the order result set, statement, connection, each in its own try block, so one
     * failed close does not stop the later ones.
     */
    private void close(ResultSet rs, Statement stmt, Connection con)
    {
        try
        {
            if (rs != null)
            {
                rs.close();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        try
        {
            if (stmt != null)
            {
                stmt.close();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        try
        {
            if (con != null)
            {
                con.close();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Returns the JDBCTemplate's connection from inside the action so the test can check, after
     * execute, that the outermost call closed it.
     */
    public void testConnectionClosed() throws SQLException
    {

        DatabaseAction<Connection> action = new DatabaseAction<Connection>()
        {
            public Connection execute(JDBCTemplate jdbc)
            {
                List<Object> results = jdbc.executeQuery("SELECT 1", new ObjMapper());
                Assert.assertEquals(1, results.size());
                return jdbc.getConnection();
            }
        };
        Connection conn = actionExecutor.execute(action);
        assertTrue(conn.isClosed());
        assertEquals(0, log.numErrors());
    }

    public void testExecute()
    {
        DatabaseAction<Long> action = new DatabaseAction<Long>()
        {
            public Long execute(JDBCTemplate jdbc)
            {
                List<Long> results = jdbc.executeQuery("SELECT 1", new LongMapper());
                Assert.assertEquals(1, results.size());
                return results.get(0);
            }
        };
        assertEquals(new Long(1), actionExecutor.execute(action));
        assertEquals(0, log.numErrors());
    }

    /**
     * Worked trace: select1 runs through a nested execute and must receive the same template,
     * giving a = 1; select2 is called directly on the template, giving b = 2; select2 through a
     * nested execute gives c = 2; the outer call then returns 1 + 2 + 2 = 5.
     */
    public void testNestedExecute()
    {
        DatabaseAction<Long> action = new DatabaseAction<Long>()
        {
            public Long execute(final JDBCTemplate jdbc)
            {
                DatabaseAction<Integer> select1 = new DatabaseAction<Integer>()
                {
                    public Integer execute(JDBCTemplate jdbc1)
                    {
                        Assert.assertSame(jdbc, jdbc1);
                        return new Integer(jdbc.getIntWithQuery("SELECT 1", null));
                    }
                };
                DatabaseAction<Number> select2 = new DatabaseAction<Number>()
                {
                    public Number execute(JDBCTemplate jdbc2)
                    {
                        return new Integer(jdbc2.getIntWithQuery("SELECT 2", null));
                    }
                };
                Number a = actionExecutor.execute(select1);
                Number b = select2.execute(jdbc);
                Number c = actionExecutor.execute(select2);
                return new Long(a.longValue() + b.longValue() + c.longValue());
            }
        };
        assertEquals(new Long(5), actionExecutor.execute(action));
        assertEquals(0, log.numErrors());
    }

    /**
     * Checks that onCommit callbacks run once per successful commit, in spite of one throwing, and
     * never after a failed action.
     */
    public void testOnCommit()
    {
        // Counts its runs and throws after counting when explode is set, so a count of 1 still
        // proves that the callback was called.
        class RunMe implements Runnable
        {
            public int timesRun = 0;
            public boolean explode = false;

            public void run()
            {
                timesRun++;
                if (explode)
                {
                    throw new RuntimeException("Boom");
                }
            }
        }
        final RunMe runMe1 = new RunMe();
        final RunMe runMe2 = new RunMe();
        runMe2.explode = true;
        final RunMe runMe3 = new RunMe();
        DatabaseAction<Long> successAction = new DatabaseAction<Long>()
        {
            public Long execute(JDBCTemplate jdbc)
            {
                jdbc.onCommit(runMe1);
                jdbc.onCommit(runMe2);
                jdbc.onCommit(runMe3);
                return jdbc.executeQuery("SELECT 1", new LongMapper()).get(0);
            }
        };
        DatabaseAction<Object> failAction = new DatabaseAction<Object>()
        {
            public Object execute(JDBCTemplate jdbc)
            {
                jdbc.onCommit(runMe1);
                jdbc.onCommit(runMe2);
                jdbc.onCommit(runMe3);
                throw new RuntimeException("expected");
            }
        };
        assertEquals(0, runMe1.timesRun);
        assertEquals(0, runMe2.timesRun);
        assertEquals(0, runMe3.timesRun);
        assertEquals(0, log.numErrors());

        actionExecutor.execute(successAction);
        // runMe3 still runs after runMe2 throws, so the test expects the template to log a failing
        // callback and carry on with the rest.
        assertEquals(1, log.numErrors());  // runMe2 threw an exception
        assertEquals(1, runMe1.timesRun);
        assertEquals(1, runMe2.timesRun);
        assertEquals(1, runMe3.timesRun);

        Exception expected = null;
        try
        {
            actionExecutor.execute(failAction);
        }
        catch (Exception e)
        {
            expected = e;
        }
        assertNotNull(expected);
        assertEquals(2, log.numErrors()); // threw the "expected" exception, then rethrew it
        // Counts unchanged: the failed action registered callbacks, but with no commit none of
        // them ran.
        assertEquals(1, runMe1.timesRun);
        assertEquals(1, runMe2.timesRun);
        assertEquals(1, runMe3.timesRun);

        // The second success adds one more logged error from runMe2 and one more run of each
        // callback, which shows that callbacks from the failed action were not kept and run here.
        actionExecutor.execute(successAction);
        assertEquals(3, log.numErrors());
        assertEquals(2, runMe1.timesRun);
        assertEquals(2, runMe2.timesRun);
        assertEquals(2, runMe3.timesRun);
    }

    public void testDumpSqlOnRollback()
    {
        DatabaseAction<Long> action1 = new DatabaseAction<Long>()
        {
            public Long execute(JDBCTemplate jdbc)
            {
                return jdbc.executeQuery("SELECT 1", new LongMapper()).get(0);
            }
        };
        actionExecutor.execute(action1);
        // A committed transaction writes nothing to the log.
        assertEquals("", log.toString());

        DatabaseAction<Long> action2 = new DatabaseAction<Long>()
        {
            public Long execute(JDBCTemplate jdbc)
            {
                jdbc.executeQuery("SELECT 2", new LongMapper());
                jdbc.executeQuery("SELECT 3", new LongMapper());
                throw new RuntimeException("BANG");
            }
        };
        Exception expected = null;
        try
        {
            actionExecutor.execute(action2);
        }
        catch (Exception e)
        {
            expected = e;
        }
        assertNotNull(expected);

        String logStr = log.toString();
        assertTrue(logStr, log.toString().indexOf("SELECT 2") >= 0);
        assertTrue(logStr, log.toString().indexOf("SELECT 3") >= 0);
        // The failed transaction's statements must appear in the log, but the SQL of the earlier
        // committed transaction must not.
        assertTrue(logStr, log.toString().indexOf("SELECT 1") < 0);
    }

    /**
     * Runs one SQL statement in its own transaction through a VoidDatabaseAction, for the table
     * setup and teardown below.
     */
    private void execute(final String sql)
    {
        VoidDatabaseAction action = new VoidDatabaseAction()
        {
            public void exec(JDBCTemplate jdbc)
            {
                jdbc.execute(sql);
            }
        };
        actionExecutor.execute(action);
    }

    public void testPreparedStatementBatch()
    {
        final String dropTable = "DROP TABLE IF EXISTS `foobatch`";
        final String createTable =
                "CREATE TABLE `foobatch` (`foo_id` int(11) NOT NULL auto_increment," +
                "`foo_name` varchar(32) NOT NULL,`foo_time` bigint(20) NOT NULL," +
                "`foo_msg` text,PRIMARY KEY  (`foo_id`))";
        // Dropping first lets the create succeed even if an earlier run left the table behind; the
        // finally block drops it again whether or not the checks pass.
        execute(dropTable);
        execute(createTable);
        try
        {
            String sql = "INSERT INTO `foobatch` " +
                    "(`foo_name`, `foo_time`, `foo_msg`) VALUES (?,?,?)";
            checkEmpty(sql);
            check1000(sql);
        }
        finally
        {
            execute(dropTable);
        }
    }

    private void checkEmpty(final String sql)
    {

        // A batch with zero rows must give a zero-length update-count array, not an error.
        final Object[][] emptyBatchParams = new Object[0][3];
        DatabaseAction<int[]> batchAction = new DatabaseAction<int[]>()
        {
            public int[] execute(JDBCTemplate jdbc)
            {
                return jdbc.executeBatch(sql, emptyBatchParams);
            }
        };
        int[] updateCounts = actionExecutor.execute(batchAction);
        assertEquals(0, updateCounts.length);
    }

    private void check1000(final String sql)
    {

        final Object[][] batchParams = new Object[1000][3];
        for (int i = 0; i < 1000; i++)
        {
            // Names cycle through four values; for example, i = 5 gives name foo1 and message "1
            // Message: 5".
            batchParams[i][0] = "foo" + (i % 4);
            batchParams[i][1] = new Long(System.currentTimeMillis());
            batchParams[i][2] = (i % 4) + " Message: " + i;
        }
        DatabaseAction<int[]> batchAction = new DatabaseAction<int[]>()
        {
            public int[] execute(JDBCTemplate jdbc)
            {
                return jdbc.executeBatch(sql, batchParams);
            }
        };
        int[] updateCounts = actionExecutor.execute(batchAction);
        assertEquals(1000, updateCounts.length);
        for (int i = 0; i < updateCounts.length; i++)
        {
            // Each row is a single INSERT, so every entry in the batch's count array must be
            // exactly 1.
            assertEquals("Update count must be '1', was '" + updateCounts[i] + "'", 1, updateCounts[i]);
        }
    }

    public void testActionAfterClose()
    {
        DatabaseAction<Long> action = new DatabaseAction<Long>()
        {
            public Long execute(JDBCTemplate jdbc)
            {
                List<Long> results = jdbc.executeQuery("SELECT 1", new LongMapper());
                Assert.assertEquals(1, results.size());
                return results.get(0);
            }
        };
        assertEquals(new Long(1), actionExecutor.execute(action));
        // Closing sets the executor's data source to null, so the next execute must throw
        // IllegalStateException before it asks for a connection.
        actionExecutor.close();
        IllegalStateException expected = null;
        try
        {
            assertEquals(new Long(1), actionExecutor.execute(action));
        }
        catch (IllegalStateException e)
        {
            expected = e;
        }
        assertNotNull(expected);
    }

}
