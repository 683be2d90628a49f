/*
 * Stands in for JDBC ParameterMetaData in tests: every method, the per-parameter queries and the
 * wrapper checks alike, throws the result of asSQL() on a new NotImplementedException, so no
 * metadata value is ever returned. Each method hands its argument, the parameter index boxed with
 * new Integer or the interface class, to the exception constructor. The class keeps no state, and
 * a subclass can override only the queries a test needs.
 */
package com.mysql.util.jdbctemplate;

import com.mysql.merlin.exception.NotImplementedException;

import java.sql.ParameterMetaData;
import java.sql.SQLException;

public class ThrowingParameterMetaData implements ParameterMetaData
{
    /* (non-Javadoc)
     * @see java.sql.ParameterMetaData#getParameterClassName(int)
     */
    @Override
    public String getParameterClassName(int param) throws SQLException
    {
        // Any index, valid or not, ends in the same throw; nothing is checked against a parameter
        // count.
        throw new NotImplementedException(new Integer(param)).asSQL();
    }

    /* (non-Javadoc)
     * @see java.sql.ParameterMetaData#getParameterCount()
     */
    @Override
    public int getParameterCount() throws SQLException
    {
        // There is no argument, so the exception is built with the no-argument constructor.
        throw new NotImplementedException().asSQL();
    }

    /* (non-Javadoc)
     * @see java.sql.ParameterMetaData#getParameterMode(int)
     */
    @Override
    public int getParameterMode(int param) throws SQLException
    {
        throw new NotImplementedException(new Integer(param)).asSQL();
    }

    /* (non-Javadoc)
     * @see java.sql.ParameterMetaData#getParameterType(int)
     */
    @Override
    public int getParameterType(int param) throws SQLException
    {
        // The index is boxed with new Integer before it is handed to the exception, as in the
        // other per-parameter methods.
        throw new NotImplementedException(new Integer(param)).asSQL();
    }

    /* (non-Javadoc)
     * @see java.sql.ParameterMetaData#getParameterTypeName(int)
     */
    @Override
    public String getParameterTypeName(int param) throws SQLException
    {
        throw new NotImplementedException(new Integer(param)).asSQL();
    }

    /* (non-Javadoc)
     * @see java.sql.ParameterMetaData#getPrecision(int)
     */
    @Override
    public int getPrecision(int param) throws SQLException
    {
        throw new NotImplementedException(new Integer(param)).asSQL();
    }

    /* (non-Javadoc)
     * @see java.sql.ParameterMetaData#getScale(int)
     */
    @Override
    public int getScale(int param) throws SQLException
    {
        throw new NotImplementedException(new Integer(param)).asSQL();
    }

    /* (non-Javadoc)
     * @see java.sql.ParameterMetaData#isNullable(int)
     */
    @Override
    public int isNullable(int param) throws SQLException
    {
        throw new NotImplementedException(new Integer(param)).asSQL();
    }

    /* (non-Javadoc)
     * @see java.sql.ParameterMetaData#isSigned(int)
     */
    @Override
    public boolean isSigned(int param) throws SQLException
    {
        throw new NotImplementedException(new Integer(param)).asSQL();
    }

    /* (non-Javadoc)
     * @see java.sql.Wrapper#isWrapperFor(java.lang.Class)
     */
    @Override
    public boolean isWrapperFor(Class<?> iface) throws SQLException
    {
        // This capability check throws instead of returning false, so code that probes for a
        // vendor interface fails at the probe.
        throw new NotImplementedException(iface).asSQL();
    }

    /* (non-Javadoc)
     * @see java.sql.Wrapper#unwrap(java.lang.Class)
     */
    @Override
    public <T> T unwrap(Class<T> iface) throws SQLException
    {
        throw new NotImplementedException(iface).asSQL();
    }
}
