package com.mysql.util.jdbctemplate;

import com.mysql.util.MapEntry;
import com.mysql.util.Printer;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * This class can be used to easily but safely write to your database.  It can handle queries and updates and
 * ensures all statements and ResultSets get closed.  If closing the ResultSet fails, that <code>Throwable</code>
 * is thrown (with any failure from closing the statement chained to it if possible); otherwise a failure from
 * closing the statement is thrown.
 *
 * The default constructor reads its settings from system properties:
 * Boolean.getBoolean("com.mysql.util.jdbctemplate.JDBCTemplate.stackTraceNullLiteralStringParams")
 * (false default) turns on stacktraces when the literal string "null" is used as a query parameter.
 * Boolean.getBoolean("com.mysql.util.jdbctemplate.JDBCTemplate.convertNullLiteralStringParamsToNull")
 * (false default) says when set true, convert all null literal strings to null literal parameters.
 * Integer.getInteger("com.mysql.util.jdbctemplate.transactionThreshold") (-1 default) is the time in seconds
 * after which all sql used in a transaction is logged.  The sql is dumped to DbLog.logInfo() when the
 * transaction is committed.
 */
public class JDBCTemplate {
	/**
	 * Holds the four-character string "null" (String.valueOf of a null reference), used to detect
	 * that literal text passed as a parameter.
	 */
	static private final String NULL = String.valueOf((String) null);

	private Connection conn;
	private List<Runnable> commitListeners = new ArrayList<Runnable>();
	/**
	 * Every (query, params) pair bound on this instance, with the params array kept by reference;
	 * nothing in this class clears it, so it grows with each statement until the dump on commit.
	 */
	private List<MapEntry<String, Object[]>> sqlExecuted = new ArrayList<MapEntry<String, Object[]>>();
	/**
	 * Transaction timing starts at construction, and nothing here resets it.
	 */
	private long txnStartTime;
	private boolean stackTraceNullLiteralStringParams;
	private boolean convertNullLiteralStringParamsToNull;
	/**
	 * In milliseconds: negative never dumps, 0 dumps on every commit.
	 */
	private long logLongTxnThreshhold;
	
	
	/**
	 * Construct a JDBCTemplate class that manipulates the database at the given connection
	 * @param conn
	 */
	public JDBCTemplate (Connection conn) {
		this.conn = conn;
		txnStartTime = System.currentTimeMillis();
		stackTraceNullLiteralStringParams = Boolean.getBoolean("com.mysql.util.jdbctemplate.JDBCTemplate.stackTraceNullLiteralStringParams");
		convertNullLiteralStringParamsToNull = Boolean.getBoolean("com.mysql.util.jdbctemplate.JDBCTemplate.convertNullLiteralStringParamsToNull");
		// The property is in seconds, so 5 becomes 5000 ms. The -1 default becomes -1000 and still
		// disables dumping, since only values >= 0 are checked. This key has no ".JDBCTemplate."
		// segment, unlike the two above.
		logLongTxnThreshhold = 1000 * Integer.getInteger("com.mysql.util.jdbctemplate.transactionThreshold",-1).longValue();
	}
	
	/**
	 * Construct a JDBCTemplate class that manipulates the database at the given connection
	 * @param conn
	 * @param stackTraceNullLiteralStringParams - stacktrace null literal string parameters (bad)
	 * @param convertNullLiteralStringParamsToNull - automatically convert null literal string parameters to null
	 *   if true (good)
	 * @param logLongTxnThreshhold - dump sql if transaction length exceeds this # of ms  (-1=never, 0=always)
	 */
	public JDBCTemplate(Connection conn, boolean stackTraceNullLiteralStringParams, 
			boolean convertNullLiteralStringParamsToNull, long logLongTxnThreshhold) {
		this.conn = conn;
		txnStartTime = System.currentTimeMillis();
		this.stackTraceNullLiteralStringParams = stackTraceNullLiteralStringParams;
		this.convertNullLiteralStringParamsToNull = convertNullLiteralStringParamsToNull;
		this.logLongTxnThreshhold = logLongTxnThreshhold;
	}
	
	/**
	 * 
	 * @param runnable to be run when the transaction is committed
	 */
	public void onCommit(Runnable runnable) {
		// No duplicate check; a runnable added twice runs twice, and listeners run in the order
		// they were added.
		commitListeners.add(runnable);
	}
	
	/**
	 * This method executes a query that returns one or more rows, mapping each row into an object of type
	 * T.  A list of all these objects is returned.
	 * @param <T> a type to which each row is mapped
	 * @param query the query to execute, including ? parameters
	 * @param params values to place in parameters represented by '?' instances in query
	 * @param mapper a usually anonymous instance of a class that maps each row to an object.
	 * @return a java.util.List of T, or an empty list, never null.
	 */
	public <T> List<T> executeQuery(String query, Object[] params, RowToObjectMapper<T> mapper) {
		PreparedStatement pStmt = null;
		ResultSet rs = null;
		try {
			pStmt = prepareStatement(query, params);
			rs = pStmt.executeQuery();
			// All rows are read here, before the finally block closes the ResultSet.
			return mapRows(rs, mapper);
		}
		catch (SQLException sqlEx) {
			throw new SQLRuntimeException(sqlEx, query, params);
		}
		finally {
			// An exception thrown from cleanup replaces any exception already leaving the try
			// block.
			cleanupRsAndStmt(pStmt, rs, query, null);
		}
	}
	
	/**
	 * Executes the SQL for an update or DDL statement
	 */
	public int executeUpdate(String query, Object... params) {
		PreparedStatement pStmt = null;
		try {
			pStmt = prepareStatement(query, params);
			return pStmt.executeUpdate();
		}
		catch (SQLException sqlEx) {
			throw new SQLRuntimeException(sqlEx, query, params);
		}
		finally {
			cleanupRsAndStmt(pStmt, null, query, params);
		}
	}
	

	/**
	 * Execute the sql given the queries and parameters convert to a true/false value
	 * @param query
	 * @param params
	 * @see java.sql.PreparedStatement#execute();
	 * @return 
	 */
	public boolean execute(String query, Object[] params) {
		PreparedStatement pstmt = null;
		try {
			pstmt = prepareStatement(query, params);
			return pstmt.execute();
		} catch(SQLException e) {
			throw new SQLRuntimeException(e, query, params);
		} finally {
			cleanupRsAndStmt(pstmt, null, query, null);
		}
	}

	/**
	 * Execute the query and return any generated keys as a list
	 * @param query
	 * @param params
	 * @return
	 */
	public List<Object> executeUpdateReturningKeys(String query, Object[] params) {
		PreparedStatement pStmt = null;
		ResultSet resultSet = null;
		try {
			pStmt = conn.prepareStatement(query, Statement.RETURN_GENERATED_KEYS);
			setParameters(query, params, pStmt);
			pStmt.executeUpdate();
			// Keys are read only after executeUpdate. Each generated row contributes its first
			// column to the list.
			resultSet = pStmt.getGeneratedKeys();
			return mapRows(resultSet, new ObjMapper());
		} catch(SQLException e) {
			throw new SQLRuntimeException(e, query, params);
		} finally {
			cleanupRsAndStmt(pStmt, resultSet, query, params);
		}
	}
	
	/**
	 * Perform a batch of updates using one query and different sets of parameters
	 * @param query
	 * @param params
	 * @return
	 */
	public int[] executeBatch(String query, Object[][] params) {
		PreparedStatement pStmt = null;
		ResultSet resultSet = null;
		try {
			// One statement for every parameter row. An empty params array executes an empty
			// batch; a null array throws NullPointerException.
			pStmt = prepareStatement(query);
			for(int i=0; i<params.length; i++) {
				// A row whose length does not match the placeholder count throws before
				// executeBatch, so no earlier row runs.
				setParameters(query, params[i], pStmt);
				pStmt.addBatch();
			}
			return pStmt.executeBatch();
		} catch(SQLException e) {
			throw new SQLRuntimeException(e, query, params);
		} finally {
			cleanupRsAndStmt(pStmt, resultSet, query, params);
		}
	}
	
	/**
	 * Perform a batch of updates using a different query for each different set of parameters.
	 * The batch and parameters arrays must be of identical length; exception is thrown if they are not.
	 * @param batch String[] of queries, correlated to rows in the batchParams array
	 * @param batchParams array of Object[][], where subarrays correlate to queries in the batch array
	 * @return int[] - array of update numbers
	 */
	public int[] executeBatch(String[] batch, Object[][] batchParams) {
		// Checked before any statement is prepared, so a mismatch touches nothing in the database.
		if (batch.length != batchParams.length) {
			String msg = "batch.length != batchParams.length (" + batch.length + " != " + batchParams.length + ")";  
			throw new IllegalArgumentException(msg);
		}
		PreparedStatement pStmt = null;
		ResultSet resultSet = null;
		try {
			int[] results = new int[batch.length];
			for(int i=0; i<batch.length; i++) {
				String query = batch[i];
				if (pStmt != null) {
					pStmt.close();
				}
				pStmt = prepareStatement(query);
				
				setParameters(query, batchParams[i], pStmt);
				pStmt.addBatch();
				results[i] = pStmt.executeBatch()[0];
			}
			return results;
		} catch(SQLException e) {
			throw new SQLRuntimeException(e, batch, batchParams);
		} finally {
			cleanupRsAndStmt(pStmt, resultSet, batch, batchParams);
		}
	}

	/**
	 * Execute a query that returns data to be marshaled into bean objects
	 * @param <T>
	 * @param query
	 * @param mapper
	 * @return
	 */
	public <T> List<T> executeQuery(String query, RowToObjectMapper<T> mapper) {
		return executeQuery(query, null, mapper);
	}
	
	/**
	 * Execute a query with no parameters
	 * @param query
	 */
	public int executeUpdate(String query) {
		return executeUpdate(query, null);
	}

	/**
	 * Execute a query with no parameters
	 * @param query
	 * @return
	 */
	public boolean execute(String query) {
		return execute(query, null);
	}
	
	/**
	 * Execute a query with no parameters and return generated keys
	 * @param query
	 * @return
	 */
	public List<Object> executeUpdateReturningKeys(String query) {
		return executeUpdateReturningKeys(query, null);
	}
	
	/**
	 * Execute a query and return one value. Return null if the value is not found.
	 * @param <T> the type to be returned
	 * @param query the query to be executed
	 * @param params parameters to be placed into the query
	 * @param mapper code to map each row of SQL data to a bean object (return the same instance if needed)
	 * @return the same mapped object loaded from the DB if it exists; otherwise null.
	 */
	public <T> T getSingleObject(String query, Object[] params, RowToObjectMapper<T> mapper) {
		List<T> possibles = executeQuery(query, params, mapper);
		// Extra rows are ignored, and the first row wins.
		if (possibles.size() < 1) { return null; }
		
		return possibles.get(0);
	}	
	
	/**
	 * Execute a query and return one value. Return null if the value is not found.
	 * @param <T> the type to be returned
	 * @param query the query to be executed, must not contain '?' parameters
	 * @param mapper code to map each row of SQL data to a bean object (return the same instance if needed)
	 * @return the same mapped object loaded from the DB if it exists; otherwise null.
	 */
	public <T> T getSingleObject(String query, RowToObjectMapper<T> mapper) {
		List<T> possibles = executeQuery(query, mapper);
		if (possibles.size() < 1) { return null; }
		
		return possibles.get(0);
	}	

	/**
	 * Executes the query and throws an exception if the row cannot be found.
	 * @param <T>
	 * @param query
	 * @param mapper
	 * @param params
	 * @return the single mapped object
	 * @throws RowNotFoundException
	 */
	public <T> T getSingleObjectWithQuery(String query, 
			RowToObjectMapper<T> mapper, Object[] params) {
		final List<T> results = executeQuery(query, params, mapper);	
		// Only zero rows throws; with several rows the first is returned.
		if (results.size() == 0) {
			throw new RowNotFoundException(query, params);
		}
		return results.get(0);
	}

	/**
	 * Executes the query and throws an exception unless exactly one row is found.
	 * @param <T>
	 * @param query
	 * @param mapper
	 * @return the single mapped object
	 * @throws RowNotFoundException
	 * @throws MoreThanOneRowFoundException
	 */
	public <T> T getSingleObjectStrict(String query, RowToObjectMapper<T> mapper) {
		List<T> possibles = executeQuery(query, mapper);
		// Exactly one row is required: zero and more than one throw different exceptions.
		if (possibles.size() < 1) { throw new RowNotFoundException(query); }
		if (possibles.size() > 1) { throw new MoreThanOneRowFoundException(query); }
		
		return possibles.get(0);
	}
	
	/**
	 * Executes the query and returns the integer value of the first row.  Useful for queries running max, min, etc.
	 * @param defaultVal value returned if no row is found; if null, an exception is thrown instead
	 * @param query
	 * @param params
	 * @return int value of the first row
	 * @throws RowNotFoundException
	 */
	public int getIntWithQuery(Integer defaultVal, String query, Object... params) {
		List<Integer> results = executeQuery(query, params, new IntMapper());
		if (results.isEmpty()) {
			// A null defaultVal means "no row" is an error rather than a value.
			if (defaultVal != null) {
				return defaultVal;
			}
			throw new RowNotFoundException(query, params);
		}
		return results.get(0);
	}

	/**
	 * Executes the query and returns the integer value of the first row.  Useful for queries running max, min, etc.
	 * @param query
	 * @param params
	 * @return int value of the first row
	 * @throws RowNotFoundException
	 */
	public int getIntWithQuery(String query, Object[] params) {
		return getIntWithQuery(null, query, params);
	}	
	/**
	 * Executes the query and returns the first field of the first row as a String.  Throws an 
	 * exception if no row is found.
	 * @param query
	 * @return first field of the row
	 * @throws RowNotFoundException
	 */
	public String getSingleStringWithQuery(String query) {
		return getSingleStringWithQuery(query, null);
	}
	
	public String getSingleStringWithQuery(String query, Object[] params) {
		List<String> results = executeQuery(query, params, new StringMapper());
		if (results.size() == 0) {
			throw new RowNotFoundException(query, params);
		}
		return results.get(0);
	}
	
	// ********* Private implementation
	
	private PreparedStatement prepareStatement(String query, Object[] params) throws SQLException {
	
		PreparedStatement pStmt = prepareStatement(query);
		setParameters(query, params, pStmt);
		return pStmt;
	}
	
	private void setParameters(String query, Object[] params, PreparedStatement pStmt) throws SQLException {
		// The expected count comes from the driver's parameter metadata. Null params counts as
		// zero, so a query without '?' may pass null.
		int numParams = pStmt.getParameterMetaData().getParameterCount();
		if (((params == null) && (numParams != 0)) 
				|| ((params != null) && (params.length != numParams))) {
			
			String msg = "Expected " + numParams + " parameters, got "
				+ (params == null ? 0 : params.length);
			throw new SQLRuntimeException(msg, query, params);
		}
		if (params != null) {
			for (int i = 0 ; i < params.length ; i++) {
				Object param = params[i];
				// String equality, so only a String with the text "null" matches. The trace is
				// printed and binding continues.
				if (stackTraceNullLiteralStringParams && NULL.equals(param)) {
					new SQLRuntimeException("null params", query, params).printStackTrace();
				}
				// Runs after the trace check, so both flags can act on the same parameter.
				if (convertNullLiteralStringParamsToNull && NULL.equals(param)) {
					param = null;
				}
				// JDBC parameter indexes start at 1.
				pStmt.setObject(i + 1, param);
			}
		}
		// Recorded only after every parameter is bound; a count mismatch throws first and is not
		// recorded.
		sqlExecuted.add(new MapEntry<String,Object[]>(query, params));
	}
	
	private PreparedStatement prepareStatement(String query) throws SQLException {
		// Rejected with IllegalArgumentException, which the SQLException catch blocks do not wrap.
		if ((query == null) || (query.length() == 0)) {
			String msg = "Parameter 'query' may not be null or empty, but was " + 
			((query == null) ? null : "empty") + ".";
			throw new IllegalArgumentException(msg);
		}

		return conn.prepareStatement(query);
	}

	/**
	 * The caller advances the cursor and calls the mapper once per row, in order. The result is
	 * never null and is empty when there are no rows.
	 */
	private <T> List<T> mapRows(ResultSet rs, RowToObjectMapper<T> mapper) throws SQLException {
		List<T> objectsFromRows = new ArrayList<T>();
		while (rs.next()) {
			objectsFromRows.add(mapper.rowToObject(rs));
		}
		return objectsFromRows;
	}
	
	/**
	 * Clean up the ResultSet and the Statement (each only if it is not null).  The ResultSet is closed first;
	 * if closing it fails, that failure is thrown, otherwise any failure from closing the statement is thrown.
	 * @param stmt
	 * @param rs
	 * @param origSql
	 * @param params
	 */	
	private void cleanupRsAndStmt(Statement stmt, ResultSet rs, String origSql, Object[] params) {
		cleanupRsAndStmt(stmt, rs, new String[]{origSql}, params);
	}
		
	/**
	 * The result set is closed before its statement, and both closes are attempted even if the
	 * first fails. Catching Throwable also covers Errors.
	 */
	private void cleanupRsAndStmt(Statement stmt, ResultSet rs, String[] origSql, Object[] params) {
		Throwable caughtWhileClosingResults = null;
		
		if (rs != null) {
			try {
				rs.close();
			} catch (Throwable t) {
				caughtWhileClosingResults = t;
			}
		}
		Throwable caughtWhileClosingStatement = null;
		if (stmt != null) {
			try {
				stmt.close();
			} catch (Throwable t) {
				caughtWhileClosingStatement = t;
			}
		}
		if (caughtWhileClosingResults != null) {
			// Chaining happens only when the result-set failure is an SQLException. A non-SQL
			// statement failure is wrapped by its toString text. Otherwise the statement failure
			// is dropped.
			if ((caughtWhileClosingResults instanceof SQLException) && caughtWhileClosingStatement != null) {
				if (caughtWhileClosingStatement instanceof SQLException) {
					((SQLException)caughtWhileClosingResults).setNextException(
							(SQLException)caughtWhileClosingStatement);
				}
				else {
					((SQLException)caughtWhileClosingResults).setNextException(
							new SQLException(caughtWhileClosingStatement.toString()));
				}
			}
			throw new SQLRuntimeException(caughtWhileClosingResults, origSql, params);
		}
		if (caughtWhileClosingStatement != null) {
			throw new SQLRuntimeException(caughtWhileClosingStatement, origSql, params);
		}
	}
	
	Connection getConnection() {
		return conn;
	}
	
	/**
	 * The dump check runs before the listeners. A listener's Exception is logged and later
	 * listeners still run; an Error propagates.
	 */
	void committed(DbLog log) {
		dumpSqlIfTxnThresholdExceeded(log);
		for (Runnable target : commitListeners) {
			try {
				target.run();
			} catch (Exception e) {
				log.log(e);
			}
		}
	}
	
	void dumpSql(String reason, DbLog log) {
		StringBuffer buf = new StringBuffer();
		buf.append(reason + ": \n");
		Printer.PStringBuf bufp = new Printer.PStringBuf(buf,"\n");
		for (Map.Entry<String, Object[]> me : sqlExecuted) {
			SQLRuntimeException.dumpQuery(bufp, me.getKey(), me.getValue());
		}
		log.logInfo(buf.toString());
	}
	
	void dumpSqlIfTxnThresholdExceeded(DbLog log) {
		// Measured from construction, so time before the first statement counts.
		long txnLength = System.currentTimeMillis() - txnStartTime;
		// With a 50 ms threshold and a 100 ms transaction, the SQL is dumped.
		if (logLongTxnThreshhold >= 0 && txnLength >= logLongTxnThreshhold) {
			dumpSql("TRANSACTION LENGTH " + txnLength + "ms EXCEEDES " + logLongTxnThreshhold + "ms", log);
		}
	}
}
