package com.mysql.util.jdbctemplate;

import java.sql.SQLException;
import java.util.Arrays;

import com.mysql.util.Printer;

/**
 * Unchecked wrapper for a failed statement. The message names the SQL and its parameters.
 */
public class SQLRuntimeException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	/** The server's code for a duplicate entry in a unique key. */
	private static final int ER_DUP_ENTRY = 1062;

	public SQLRuntimeException(Throwable cause) {
		super(cause);
	}

	public SQLRuntimeException(Throwable cause, String sql, Object[] params) {
		super(cause + dump(sql, params), cause);
	}

	public SQLRuntimeException(Throwable cause, String[] sqls, Object[] params) {
		super(cause + dump(Arrays.toString(sqls), params), cause);
	}

	public SQLRuntimeException(String message, String sql, Object[] params) {
		super(message + dump(sql, params));
	}

	private static String dump(String sql, Object[] params) {
		StringBuffer buf = new StringBuffer();
		Printer out = new Printer.PStringBuf(buf, "\n");
		out.println();
		dumpQuery(out, sql, params);
		return buf.toString();
	}

	/**
	 * Writes the SQL on one line, then one line per parameter; nested arrays (batch parameters)
	 * are written whole.
	 */
	public static void dumpQuery(Printer out, String sql, Object[] params) {
		out.println(sql);
		if (params != null) {
			for (int i = 0; i < params.length; i++) {
				out.println("  [" + (i + 1) + "] " + Arrays.deepToString(new Object[] { params[i] }));
			}
		}
	}

	/**
	 * The vendor code of the first SQLException among the causes, or 0 when there is none (as
	 * for an SQLException made without a code).
	 */
	public int getErrorCode() {
		for (Throwable t = getCause(); t != null; t = t.getCause()) {
			if (t instanceof SQLException) {
				return ((SQLException) t).getErrorCode();
			}
		}
		return 0;
	}

	public boolean isDuplicateKey() {
		return getErrorCode() == ER_DUP_ENTRY;
	}
}
