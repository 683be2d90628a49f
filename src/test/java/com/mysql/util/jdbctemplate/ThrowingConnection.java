/*
 * Stands in for a JDBC Connection in tests: every method, including close, isClosed and the
 * wrapper checks, throws, so no statement, savepoint, metadata or value is ever produced. Most
 * methods throw the result of asSQL() on a new NotImplementedException; the two setClientInfo
 * overloads throw the NotImplementedException itself. Each method hands its own arguments to the
 * exception constructor in parameter order, boxing most primitives with new Integer or new
 * Boolean. The class keeps no state and needs no call order. Being public and non-final, it lets a
 * subclass override only the calls a test expects, so that any other call still fails.
 */
package com.mysql.util.jdbctemplate;

import com.mysql.merlin.exception.NotImplementedException;

import java.sql.Array;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.NClob;
import java.sql.PreparedStatement;
import java.sql.SQLClientInfoException;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Savepoint;
import java.sql.Statement;
import java.sql.Struct;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Executor;

public class ThrowingConnection implements Connection
{
    /* (non-Javadoc)
     * @see java.sql.Connection#clearWarnings()
     */
    @Override
    public void clearWarnings() throws SQLException
    {
        // The method has no arguments, so the exception is built with the no-argument constructor;
        // a caller that clears warnings before reusing the connection fails here.
        throw new NotImplementedException().asSQL();
    }

    /* (non-Javadoc)
     * @see java.sql.Connection#close()
     */
    @Override
    public void close() throws SQLException
    {
        // Close throws too, so a try-with-resources block around this connection ends with this
        // exception, or attaches it as suppressed when the body has already thrown one.
        throw new NotImplementedException().asSQL();
    }

    /* (non-Javadoc)
     * @see java.sql.Connection#commit()
     */
    @Override
    public void commit() throws SQLException
    {
        // Code under test that commits a transaction fails at this point unless a subclass
        // overrides the method.
        throw new NotImplementedException().asSQL();
    }

    /* (non-Javadoc)
     * @see java.sql.Connection#createStatement()
     */
    @Override
    public Statement createStatement() throws SQLException
    {
        // No statement is created; the caller gets the exception before any SQL text is supplied.
        throw new NotImplementedException().asSQL();
    }

    /* (non-Javadoc)
     * @see java.sql.Connection#createStatement(int, int)
     */
    @Override
    public Statement createStatement(int resultSetType, int resultSetConcurrency) throws SQLException
    {
        // Both ints are boxed with new Integer so they reach the exception constructor as objects,
        // in parameter order: type first, then concurrency.
        throw new NotImplementedException(
                new Integer(resultSetType),
                new Integer(resultSetConcurrency)).asSQL();
    }

    /* (non-Javadoc)
     * @see java.sql.Connection#createStatement(int, int, int)
     */
    @Override
    public Statement createStatement(
            int resultSetType,
            int resultSetConcurrency,
            int resultSetHoldability) throws SQLException
    {
        // Same as the two-argument form, with holdability boxed and passed third.
        throw new NotImplementedException(
                new Integer(resultSetType),
                new Integer(resultSetConcurrency),
                new Integer(resultSetHoldability)).asSQL();
    }

    /* (non-Javadoc)
     * @see java.sql.Connection#getAutoCommit()
     */
    @Override
    public boolean getAutoCommit() throws SQLException
    {
        // This getter throws rather than reporting a default, so code that checks the auto-commit
        // mode before deciding whether to commit fails here.
        throw new NotImplementedException().asSQL();
    }

    /* (non-Javadoc)
     * @see java.sql.Connection#getCatalog()
     */
    @Override
    public String getCatalog() throws SQLException
    {
        // No catalog name is returned, not even null; the call ends in the exception.
        throw new NotImplementedException().asSQL();
    }

    /* (non-Javadoc)
     * @see java.sql.Connection#getHoldability()
     */
    @Override
    public int getHoldability() throws SQLException
    {
        throw new NotImplementedException().asSQL();
    }

    /* (non-Javadoc)
     * @see java.sql.Connection#getMetaData()
     */
    @Override
    public DatabaseMetaData getMetaData() throws SQLException
    {
        // No DatabaseMetaData object is handed out, so any lookup through one fails at this call.
        throw new NotImplementedException().asSQL();
    }

    /* (non-Javadoc)
     * @see java.sql.Connection#getTransactionIsolation()
     */
    @Override
    public int getTransactionIsolation() throws SQLException
    {
        throw new NotImplementedException().asSQL();
    }

    /* (non-Javadoc)
     * @see java.sql.Connection#getTypeMap()
     */
    @Override
    public Map getTypeMap() throws SQLException
    {
        throw new NotImplementedException().asSQL();
    }

    /* (non-Javadoc)
     * @see java.sql.Connection#getWarnings()
     */
    @Override
    public SQLWarning getWarnings() throws SQLException
    {
        // Throws instead of returning null, so a caller that polls for warnings after each
        // statement fails on its first poll.
        throw new NotImplementedException().asSQL();
    }

    /* (non-Javadoc)
     * @see java.sql.Connection#isClosed()
     */
    @Override
    public boolean isClosed() throws SQLException
    {
        // Throws instead of answering true or false, so code that checks for a closed connection
        // before reusing it fails here.
        throw new NotImplementedException().asSQL();
    }

    /* (non-Javadoc)
     * @see java.sql.Connection#isReadOnly()
     */
    @Override
    public boolean isReadOnly() throws SQLException
    {
        throw new NotImplementedException().asSQL();
    }

    /* (non-Javadoc)
     * @see java.sql.Connection#nativeSQL(java.lang.String)
     */
    @Override
    public String nativeSQL(String sql) throws SQLException
    {
        // The SQL text is handed to the exception unchanged; nothing is translated.
        throw new NotImplementedException(sql).asSQL();
    }

    /* (non-Javadoc)
     * @see java.sql.Connection#prepareCall(java.lang.String)
     */
    @Override
    public CallableStatement prepareCall(String sql) throws SQLException
    {
        // The call text goes to the exception constructor, and no CallableStatement is built.
        throw new NotImplementedException(sql).asSQL();
    }

    /* (non-Javadoc)
     * @see java.sql.Connection#prepareCall(java.lang.String, int, int)
     */
    @Override
    public CallableStatement prepareCall(String sql, int resultSetType, int resultSetConcurrency)
            throws SQLException
    {
        // The SQL string comes first, then the two boxed ints, matching the parameter order.
        throw new NotImplementedException(
                sql,
                new Integer(resultSetType),
                new Integer(resultSetConcurrency)).asSQL();
    }

    /* (non-Javadoc)
     * @see java.sql.Connection#prepareCall(java.lang.String, int, int, int)
     */
    @Override
    public CallableStatement prepareCall(
            String sql,
            int resultSetType,
            int resultSetConcurrency,
            int resultSetHoldability) throws SQLException
    {
        throw new NotImplementedException(
                sql,
                new Integer(resultSetType),
                new Integer(resultSetConcurrency),
                new Integer(resultSetHoldability)).asSQL();
    }

    /* (non-Javadoc)
     * @see java.sql.Connection#prepareStatement(java.lang.String)
     */
    @Override
    public PreparedStatement prepareStatement(String sql) throws SQLException
    {
        // With no override in a subclass, each attempt to prepare SQL through this overload fails
        // here, with the SQL text handed to the exception.
        throw new NotImplementedException(sql).asSQL();
    }

    /* (non-Javadoc)
     * @see java.sql.Connection#prepareStatement(java.lang.String, int)
     */
    @Override
    public PreparedStatement prepareStatement(String sql, int autoGeneratedKeys) throws SQLException
    {
        throw new NotImplementedException(sql,
                new Integer(autoGeneratedKeys)).asSQL();
    }

    /* (non-Javadoc)
     * @see java.sql.Connection#prepareStatement(java.lang.String, int[])
     */
    @Override
    public PreparedStatement prepareStatement(String sql, int[] columnIndexes) throws SQLException
    {
        // The column-index array follows the SQL text as the second argument.
        throw new NotImplementedException(sql, columnIndexes).asSQL();
    }

    /* (non-Javadoc)
     * @see java.sql.Connection#prepareStatement(java.lang.String, java.lang.String[])
     */
    @Override
    public PreparedStatement prepareStatement(String sql, String[] columnNames) throws SQLException
    {
        throw new NotImplementedException(sql, columnNames).asSQL();
    }

    /* (non-Javadoc)
     * @see java.sql.Connection#prepareStatement(java.lang.String, int, int)
     */
    @Override
    public PreparedStatement prepareStatement(
            String sql,
            int resultSetType,
            int resultSetConcurrency) throws SQLException
    {
        throw new NotImplementedException(
                sql,
                new Integer(resultSetType),
                new Integer(resultSetConcurrency)).asSQL();
    }

    /* (non-Javadoc)
     * @see java.sql.Connection#prepareStatement(java.lang.String, int, int, int)
     */
    @Override
    public PreparedStatement prepareStatement(
            String sql,
            int resultSetType,
            int resultSetConcurrency,
            int resultSetHoldability) throws SQLException
    {
        throw new NotImplementedException(
                sql,
                new Integer(resultSetType),
                new Integer(resultSetConcurrency),
                new Integer(resultSetHoldability)).asSQL();
    }

    /* (non-Javadoc)
     * @see java.sql.Connection#releaseSavepoint(java.sql.Savepoint)
     */
    @Override
    public void releaseSavepoint(Savepoint savepoint) throws SQLException
    {
        // The savepoint object is passed as given, null included.
        throw new NotImplementedException(savepoint).asSQL();
    }

    /* (non-Javadoc)
     * @see java.sql.Connection#rollback()
     */
    @Override
    public void rollback() throws SQLException
    {
        // Rollback throws too, so a catch block that rolls back will raise this exception in place
        // of the one being handled unless the caller guards the rollback.
        throw new NotImplementedException().asSQL();
    }

    /* (non-Javadoc)
     * @see java.sql.Connection#rollback(java.sql.Savepoint)
     */
    @Override
    public void rollback(Savepoint savepoint) throws SQLException
    {
        throw new NotImplementedException(savepoint).asSQL();
    }

    /* (non-Javadoc)
     * @see java.sql.Connection#setAutoCommit(boolean)
     */
    @Override
    public void setAutoCommit(boolean autoCommit) throws SQLException
    {
        // The flag is boxed with new Boolean so it can be handed over as an object.
        throw new NotImplementedException(
                new Boolean(autoCommit)).asSQL();
    }

    /* (non-Javadoc)
     * @see java.sql.Connection#setCatalog(java.lang.String)
     */
    @Override
    public void setCatalog(String catalog) throws SQLException
    {
        throw new NotImplementedException(catalog).asSQL();
    }

    /* (non-Javadoc)
     * @see java.sql.Connection#setHoldability(int)
     */
    @Override
    public void setHoldability(int holdability) throws SQLException
    {
        throw new NotImplementedException(
                new Integer(holdability)).asSQL();
    }

    /* (non-Javadoc)
     * @see java.sql.Connection#setReadOnly(boolean)
     */
    @Override
    public void setReadOnly(boolean readOnly) throws SQLException
    {
        throw new NotImplementedException(
                new Boolean(readOnly)).asSQL();
    }

    /* (non-Javadoc)
     * @see java.sql.Connection#setSavepoint()
     */
    @Override
    public Savepoint setSavepoint() throws SQLException
    {
        // No savepoint is ever created, so there is none to release or roll back to through this
        // class.
        throw new NotImplementedException().asSQL();
    }

    /* (non-Javadoc)
     * @see java.sql.Connection#setSavepoint(java.lang.String)
     */
    @Override
    public Savepoint setSavepoint(String name) throws SQLException
    {
        throw new NotImplementedException(name).asSQL();
    }

    /* (non-Javadoc)
     * @see java.sql.Connection#setTransactionIsolation(int)
     */
    @Override
    public void setTransactionIsolation(int level) throws SQLException
    {
        // The isolation level is boxed like the other int arguments.
        throw new NotImplementedException(new Integer(level)).asSQL();
    }

    /* (non-Javadoc)
     * @see java.sql.Connection#setTypeMap(java.util.Map)
     */
    @Override
    public void setTypeMap(Map<String, Class<?>> map) throws SQLException
    {
        throw new NotImplementedException(map).asSQL();
    }

    /* (non-Javadoc)
     * @see java.sql.Connection#createArrayOf(java.lang.String, java.lang.Object[])
     */
    @Override
    public Array createArrayOf(String typeName, Object[] elements) throws SQLException
    {
        throw new NotImplementedException(typeName, elements).asSQL();
    }

    /* (non-Javadoc)
     * @see java.sql.Connection#createBlob()
     */
    @Override
    public Blob createBlob() throws SQLException
    {
        // No large-object handle is produced; code that builds a Blob for an insert fails here
        // before any data is written.
        throw new NotImplementedException().asSQL();
    }


    /* (non-Javadoc)
     * @see java.sql.Connection#createClob()
     */
    @Override
    public Clob createClob() throws SQLException
    {
        throw new NotImplementedException().asSQL();
    }

    /* (non-Javadoc)
     * @see java.sql.Connection#createStruct(java.lang.String, java.lang.Object[])
     */
    @Override
    public Struct createStruct(
            String typeName,
            Object[] attributes) throws SQLException
    {
        throw new NotImplementedException(typeName, attributes).asSQL();
    }

    /* (non-Javadoc)
     * @see java.sql.Connection#getClientInfo()
     */
    @Override
    public Properties getClientInfo() throws SQLException
    {
        throw new NotImplementedException().asSQL();
    }

    /* (non-Javadoc)
     * @see java.sql.Connection#getClientInfo(java.lang.String)
     */
    @Override
    public String getClientInfo(String name) throws SQLException
    {
        throw new NotImplementedException(name).asSQL();
    }

    /* (non-Javadoc)
     * @see java.sql.Connection#isValid(int)
     */
    @Override
    public boolean isValid(int timeout) throws SQLException
    {
        // The timeout is passed as the primitive it is, without the new Integer wrapping used
        // elsewhere, leaving any conversion to the compiler.
        throw new NotImplementedException(timeout).asSQL();
    }

    /* (non-Javadoc)
     * @see java.sql.Wrapper#isWrapperFor(java.lang.Class)
     */
    @Override
    public boolean isWrapperFor(Class<?> iface) throws SQLException
    {
        // Throws instead of returning false, so code that probes the connection for a vendor
        // interface fails at the probe.
        throw new NotImplementedException(iface).asSQL();
    }

    /* (non-Javadoc)
     * @see java.sql.Wrapper#unwrap(java.lang.Class)
     */
    @Override
    public <T> T unwrap(Class<T> iface) throws SQLException
    {
        // No object of any requested class is returned.
        throw new NotImplementedException(iface).asSQL();
    }

    /**
     * The executor is handed to the exception and nothing is run on it.
     */
    @Override
    public void abort(Executor executor) throws SQLException
    {
        throw new NotImplementedException(executor).asSQL();
    }

    @Override
    public NClob createNClob() throws SQLException
    {
        throw new NotImplementedException().asSQL();
    }

    @Override
    public SQLXML createSQLXML() throws SQLException
    {
        throw new NotImplementedException().asSQL();
    }

    @Override
    public int getNetworkTimeout() throws SQLException
    {
        throw new NotImplementedException().asSQL();
    }

    @Override
    public String getSchema() throws SQLException
    {
        throw new NotImplementedException().asSQL();
    }

    /**
     * Unlike the other methods, these two throw the NotImplementedException directly, without
     * asSQL(); the method declares SQLClientInfoException, so the throw compiles only if
     * NotImplementedException is unchecked or a subtype of it.
     */
    @Override
    public void setClientInfo(String name, String value) throws SQLClientInfoException
    {
        throw new NotImplementedException(name, value);
    }

    /**
     * Same direct throw as the two-argument form; the Properties object is passed as given.
     */
    @Override
    public void setClientInfo(Properties properties) throws SQLClientInfoException
    {
        throw new NotImplementedException(properties);
    }

    /**
     * The executor and the primitive milliseconds are passed as they are; the executor is not
     * used.
     */
    @Override
    public void setNetworkTimeout(Executor executor, int milliseconds) throws SQLException
    {
        throw new NotImplementedException(executor, milliseconds).asSQL();
    }

    @Override
    public void setSchema(String schema) throws SQLException
    {
        throw new NotImplementedException(schema).asSQL();
    }
}
