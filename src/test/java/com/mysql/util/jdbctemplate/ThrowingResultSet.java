/*
 * Implements the whole java.sql.ResultSet interface so that no call can succeed: each method
 * builds a NotImplementedException from its own arguments and throws what asSQL() returns. There
 * are no fields, no constructor logic and no required order of calls, so an instance behaves the
 * same however often and in whatever order it is used. A subclass supplies behaviour by overriding
 * only the methods a test drives. Any method it leaves alone fails on first use with a checked
 * SQLException, which travels through the caller's ordinary SQLException handling. The class is
 * concrete, not abstract, so it can also be created directly when a test wants every access to
 * fail.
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
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Map;

/**
 * Every method throws the SQLException from NotImplementedException.asSQL(), like the other
 * Throwing* classes. TestResultSet extends it with the few methods the tests call.
 */
public class ThrowingResultSet implements ResultSet
{
    /**
     * The requested position goes to the exception constructor, so absolute(5) builds the
     * NotImplementedException with 5 before asSQL() converts it; there is no cursor to move.
     */
    @Override
    public boolean absolute(int rows) throws SQLException
    {
        // A body that is a single throw compiles for a boolean method because control can never
        // reach its end; the same holds for every getter below.
        throw new NotImplementedException(rows).asSQL();
    }

    /**
     * Cursor moves that take no argument use the no-argument constructor, so nothing about the
     * call is passed to the exception.
     */
    @Override
    public void afterLast() throws SQLException
    {
        throw new NotImplementedException().asSQL();
    }

    @Override
    public void beforeFirst() throws SQLException
    {
        throw new NotImplementedException().asSQL();
    }

    /**
     * Undoing pending row updates fails like the updates themselves, so code that calls this in an
     * error path raises a fresh SQLException there.
     */
    @Override
    public void cancelRowUpdates() throws SQLException
    {
        throw new NotImplementedException().asSQL();
    }

    /**
     * Even this housekeeping call throws, so code under test that clears warnings before reading
     * rows stops here unless a subclass overrides it.
     */
    @Override
    public void clearWarnings() throws SQLException
    {
        throw new NotImplementedException().asSQL();
    }

    /**
     * close() throws as well, so code under test that closes the result set in a finally block
     * gets a SQLException from that block unless a subclass overrides close(); with
     * try-with-resources, a close failure after the body has already thrown is attached to the
     * body's exception as suppressed.
     */
    @Override
    public void close() throws SQLException
    {
        throw new NotImplementedException().asSQL();
    }

    /**
     * Row deletion throws before anything could change; there is no row data to delete from.
     */
    @Override
    public void deleteRow() throws SQLException
    {
        throw new NotImplementedException().asSQL();
    }

    /**
     * Label lookup fails here, so a subclass that implements the label getters by going through
     * findColumn to the index getters must override findColumn too; findColumn("id") builds the
     * exception with "id".
     */
    @Override
    public int findColumn(String columnLabel) throws SQLException
    {
        throw new NotImplementedException(columnLabel).asSQL();
    }

    /**
     * first() throws instead of returning false, so a caller cannot learn from it that the set is
     * empty; an empty set has to be modelled by overriding next() or first().
     */
    @Override
    public boolean first() throws SQLException
    {
        throw new NotImplementedException().asSQL();
    }

    /**
     * Column getters come as a label overload and an index overload, which are separate methods;
     * each one a test needs has to be overridden on its own.
     */
    @Override
    public Array getArray(String columnLabel) throws SQLException
    {
        throw new NotImplementedException(columnLabel).asSQL();
    }

    @Override
    public Array getArray(int columnIndex) throws SQLException
    {
        throw new NotImplementedException(columnIndex).asSQL();
    }

    /**
     * Stream getters throw before any stream is created, so the caller has nothing to close
     * afterwards.
     */
    @Override
    public InputStream getAsciiStream(String columnLabel) throws SQLException
    {
        throw new NotImplementedException(columnLabel).asSQL();
    }

    @Override
    public InputStream getAsciiStream(int columnIndex) throws SQLException
    {
        throw new NotImplementedException(columnIndex).asSQL();
    }

    /**
     * Both the label and the scale argument are passed on, so ("price", 2) builds the exception
     * from "price" and 2.
     */
    @Override
    public BigDecimal getBigDecimal(String columnLabel, int x) throws SQLException
    {
        throw new NotImplementedException(columnLabel, x).asSQL();
    }

    @Override
    public BigDecimal getBigDecimal(String columnLabel) throws SQLException
    {
        throw new NotImplementedException(columnLabel).asSQL();
    }

    @Override
    public BigDecimal getBigDecimal(int columnIndex, int x) throws SQLException
    {
        throw new NotImplementedException(columnIndex, x).asSQL();
    }

    /**
     * Index overloads pass the int as given, and nothing rejects 0 or a negative index before the
     * throw, so getBigDecimal(0) fails the same way as getBigDecimal(1).
     */
    @Override
    public BigDecimal getBigDecimal(int columnIndex) throws SQLException
    {
        throw new NotImplementedException(columnIndex).asSQL();
    }

    @Override
    public InputStream getBinaryStream(String columnLabel) throws SQLException
    {
        throw new NotImplementedException(columnLabel).asSQL();
    }

    @Override
    public InputStream getBinaryStream(int columnIndex) throws SQLException
    {
        throw new NotImplementedException(columnIndex).asSQL();
    }

    /**
     * Large-object getters never hand out a Blob or Clob, so a caller has no object to release.
     */
    @Override
    public Blob getBlob(String columnLabel) throws SQLException
    {
        throw new NotImplementedException(columnLabel).asSQL();
    }

    @Override
    public Blob getBlob(int columnIndex) throws SQLException
    {
        throw new NotImplementedException(columnIndex).asSQL();
    }

    /**
     * Primitive getters cannot signal SQL NULL through their return value, and callers pair them
     * with wasNull(), which also throws; a subclass that overrides one for such a caller must
     * override wasNull() as well.
     */
    @Override
    public boolean getBoolean(String columnLabel) throws SQLException
    {
        throw new NotImplementedException(columnLabel).asSQL();
    }

    @Override
    public boolean getBoolean(int columnIndex) throws SQLException
    {
        throw new NotImplementedException(columnIndex).asSQL();
    }

    /**
     * getByte(7) passes 7; no narrowing or range check on a column value takes place.
     */
    @Override
    public byte getByte(String columnLabel) throws SQLException
    {
        throw new NotImplementedException(columnLabel).asSQL();
    }

    @Override
    public byte getByte(int columnIndex) throws SQLException
    {
        throw new NotImplementedException(columnIndex).asSQL();
    }

    /**
     * Array-returning getters never produce an array, empty or otherwise.
     */
    @Override
    public byte[] getBytes(String columnLabel) throws SQLException
    {
        throw new NotImplementedException(columnLabel).asSQL();
    }

    @Override
    public byte[] getBytes(int columnIndex) throws SQLException
    {
        throw new NotImplementedException(columnIndex).asSQL();
    }

    @Override
    public Reader getCharacterStream(String columnLabel) throws SQLException
    {
        throw new NotImplementedException(columnLabel).asSQL();
    }

    @Override
    public Reader getCharacterStream(int columnIndex) throws SQLException
    {
        throw new NotImplementedException(columnIndex).asSQL();
    }

    @Override
    public Clob getClob(String columnLabel) throws SQLException
    {
        throw new NotImplementedException(columnLabel).asSQL();
    }

    @Override
    public Clob getClob(int columnIndex) throws SQLException
    {
        throw new NotImplementedException(columnIndex).asSQL();
    }

    /**
     * Capability queries such as this one, getHoldability() and getType() take no arguments and
     * fail before any row is read, so code that inspects them up front stops here.
     */
    @Override
    public int getConcurrency() throws SQLException
    {
        throw new NotImplementedException().asSQL();
    }

    /**
     * Positioned-update code that asks for the cursor name fails at this call.
     */
    @Override
    public String getCursorName() throws SQLException
    {
        throw new NotImplementedException().asSQL();
    }

    /**
     * The Calendar reference goes to the exception together with the label, as in ("day", cal).
     */
    @Override
    public Date getDate(String columnLabel, Calendar x) throws SQLException
    {
        throw new NotImplementedException(columnLabel, x).asSQL();
    }

    @Override
    public Date getDate(String columnLabel) throws SQLException
    {
        throw new NotImplementedException(columnLabel).asSQL();
    }

    @Override
    public Date getDate(int columnIndex, Calendar x) throws SQLException
    {
        throw new NotImplementedException(columnIndex, x).asSQL();
    }

    @Override
    public Date getDate(int columnIndex) throws SQLException
    {
        throw new NotImplementedException(columnIndex).asSQL();
    }

    @Override
    public double getDouble(String columnLabel) throws SQLException
    {
        throw new NotImplementedException(columnLabel).asSQL();
    }

    @Override
    public double getDouble(int columnIndex) throws SQLException
    {
        throw new NotImplementedException(columnIndex).asSQL();
    }

    /**
     * Fetch tuning reads fail too, so the setters further down are not the only tuning calls that
     * need overriding.
     */
    @Override
    public int getFetchDirection() throws SQLException
    {
        throw new NotImplementedException().asSQL();
    }

    @Override
    public int getFetchSize() throws SQLException
    {
        throw new NotImplementedException().asSQL();
    }

    @Override
    public float getFloat(String columnLabel) throws SQLException
    {
        throw new NotImplementedException(columnLabel).asSQL();
    }

    @Override
    public float getFloat(int columnIndex) throws SQLException
    {
        throw new NotImplementedException(columnIndex).asSQL();
    }

    @Override
    public int getHoldability() throws SQLException
    {
        throw new NotImplementedException().asSQL();
    }

    /**
     * getInt("n") passes "n"; no int is ever returned, so a caller cannot count on the usual 0 for
     * SQL NULL.
     */
    @Override
    public int getInt(String columnLabel) throws SQLException
    {
        throw new NotImplementedException(columnLabel).asSQL();
    }

    @Override
    public int getInt(int columnIndex) throws SQLException
    {
        throw new NotImplementedException(columnIndex).asSQL();
    }

    @Override
    public long getLong(String columnLabel) throws SQLException
    {
        throw new NotImplementedException(columnLabel).asSQL();
    }

    @Override
    public long getLong(int columnIndex) throws SQLException
    {
        throw new NotImplementedException(columnIndex).asSQL();
    }

    /**
     * Row mappers that read column counts or names from the metadata fail here, before any value
     * getter is reached, so a test feeding such a mapper has to override this first.
     */
    @Override
    public ResultSetMetaData getMetaData() throws SQLException
    {
        throw new NotImplementedException().asSQL();
    }

    /**
     * The national-character variants are separate methods from getCharacterStream and getString,
     * so overriding those leaves these throwing.
     */
    @Override
    public Reader getNCharacterStream(String columnLabel) throws SQLException
    {
        throw new NotImplementedException(columnLabel).asSQL();
    }

    @Override
    public Reader getNCharacterStream(int columnIndex) throws SQLException
    {
        throw new NotImplementedException(columnIndex).asSQL();
    }

    @Override
    public NClob getNClob(String columnLabel) throws SQLException
    {
        throw new NotImplementedException(columnLabel).asSQL();
    }

    @Override
    public NClob getNClob(int columnIndex) throws SQLException
    {
        throw new NotImplementedException(columnIndex).asSQL();
    }

    @Override
    public String getNString(String columnLabel) throws SQLException
    {
        throw new NotImplementedException(columnLabel).asSQL();
    }

    @Override
    public String getNString(int columnIndex) throws SQLException
    {
        throw new NotImplementedException(columnIndex).asSQL();
    }

    /**
     * getObject("id", Long.class) builds the exception from "id" and Long.class; no value of type
     * T is ever produced.
     */
    @Override
    public <T> T getObject(String columnLabel, Class<T> type) throws SQLException
    {
        throw new NotImplementedException(columnLabel, type).asSQL();
    }

    /**
     * The type map is passed as given, and no custom type mapping is attempted.
     */
    @Override
    public Object getObject(String columnLabel, Map<String,Class<?>> map) throws SQLException
    {
        throw new NotImplementedException(columnLabel, map).asSQL();
    }

    @Override
    public Object getObject(String columnLabel) throws SQLException
    {
        throw new NotImplementedException(columnLabel).asSQL();
    }

    @Override
    public <T> T getObject(int columnIndex, Class<T> type) throws SQLException
    {
        throw new NotImplementedException(columnIndex, type).asSQL();
    }

    @Override
    public Object getObject(int columnIndex, Map<String,Class<?>> map) throws SQLException
    {
        throw new NotImplementedException(columnIndex, map).asSQL();
    }

    /**
     * getObject(1) passes 1 and never returns a value of any type.
     */
    @Override
    public Object getObject(int columnIndex) throws SQLException
    {
        throw new NotImplementedException(columnIndex).asSQL();
    }

    @Override
    public Ref getRef(String columnLabel) throws SQLException
    {
        throw new NotImplementedException(columnLabel).asSQL();
    }

    @Override
    public Ref getRef(int columnIndex) throws SQLException
    {
        throw new NotImplementedException(columnIndex).asSQL();
    }

    /**
     * There is no current row number to report, so getRow() throws instead of returning 0.
     */
    @Override
    public int getRow() throws SQLException
    {
        throw new NotImplementedException().asSQL();
    }

    @Override
    public RowId getRowId(String columnLabel) throws SQLException
    {
        throw new NotImplementedException(columnLabel).asSQL();
    }

    @Override
    public RowId getRowId(int columnIndex) throws SQLException
    {
        throw new NotImplementedException(columnIndex).asSQL();
    }

    @Override
    public SQLXML getSQLXML(String columnLabel) throws SQLException
    {
        throw new NotImplementedException(columnLabel).asSQL();
    }

    @Override
    public SQLXML getSQLXML(int columnIndex) throws SQLException
    {
        throw new NotImplementedException(columnIndex).asSQL();
    }

    @Override
    public short getShort(String columnLabel) throws SQLException
    {
        throw new NotImplementedException(columnLabel).asSQL();
    }

    @Override
    public short getShort(int columnIndex) throws SQLException
    {
        throw new NotImplementedException(columnIndex).asSQL();
    }

    /**
     * Code that goes from the result set back to its Statement, for example to close both, fails
     * at this call.
     */
    @Override
    public Statement getStatement() throws SQLException
    {
        throw new NotImplementedException().asSQL();
    }

    /**
     * Overriding getString(int) does not cover this label form, nor the other way round; Java
     * resolves getString("name") and getString(1) to different methods, and whichever one is left
     * alone still throws.
     */
    @Override
    public String getString(String columnLabel) throws SQLException
    {
        throw new NotImplementedException(columnLabel).asSQL();
    }

    @Override
    public String getString(int columnIndex) throws SQLException
    {
        throw new NotImplementedException(columnIndex).asSQL();
    }

    @Override
    public Time getTime(String columnLabel, Calendar x) throws SQLException
    {
        throw new NotImplementedException(columnLabel, x).asSQL();
    }

    @Override
    public Time getTime(String columnLabel) throws SQLException
    {
        throw new NotImplementedException(columnLabel).asSQL();
    }

    @Override
    public Time getTime(int columnIndex, Calendar x) throws SQLException
    {
        throw new NotImplementedException(columnIndex, x).asSQL();
    }

    @Override
    public Time getTime(int columnIndex) throws SQLException
    {
        throw new NotImplementedException(columnIndex).asSQL();
    }

    /**
     * Timestamp lookups with a Calendar pass both the label and the Calendar; no time zone
     * conversion runs.
     */
    @Override
    public Timestamp getTimestamp(String columnLabel, Calendar x) throws SQLException
    {
        throw new NotImplementedException(columnLabel, x).asSQL();
    }

    @Override
    public Timestamp getTimestamp(String columnLabel) throws SQLException
    {
        throw new NotImplementedException(columnLabel).asSQL();
    }

    @Override
    public Timestamp getTimestamp(int columnIndex, Calendar x) throws SQLException
    {
        throw new NotImplementedException(columnIndex, x).asSQL();
    }

    @Override
    public Timestamp getTimestamp(int columnIndex) throws SQLException
    {
        throw new NotImplementedException(columnIndex).asSQL();
    }

    /**
     * getType() throws rather than reporting TYPE_FORWARD_ONLY, so a caller deciding whether it
     * may scroll gets an exception instead of an answer.
     */
    @Override
    public int getType() throws SQLException
    {
        throw new NotImplementedException().asSQL();
    }

    @Override
    public URL getURL(String columnLabel) throws SQLException
    {
        throw new NotImplementedException(columnLabel).asSQL();
    }

    @Override
    public URL getURL(int columnIndex) throws SQLException
    {
        throw new NotImplementedException(columnIndex).asSQL();
    }

    /**
     * The deprecated Unicode stream getters are still part of the interface, so this concrete
     * class has to implement them, and they throw like the rest.
     */
    @Override
    public InputStream getUnicodeStream(String columnLabel) throws SQLException
    {
        throw new NotImplementedException(columnLabel).asSQL();
    }

    @Override
    public InputStream getUnicodeStream(int columnIndex) throws SQLException
    {
        throw new NotImplementedException(columnIndex).asSQL();
    }

    /**
     * getWarnings() throws instead of returning null, so code that logs warnings after reading
     * cannot tell that there are none.
     */
    @Override
    public SQLWarning getWarnings() throws SQLException
    {
        throw new NotImplementedException().asSQL();
    }

    /**
     * The insert-row calls moveToInsertRow, insertRow and moveToCurrentRow all throw, so a test
     * that uses the insert row needs all three overridden.
     */
    @Override
    public void insertRow() throws SQLException
    {
        throw new NotImplementedException().asSQL();
    }

    /**
     * Cursor-state checks throw rather than returning false, so callers that test isAfterLast() or
     * isBeforeFirst() to detect an empty set get an exception.
     */
    @Override
    public boolean isAfterLast() throws SQLException
    {
        throw new NotImplementedException().asSQL();
    }

    @Override
    public boolean isBeforeFirst() throws SQLException
    {
        throw new NotImplementedException().asSQL();
    }

    /**
     * isClosed() throws instead of answering, so code that checks it before calling close() fails
     * at the check rather than at close().
     */
    @Override
    public boolean isClosed() throws SQLException
    {
        throw new NotImplementedException().asSQL();
    }

    @Override
    public boolean isFirst() throws SQLException
    {
        throw new NotImplementedException().asSQL();
    }

    @Override
    public boolean isLast() throws SQLException
    {
        throw new NotImplementedException().asSQL();
    }

    /**
     * isWrapperFor throws rather than returning false, so code probing for a driver-specific
     * interface gets a SQLException instead of a no, and must handle it or be given an override.
     */
    @Override
    public boolean isWrapperFor(Class<?> type) throws SQLException
    {
        throw new NotImplementedException(type).asSQL();
    }

    @Override
    public boolean last() throws SQLException
    {
        throw new NotImplementedException().asSQL();
    }

    @Override
    public void moveToCurrentRow() throws SQLException
    {
        throw new NotImplementedException().asSQL();
    }

    @Override
    public void moveToInsertRow() throws SQLException
    {
        throw new NotImplementedException().asSQL();
    }

    /**
     * Since next() throws, a loop of the form while (rs.next()) fails on its first test without
     * reaching a getter; a subclass that serves rows must override next() and track its own row
     * position, because this class holds none.
     */
    @Override
    public boolean next() throws SQLException
    {
        throw new NotImplementedException().asSQL();
    }

    /**
     * Moving backward fails just like moving forward, so nothing separates a scrollable set from a
     * forward-only one.
     */
    @Override
    public boolean previous() throws SQLException
    {
        throw new NotImplementedException().asSQL();
    }

    @Override
    public void refreshRow() throws SQLException
    {
        throw new NotImplementedException().asSQL();
    }

    /**
     * A negative count moves backward in JDBC; the value is passed unchanged, so relative(-1)
     * builds the exception with -1 and relative(0) with 0.
     */
    @Override
    public boolean relative(int rows) throws SQLException
    {
        throw new NotImplementedException(rows).asSQL();
    }

    /**
     * The row-change checks rowDeleted(), rowInserted() and rowUpdated() throw instead of
     * returning false.
     */
    @Override
    public boolean rowDeleted() throws SQLException
    {
        throw new NotImplementedException().asSQL();
    }

    @Override
    public boolean rowInserted() throws SQLException
    {
        throw new NotImplementedException().asSQL();
    }

    @Override
    public boolean rowUpdated() throws SQLException
    {
        throw new NotImplementedException().asSQL();
    }

    /**
     * The direction constant, such as ResultSet.FETCH_FORWARD, is passed on; because even this
     * hint throws, code that sets fetch options before reading never reaches next().
     */
    @Override
    public void setFetchDirection(int direction) throws SQLException
    {
        throw new NotImplementedException(direction).asSQL();
    }

    /**
     * The row-count hint is passed unchanged, including 0, which JDBC reads as leaving the choice
     * to the driver.
     */
    @Override
    public void setFetchSize(int rows) throws SQLException
    {
        throw new NotImplementedException(rows).asSQL();
    }

    /**
     * unwrap never returns an instance of T; the requested Class is passed to the exception.
     */
    @Override
    public <T> T unwrap(Class<T> type) throws SQLException
    {
        throw new NotImplementedException(type).asSQL();
    }

    /**
     * Column updaters mirror the getters with label and index overloads plus a value, and the
     * value goes to the constructor as the second argument.
     */
    @Override
    public void updateArray(String columnLabel, Array x) throws SQLException
    {
        throw new NotImplementedException(columnLabel, x).asSQL();
    }

    @Override
    public void updateArray(int columnIndex, Array x) throws SQLException
    {
        throw new NotImplementedException(columnIndex, x).asSQL();
    }

    /**
     * These overloads differ only in an int or a long length, so updateAsciiStream("c", in, 10)
     * binds to this int version and updateAsciiStream("c", in, 10L) to the long one; both throw,
     * with the length passed third.
     */
    @Override
    public void updateAsciiStream(String columnLabel, InputStream x, int length) throws SQLException
    {
        throw new NotImplementedException(columnLabel, x, length).asSQL();
    }

    @Override
    public void updateAsciiStream(String columnLabel, InputStream x, long length) throws SQLException
    {
        throw new NotImplementedException(columnLabel, x, length).asSQL();
    }

    /**
     * The updaters with no length pass only the column and the stream; this method does not read
     * or close the stream itself.
     */
    @Override
    public void updateAsciiStream(String columnLabel, InputStream x) throws SQLException
    {
        throw new NotImplementedException(columnLabel, x).asSQL();
    }

    @Override
    public void updateAsciiStream(int columnIndex, InputStream x, int length) throws SQLException
    {
        throw new NotImplementedException(columnIndex, x, length).asSQL();
    }

    @Override
    public void updateAsciiStream(int columnIndex, InputStream x, long length) throws SQLException
    {
        throw new NotImplementedException(columnIndex, x, length).asSQL();
    }

    @Override
    public void updateAsciiStream(int columnIndex, InputStream x) throws SQLException
    {
        throw new NotImplementedException(columnIndex, x).asSQL();
    }

    @Override
    public void updateBigDecimal(String columnLabel, BigDecimal x) throws SQLException
    {
        throw new NotImplementedException(columnLabel, x).asSQL();
    }

    @Override
    public void updateBigDecimal(int columnIndex, BigDecimal x) throws SQLException
    {
        throw new NotImplementedException(columnIndex, x).asSQL();
    }

    @Override
    public void updateBinaryStream(String columnLabel, InputStream x, int length) throws SQLException
    {
        throw new NotImplementedException(columnLabel, x, length).asSQL();
    }

    @Override
    public void updateBinaryStream(String columnLabel, InputStream x, long length) throws SQLException
    {
        throw new NotImplementedException(columnLabel, x, length).asSQL();
    }

    @Override
    public void updateBinaryStream(String columnLabel, InputStream x) throws SQLException
    {
        throw new NotImplementedException(columnLabel, x).asSQL();
    }

    @Override
    public void updateBinaryStream(int columnIndex, InputStream x, int length) throws SQLException
    {
        throw new NotImplementedException(columnIndex, x, length).asSQL();
    }

    @Override
    public void updateBinaryStream(int columnIndex, InputStream x, long length) throws SQLException
    {
        throw new NotImplementedException(columnIndex, x, length).asSQL();
    }

    @Override
    public void updateBinaryStream(int columnIndex, InputStream x) throws SQLException
    {
        throw new NotImplementedException(columnIndex, x).asSQL();
    }

    /**
     * Blob updaters take a Blob, or an InputStream with or without a long length; all six
     * overloads throw.
     */
    @Override
    public void updateBlob(String columnLabel, InputStream x, long length) throws SQLException
    {
        throw new NotImplementedException(columnLabel, x, length).asSQL();
    }

    @Override
    public void updateBlob(String columnLabel, InputStream x) throws SQLException
    {
        throw new NotImplementedException(columnLabel, x).asSQL();
    }

    @Override
    public void updateBlob(String columnLabel, Blob x) throws SQLException
    {
        throw new NotImplementedException(columnLabel, x).asSQL();
    }

    @Override
    public void updateBlob(int columnIndex, InputStream x, long length) throws SQLException
    {
        throw new NotImplementedException(columnIndex, x, length).asSQL();
    }

    @Override
    public void updateBlob(int columnIndex, InputStream x) throws SQLException
    {
        throw new NotImplementedException(columnIndex, x).asSQL();
    }

    @Override
    public void updateBlob(int columnIndex, Blob x) throws SQLException
    {
        throw new NotImplementedException(columnIndex, x).asSQL();
    }

    /**
     * Primitive values such as updateBoolean("on", true) reach the exception constructor as the
     * second argument.
     */
    @Override
    public void updateBoolean(String columnLabel, boolean x) throws SQLException
    {
        throw new NotImplementedException(columnLabel, x).asSQL();
    }

    @Override
    public void updateBoolean(int columnIndex, boolean x) throws SQLException
    {
        throw new NotImplementedException(columnIndex, x).asSQL();
    }

    @Override
    public void updateByte(String columnLabel, byte x) throws SQLException
    {
        throw new NotImplementedException(columnLabel, x).asSQL();
    }

    @Override
    public void updateByte(int columnIndex, byte x) throws SQLException
    {
        throw new NotImplementedException(columnIndex, x).asSQL();
    }

    /**
     * The byte array reference goes to the constructor as is.
     */
    @Override
    public void updateBytes(String columnLabel, byte[] x) throws SQLException
    {
        throw new NotImplementedException(columnLabel, x).asSQL();
    }

    @Override
    public void updateBytes(int columnIndex, byte[] x) throws SQLException
    {
        throw new NotImplementedException(columnIndex, x).asSQL();
    }

    /**
     * Reader-based updaters follow the same int, long and no-length pattern as the input-stream
     * updaters.
     */
    @Override
    public void updateCharacterStream(String columnLabel, Reader x, int length) throws SQLException
    {
        throw new NotImplementedException(columnLabel, x, length).asSQL();
    }

    @Override
    public void updateCharacterStream(String columnLabel, Reader x, long length) throws SQLException
    {
        throw new NotImplementedException(columnLabel, x, length).asSQL();
    }

    @Override
    public void updateCharacterStream(String columnLabel, Reader x) throws SQLException
    {
        throw new NotImplementedException(columnLabel, x).asSQL();
    }

    @Override
    public void updateCharacterStream(int columnIndex, Reader x, int length) throws SQLException
    {
        throw new NotImplementedException(columnIndex, x, length).asSQL();
    }

    @Override
    public void updateCharacterStream(int columnIndex, Reader x, long length) throws SQLException
    {
        throw new NotImplementedException(columnIndex, x, length).asSQL();
    }

    @Override
    public void updateCharacterStream(int columnIndex, Reader x) throws SQLException
    {
        throw new NotImplementedException(columnIndex, x).asSQL();
    }

    @Override
    public void updateClob(String columnLabel, Reader x, long length) throws SQLException
    {
        throw new NotImplementedException(columnLabel, x, length).asSQL();
    }

    @Override
    public void updateClob(String columnLabel, Reader x) throws SQLException
    {
        throw new NotImplementedException(columnLabel, x).asSQL();
    }

    @Override
    public void updateClob(String columnLabel, Clob x) throws SQLException
    {
        throw new NotImplementedException(columnLabel, x).asSQL();
    }

    @Override
    public void updateClob(int columnIndex, Reader x, long length) throws SQLException
    {
        throw new NotImplementedException(columnIndex, x, length).asSQL();
    }

    @Override
    public void updateClob(int columnIndex, Reader x) throws SQLException
    {
        throw new NotImplementedException(columnIndex, x).asSQL();
    }

    @Override
    public void updateClob(int columnIndex, Clob x) throws SQLException
    {
        throw new NotImplementedException(columnIndex, x).asSQL();
    }

    /**
     * The Date, Time and Timestamp updaters take no Calendar, so only the column and the value are
     * passed.
     */
    @Override
    public void updateDate(String columnLabel, Date x) throws SQLException
    {
        throw new NotImplementedException(columnLabel, x).asSQL();
    }

    @Override
    public void updateDate(int columnIndex, Date x) throws SQLException
    {
        throw new NotImplementedException(columnIndex, x).asSQL();
    }

    @Override
    public void updateDouble(String columnLabel, double x) throws SQLException
    {
        throw new NotImplementedException(columnLabel, x).asSQL();
    }

    @Override
    public void updateDouble(int columnIndex, double x) throws SQLException
    {
        throw new NotImplementedException(columnIndex, x).asSQL();
    }

    @Override
    public void updateFloat(String columnLabel, float x) throws SQLException
    {
        throw new NotImplementedException(columnLabel, x).asSQL();
    }

    @Override
    public void updateFloat(int columnIndex, float x) throws SQLException
    {
        throw new NotImplementedException(columnIndex, x).asSQL();
    }

    /**
     * updateInt(2, 7) builds the exception from 2 and 7; the current row is never changed.
     */
    @Override
    public void updateInt(String columnLabel, int x) throws SQLException
    {
        throw new NotImplementedException(columnLabel, x).asSQL();
    }

    @Override
    public void updateInt(int columnIndex, int x) throws SQLException
    {
        throw new NotImplementedException(columnIndex, x).asSQL();
    }

    @Override
    public void updateLong(String columnLabel, long x) throws SQLException
    {
        throw new NotImplementedException(columnLabel, x).asSQL();
    }

    @Override
    public void updateLong(int columnIndex, long x) throws SQLException
    {
        throw new NotImplementedException(columnIndex, x).asSQL();
    }

    /**
     * Unlike updateCharacterStream, the N-variant has no int-length overload, only a long length
     * or none.
     */
    @Override
    public void updateNCharacterStream(String columnLabel, Reader x, long length) throws SQLException
    {
        throw new NotImplementedException(columnLabel, x, length).asSQL();
    }

    @Override
    public void updateNCharacterStream(String columnLabel, Reader x) throws SQLException
    {
        throw new NotImplementedException(columnLabel, x).asSQL();
    }

    @Override
    public void updateNCharacterStream(int columnIndex, Reader x, long length) throws SQLException
    {
        throw new NotImplementedException(columnIndex, x, length).asSQL();
    }

    @Override
    public void updateNCharacterStream(int columnIndex, Reader x) throws SQLException
    {
        throw new NotImplementedException(columnIndex, x).asSQL();
    }

    /**
     * NClob updaters mirror the Clob ones: a Reader with or without a long length, or an NClob
     * object.
     */
    @Override
    public void updateNClob(String columnLabel, Reader x, long length) throws SQLException
    {
        throw new NotImplementedException(columnLabel, x, length).asSQL();
    }

    @Override
    public void updateNClob(String columnLabel, Reader x) throws SQLException
    {
        throw new NotImplementedException(columnLabel, x).asSQL();
    }

    @Override
    public void updateNClob(String columnLabel, NClob x) throws SQLException
    {
        throw new NotImplementedException(columnLabel, x).asSQL();
    }

    @Override
    public void updateNClob(int columnIndex, Reader x, long length) throws SQLException
    {
        throw new NotImplementedException(columnIndex, x, length).asSQL();
    }

    @Override
    public void updateNClob(int columnIndex, Reader x) throws SQLException
    {
        throw new NotImplementedException(columnIndex, x).asSQL();
    }

    @Override
    public void updateNClob(int columnIndex, NClob x) throws SQLException
    {
        throw new NotImplementedException(columnIndex, x).asSQL();
    }

    @Override
    public void updateNString(String columnLabel, String x) throws SQLException
    {
        throw new NotImplementedException(columnLabel, x).asSQL();
    }

    @Override
    public void updateNString(int columnIndex, String x) throws SQLException
    {
        throw new NotImplementedException(columnIndex, x).asSQL();
    }

    /**
     * Setting a column to SQL NULL carries no value, so only the label or index is passed.
     */
    @Override
    public void updateNull(String columnLabel) throws SQLException
    {
        throw new NotImplementedException(columnLabel).asSQL();
    }

    @Override
    public void updateNull(int columnIndex) throws SQLException
    {
        throw new NotImplementedException(columnIndex).asSQL();
    }

    /**
     * The third int is passed along with the label and the object, as in ("amt", v, 2).
     */
    @Override
    public void updateObject(String columnLabel, Object x, int length) throws SQLException
    {
        throw new NotImplementedException(columnLabel, x, length).asSQL();
    }

    @Override
    public void updateObject(String columnLabel, Object x) throws SQLException
    {
        throw new NotImplementedException(columnLabel, x).asSQL();
    }

    @Override
    public void updateObject(int columnIndex, Object x, int length) throws SQLException
    {
        throw new NotImplementedException(columnIndex, x, length).asSQL();
    }

    @Override
    public void updateObject(int columnIndex, Object x) throws SQLException
    {
        throw new NotImplementedException(columnIndex, x).asSQL();
    }

    @Override
    public void updateRef(String columnLabel, Ref x) throws SQLException
    {
        throw new NotImplementedException(columnLabel, x).asSQL();
    }

    @Override
    public void updateRef(int columnIndex, Ref x) throws SQLException
    {
        throw new NotImplementedException(columnIndex, x).asSQL();
    }

    /**
     * Saving updates to the row throws too, so even if a subclass overrides some updaters, writing
     * them back needs this overridden as well.
     */
    @Override
    public void updateRow() throws SQLException
    {
        throw new NotImplementedException().asSQL();
    }

    @Override
    public void updateRowId(String columnLabel, RowId x) throws SQLException
    {
        throw new NotImplementedException(columnLabel, x).asSQL();
    }

    @Override
    public void updateRowId(int columnIndex, RowId x) throws SQLException
    {
        throw new NotImplementedException(columnIndex, x).asSQL();
    }

    @Override
    public void updateSQLXML(String columnLabel, SQLXML x) throws SQLException
    {
        throw new NotImplementedException(columnLabel, x).asSQL();
    }

    @Override
    public void updateSQLXML(int columnIndex, SQLXML x) throws SQLException
    {
        throw new NotImplementedException(columnIndex, x).asSQL();
    }

    @Override
    public void updateShort(String columnLabel, short x) throws SQLException
    {
        throw new NotImplementedException(columnLabel, x).asSQL();
    }

    @Override
    public void updateShort(int columnIndex, short x) throws SQLException
    {
        throw new NotImplementedException(columnIndex, x).asSQL();
    }

    /**
     * updateString("name", "x7") passes both strings; an override here does not cover
     * updateNString.
     */
    @Override
    public void updateString(String columnLabel, String x) throws SQLException
    {
        throw new NotImplementedException(columnLabel, x).asSQL();
    }

    @Override
    public void updateString(int columnIndex, String x) throws SQLException
    {
        throw new NotImplementedException(columnIndex, x).asSQL();
    }

    @Override
    public void updateTime(String columnLabel, Time x) throws SQLException
    {
        throw new NotImplementedException(columnLabel, x).asSQL();
    }

    @Override
    public void updateTime(int columnIndex, Time x) throws SQLException
    {
        throw new NotImplementedException(columnIndex, x).asSQL();
    }

    /**
     * updateTimestamp("ts", t) passes the label and the Timestamp; the row is not touched.
     */
    @Override
    public void updateTimestamp(String columnLabel, Timestamp x) throws SQLException
    {
        throw new NotImplementedException(columnLabel, x).asSQL();
    }

    @Override
    public void updateTimestamp(int columnIndex, Timestamp x) throws SQLException
    {
        throw new NotImplementedException(columnIndex, x).asSQL();
    }

    /**
     * wasNull() throws rather than returning false, so the usual null check after an overridden
     * getInt still fails; a subclass returning primitive values has to answer this too, for
     * example by recording whether the last value it returned was null.
     */
    @Override
    public boolean wasNull() throws SQLException
    {
        throw new NotImplementedException().asSQL();
    }
}
