/*
 * Stands in for a JDBC PreparedStatement in tests: every method declared here, from the execute
 * calls and metadata lookups to each parameter setter, throws the result of asSQL() on a new
 * NotImplementedException, so no SQL runs and no parameter is stored. Methods of the plain
 * Statement interface are inherited from ThrowingStatement rather than declared here. Each setter
 * hands the parameter index first and the value after it to the exception constructor. Most box
 * primitives with new Integer and similar wrappers, while the long-length stream overloads and
 * setNString pass them unboxed. The class keeps no state, so calls may come in any order, and a
 * subclass can override just the methods a test expects.
 */
package com.mysql.util.jdbctemplate;

import com.mysql.merlin.exception.NotImplementedException;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.NClob;
import java.sql.ParameterMetaData;
import java.sql.PreparedStatement;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLXML;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;

public class ThrowingPreparedStatement extends ThrowingStatement implements PreparedStatement
{
    /* (non-Javadoc)
     * @see java.sql.PreparedStatement#addBatch()
     */
    @Override
    public void addBatch() throws SQLException
    {
        // No parameter set is queued, so batching code fails on its first addBatch.
        throw new NotImplementedException().asSQL();
    }

    /* (non-Javadoc)
     * @see java.sql.PreparedStatement#clearParameters()
     */
    @Override
    public void clearParameters() throws SQLException
    {
        // The setters store nothing, so there is nothing to clear; the call still throws.
        throw new NotImplementedException().asSQL();
    }

    /* (non-Javadoc)
     * @see java.sql.PreparedStatement#execute()
     */
    @Override
    public boolean execute() throws SQLException
    {
        // None of the execute methods runs SQL; code under test that reaches one without a
        // subclass override fails there.
        throw new NotImplementedException().asSQL();
    }

    /* (non-Javadoc)
     * @see java.sql.PreparedStatement#executeQuery()
     */
    @Override
    public ResultSet executeQuery() throws SQLException
    {
        // No ResultSet, empty or not, is returned; a subclass can override this to return rows,
        // for example a TestResultSet built from an Object[][] table.
        throw new NotImplementedException().asSQL();
    }

    /* (non-Javadoc)
     * @see java.sql.PreparedStatement#executeUpdate()
     */
    @Override
    public int executeUpdate() throws SQLException
    {
        // No update count is produced, not even zero.
        throw new NotImplementedException().asSQL();
    }

    /* (non-Javadoc)
     * @see java.sql.PreparedStatement#getMetaData()
     */
    @Override
    public ResultSetMetaData getMetaData() throws SQLException
    {
        // Throws whether or not an execute was attempted first.
        throw new NotImplementedException().asSQL();
    }

    /* (non-Javadoc)
     * @see java.sql.PreparedStatement#getParameterMetaData()
     */
    @Override
    public ParameterMetaData getParameterMetaData() throws SQLException
    {
        // No parameter metadata is returned; ThrowingParameterMetaData in this package is a
        // separate double that throws in the same way.
        throw new NotImplementedException().asSQL();
    }

    /* (non-Javadoc)
     * @see java.sql.PreparedStatement#setArray(int, java.sql.Array)
     */
    @Override
    public void setArray(int parameterIndex, Array x) throws SQLException
    {
        // The index is boxed with new Integer and passed first, then the value, the same order
        // each setter here uses.
        throw new NotImplementedException(
                new Integer(parameterIndex),
                x).asSQL();
    }

    /* (non-Javadoc)
     * @see java.sql.PreparedStatement#setAsciiStream(int, java.io.InputStream, int)
     */
    @Override
    public void setAsciiStream(int parameterIndex, InputStream x, int length)
            throws SQLException
    {
        // The stream is neither read nor closed here, so it stays with the caller; length is boxed
        // and passed last.
        throw new NotImplementedException(
                new Integer(parameterIndex),
                x,
                new Integer(length)).asSQL();
    }

    /* (non-Javadoc)
     * @see java.sql.PreparedStatement#setBigDecimal(int, java.math.BigDecimal)
     */
    @Override
    public void setBigDecimal(int parameterIndex, BigDecimal x) throws SQLException
    {
        // A null value is not checked and reaches the constructor as null.
        throw new NotImplementedException(
                new Integer(parameterIndex),
                x).asSQL();
    }

    /* (non-Javadoc)
     * @see java.sql.PreparedStatement#setBinaryStream(int, java.io.InputStream, int)
     */
    @Override
    public void setBinaryStream(int parameterIndex, InputStream x, int length)
            throws SQLException
    {
        throw new NotImplementedException(
                new Integer(parameterIndex),
                x,
                new Integer(length)).asSQL();

    }

    /* (non-Javadoc)
     * @see java.sql.PreparedStatement#setBlob(int, java.sql.Blob)
     */
    @Override
    public void setBlob(int parameterIndex, Blob x) throws SQLException
    {
        throw new NotImplementedException(
                new Integer(parameterIndex),
                x).asSQL();
    }

    /* (non-Javadoc)
     * @see java.sql.PreparedStatement#setBoolean(int, boolean)
     */
    @Override
    public void setBoolean(int parameterIndex, boolean x) throws SQLException
    {
        // The boolean is boxed with new Boolean.
        throw new NotImplementedException(
                new Integer(parameterIndex),
                new Boolean(x)).asSQL();
    }

    /* (non-Javadoc)
     * @see java.sql.PreparedStatement#setByte(int, byte)
     */
    @Override
    public void setByte(int parameterIndex, byte x) throws SQLException
    {
        // new Byte wraps the byte so it is passed as an object.
        throw new NotImplementedException(
                new Integer(parameterIndex),
                new Byte(x)).asSQL();
    }

    /* (non-Javadoc)
     * @see java.sql.PreparedStatement#setBytes(int, byte[])
     */
    @Override
    public void setBytes(int parameterIndex, byte[] x) throws SQLException
    {
        // The byte array reference is handed over after the boxed index.
        throw new NotImplementedException(
                new Integer(parameterIndex),
                x).asSQL();
    }

    /* (non-Javadoc)
     * @see java.sql.PreparedStatement#setCharacterStream(int, java.io.Reader, int)
     */
    @Override
    public void setCharacterStream(int parameterIndex, Reader reader, int length)
            throws SQLException
    {
        // The reader is not consumed; length follows it as a boxed Integer.
        throw new NotImplementedException(
                new Integer(parameterIndex),
                reader,
                new Integer(length)).asSQL();
    }

    /* (non-Javadoc)
     * @see java.sql.PreparedStatement#setClob(int, java.sql.Clob)
     */
    @Override
    public void setClob(int parameterIndex, Clob x) throws SQLException
    {
        throw new NotImplementedException(
                new Integer(parameterIndex),
                x).asSQL();
    }

    /* (non-Javadoc)
     * @see java.sql.PreparedStatement#setDate(int, java.sql.Date)
     */
    @Override
    public void setDate(int parameterIndex, Date x) throws SQLException
    {
        throw new NotImplementedException(
                new Integer(parameterIndex),
                x).asSQL();
    }

    /* (non-Javadoc)
     * @see java.sql.PreparedStatement#setDate(int, java.sql.Date, java.util.Calendar)
     */
    @Override
    public void setDate(int parameterIndex, Date x, Calendar cal) throws SQLException
    {
        // The calendar is passed third, after the date; no time-zone adjustment happens here.
        throw new NotImplementedException(
                new Integer(parameterIndex),
                x,
                cal).asSQL();

    }

    /* (non-Javadoc)
     * @see java.sql.PreparedStatement#setDouble(int, double)
     */
    @Override
    public void setDouble(int parameterIndex, double x) throws SQLException
    {
        // new Double boxes the value, NaN and infinities included.
        throw new NotImplementedException(
                new Integer(parameterIndex),
                new Double(x)).asSQL();

    }

    /* (non-Javadoc)
     * @see java.sql.PreparedStatement#setFloat(int, float)
     */
    @Override
    public void setFloat(int parameterIndex, float x) throws SQLException
    {
        // The float is boxed with new Float in the same way.
        throw new NotImplementedException(
                new Integer(parameterIndex),
                new Float(x)).asSQL();
    }

    /* (non-Javadoc)
     * @see java.sql.PreparedStatement#setInt(int, int)
     */
    @Override
    public void setInt(int parameterIndex, int x) throws SQLException
    {
        // The index and the value are both ints, so both become Integer; the index comes first.
        throw new NotImplementedException(
                new Integer(parameterIndex),
                new Integer(x)).asSQL();
    }

    /* (non-Javadoc)
     * @see java.sql.PreparedStatement#setLong(int, long)
     */
    @Override
    public void setLong(int parameterIndex, long x) throws SQLException
    {
        // The value is boxed with new Long, unlike the long-length stream overloads below, which
        // pass their length unboxed.
        throw new NotImplementedException(
                new Integer(parameterIndex),
                new Long(x)).asSQL();

    }

    /* (non-Javadoc)
     * @see java.sql.PreparedStatement#setNull(int, int)
     */
    @Override
    public void setNull(int parameterIndex, int sqlType) throws SQLException
    {
        // Index first, then SQL type, both boxed; only the type code is passed, with no value.
        throw new NotImplementedException(
                new Integer(parameterIndex),
                new Integer(sqlType)).asSQL();
    }

    /* (non-Javadoc)
     * @see java.sql.PreparedStatement#setNull(int, int, java.lang.String)
     */
    @Override
    public void setNull(int parameterIndex, int sqlType, String typeName) throws SQLException
    {
        // typeName is passed last, after the two boxed ints.
        throw new NotImplementedException(
                new Integer(parameterIndex),
                new Integer(sqlType),
                typeName).asSQL();
    }

    /* (non-Javadoc)
     * @see java.sql.PreparedStatement#setObject(int, java.lang.Object)
     */
    @Override
    public void setObject(int parameterIndex, Object x) throws SQLException
    {
        // The value goes over as the object it is, with no type mapping.
        throw new NotImplementedException(
                new Integer(parameterIndex),
                x).asSQL();
    }

    /* (non-Javadoc)
     * @see java.sql.PreparedStatement#setObject(int, java.lang.Object, int)
     */
    @Override
    public void setObject(int parameterIndex, Object x, int targetSqlType) throws SQLException
    {
        // The target SQL type is boxed and follows the value.
        throw new NotImplementedException(
                new Integer(parameterIndex),
                x,
                new Integer(targetSqlType)).asSQL();
    }

    /* (non-Javadoc)
     * @see java.sql.PreparedStatement#setObject(int, java.lang.Object, int, int)
     */
    @Override
    public void setObject(int parameterIndex, Object x, int targetSqlType, int scaleOrLength)
            throws SQLException
    {
        // scaleOrLength is boxed and passed fourth, after the target type.
        throw new NotImplementedException(
                new Integer(parameterIndex),
                x,
                new Integer(targetSqlType),
                new Integer(scaleOrLength)).asSQL();
    }

    /* (non-Javadoc)
     * @see java.sql.PreparedStatement#setRef(int, java.sql.Ref)
     */
    @Override
    public void setRef(int parameterIndex, Ref x) throws SQLException
    {
        throw new NotImplementedException(
                new Integer(parameterIndex),
                x).asSQL();
    }

    /* (non-Javadoc)
     * @see java.sql.PreparedStatement#setShort(int, short)
     */
    @Override
    public void setShort(int parameterIndex, short x) throws SQLException
    {
        // new Short boxes the value.
        throw new NotImplementedException(
                new Integer(parameterIndex),
                new Short(x)).asSQL();
    }

    /* (non-Javadoc)
     * @see java.sql.PreparedStatement#setString(int, java.lang.String)
     */
    @Override
    public void setString(int parameterIndex, String x) throws SQLException
    {
        // The string, null included, follows the boxed index.
        throw new NotImplementedException(
                new Integer(parameterIndex),
                x).asSQL();
    }

    /* (non-Javadoc)
     * @see java.sql.PreparedStatement#setTime(int, java.sql.Time)
     */
    @Override
    public void setTime(int parameterIndex, Time x) throws SQLException
    {
        throw new NotImplementedException(
                new Integer(parameterIndex),
                x).asSQL();
    }

    /* (non-Javadoc)
     * @see java.sql.PreparedStatement#setTime(int, java.sql.Time, java.util.Calendar)
     */
    @Override
    public void setTime(int parameterIndex, Time x, Calendar cal) throws SQLException
    {
        throw new NotImplementedException(
                new Integer(parameterIndex),
                x,
                cal).asSQL();
    }

    /* (non-Javadoc)
     * @see java.sql.PreparedStatement#setTimestamp(int, java.sql.Timestamp)
     */
    @Override
    public void setTimestamp(int parameterIndex, Timestamp x) throws SQLException
    {
        throw new NotImplementedException(
                new Integer(parameterIndex),
                x).asSQL();
    }

    /* (non-Javadoc)
     * @see java.sql.PreparedStatement#setTimestamp(int, java.sql.Timestamp, java.util.Calendar)
     */
    @Override
    public void setTimestamp(int parameterIndex, Timestamp x, Calendar cal) throws SQLException
    {
        // The calendar follows the timestamp, as in the other Calendar overloads.
        throw new NotImplementedException(
                new Integer(parameterIndex),
                x,
                cal).asSQL();
    }

    /* (non-Javadoc)
     * @see java.sql.PreparedStatement#setURL(int, java.net.URL)
     */
    @Override
    public void setURL(int parameterIndex, URL x) throws SQLException
    {
        // The URL object is passed unchanged and is not opened here.
        throw new NotImplementedException(
                new Integer(parameterIndex),
                x).asSQL();
    }

    /* (non-Javadoc)
     * @see java.sql.PreparedStatement#setUnicodeStream(int, java.io.InputStream, int)
     */
    @SuppressWarnings("deprecation")
    @Override
    public void setUnicodeStream(int parameterIndex, InputStream x, int length)
            throws SQLException
    {
        // The SuppressWarnings annotation above silences the warning for overriding this
        // deprecated interface method; the body throws like the other stream setters.
        throw new NotImplementedException(
                new Integer(parameterIndex),
                x,
                new Integer(length)).asSQL();

    }

    /* (non-Javadoc)
     * @see java.sql.PreparedStatement#setAsciiStream(int, java.io.InputStream, long)
     */
    @Override
    public void setAsciiStream(int parameterIndex, InputStream x, long length) throws SQLException
    {
        // This long-length overload passes the index and the length without new Integer or new
        // Long, leaving any conversion to the compiler.
        throw new NotImplementedException(
                parameterIndex,
                x,
                length).asSQL();

    }

    /* (non-Javadoc)
     * @see java.sql.PreparedStatement#setBinaryStream(int, java.io.InputStream, long)
     */
    @Override
    public void setBinaryStream(int parameterIndex, InputStream x, long length) throws SQLException
    {
        // The stream is left unread, and the long length goes over unboxed.
        throw new NotImplementedException(
                parameterIndex,
                x,
                length).asSQL();

    }

    /* (non-Javadoc)
     * @see java.sql.PreparedStatement#setBlob(int, java.io.InputStream, long)
     */
    @Override
    public void setBlob(int parameterIndex, InputStream inputStream, long length)
            throws SQLException
    {
        // The input stream for the blob is not read, so its position is unchanged when the
        // exception reaches the caller.
        throw new NotImplementedException(
                parameterIndex,
                inputStream,
                length).asSQL();

    }

    /* (non-Javadoc)
     * @see java.sql.PreparedStatement#setCharacterStream(int, java.io.Reader, long)
     */
    @Override
    public void setCharacterStream(int parameterIndex, Reader reader, long length)
            throws SQLException
    {
        throw new NotImplementedException(
                parameterIndex,
                reader,
                length).asSQL();

    }

    /* (non-Javadoc)
     * @see java.sql.PreparedStatement#setClob(int, java.io.Reader, long)
     */
    @Override
    public void setClob(int parameterIndex, Reader reader, long length) throws SQLException
    {
        // The reader is passed unread, with the index and the long length unboxed.
        throw new NotImplementedException(
                parameterIndex,
                reader,
                length).asSQL();

    }

    /* (non-Javadoc)
     * @see java.sql.PreparedStatement#setNCharacterStream(int, java.io.Reader, long)
     */
    @Override
    public void setNCharacterStream(int parameterIndex, Reader value, long length)
            throws SQLException
    {
        throw new NotImplementedException(
                parameterIndex,
                value,
                length).asSQL();

    }

    /* (non-Javadoc)
     * @see java.sql.PreparedStatement#setNClob(int, java.io.Reader, long)
     */
    @Override
    public void setNClob(int parameterIndex, Reader reader, long length) throws SQLException
    {
        throw new NotImplementedException(
                parameterIndex,
                reader,
                length).asSQL();

    }

    /* (non-Javadoc)
     * @see java.sql.PreparedStatement#setNString(int, java.lang.String)
     */
    @Override
    public void setNString(int parameterIndex, String value) throws SQLException
    {
        // The index is passed unboxed here, as in the long-length overloads, and the String value
        // follows it.
        throw new NotImplementedException(
                parameterIndex,
                value).asSQL();
    }

    /**
     * The no-length stream and reader overloads from here down box the index with new Integer
     * again and pass the value second.
     */
    @Override
    public void setAsciiStream(int parameterIndex, InputStream x) throws SQLException
    {
        throw new NotImplementedException(new Integer(parameterIndex), x).asSQL();
    }

    @Override
    public void setBinaryStream(int parameterIndex, InputStream x) throws SQLException
    {
        throw new NotImplementedException(new Integer(parameterIndex), x).asSQL();
    }

    @Override
    public void setBlob(int parameterIndex, InputStream x) throws SQLException
    {
        throw new NotImplementedException(new Integer(parameterIndex), x).asSQL();
    }

    @Override
    public void setCharacterStream(int parameterIndex, Reader x) throws SQLException
    {
        // Without a length, nothing bounds how much of the reader would be taken, but here none of
        // it is read.
        throw new NotImplementedException(new Integer(parameterIndex), x).asSQL();
    }

    @Override
    public void setClob(int parameterIndex, Reader x) throws SQLException
    {
        throw new NotImplementedException(new Integer(parameterIndex), x).asSQL();
    }

    @Override
    public void setNCharacterStream(int parameterIndex, Reader x) throws SQLException
    {
        throw new NotImplementedException(new Integer(parameterIndex), x).asSQL();
    }

    @Override
    public void setNClob(int parameterIndex, Reader x) throws SQLException
    {
        throw new NotImplementedException(new Integer(parameterIndex), x).asSQL();
    }

    /**
     * This overload takes an NClob where the one above takes a Reader; both hand the boxed index
     * and the value to the exception.
     */
    @Override
    public void setNClob(int parameterIndex, NClob x) throws SQLException
    {
        throw new NotImplementedException(new Integer(parameterIndex), x).asSQL();
    }

    @Override
    public void setRowId(int parameterIndex, RowId x) throws SQLException
    {
        // The RowId is passed as given after the boxed index.
        throw new NotImplementedException(new Integer(parameterIndex), x).asSQL();
    }

    @Override
    public void setSQLXML(int parameterIndex, SQLXML x) throws SQLException
    {
        // As with each setter here, the SQLXML value is neither read nor freed.
        throw new NotImplementedException(new Integer(parameterIndex), x).asSQL();
    }
}
