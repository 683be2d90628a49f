/*
 * Copies rows from dc_integer_old, dc_varchar_old and dc_float_old into dc_integer, dc_varchar and
 * dc_float, using one background thread for each old table found at construction. Each thread
 * repeatedly inserts one chunk of rows not yet copied and then sleeps, and it drops its old table
 * once a chunk inserts nothing. start launches the threads, shutdown sets a shared volatile flag
 * and joins them, and isComplete reports whether all of them have terminated.
 */
package com.mysql.merlin.server.collect;

import com.mysql.merlin.server.ResourceContainer;
import com.mysql.util.ThreadUtil;
import com.mysql.util.jdbctemplate.ActionExecutor;
import com.mysql.util.jdbctemplate.DatabaseAction;
import com.mysql.util.jdbctemplate.JDBCTemplate;

class OldDcTableMigrator {

	private final ResourceContainer rc;

	/**
	 * An old row is copied only when no new row has the same collect_id and the same begin and end
	 * times converted from seconds to milliseconds (90 becomes 90000). Because of this, rerunning
	 * after a partial copy skips rows already moved. runInner replaces %TABLE% with the table
	 * name, and the LIMIT parameter receives the chunk size.
	 */
	private static final String migrateSql = "INSERT INTO %TABLE%" +
			"    SELECT old.collect_id, old.value, " +
			"          unix_timestamp(old.begin_time)*1000 AS bt, " +
			"          unix_timestamp(old.end_time)*1000 AS et " +
			"     FROM %TABLE%_old old LEFT JOIN %TABLE% new " +
			"       ON (old.collect_id=new.collect_id AND " +
			"           unix_timestamp(old.begin_time)*1000 = new.begin_time AND " +
			"           unix_timestamp(old.end_time)*1000 = new.end_time) " +
			"    WHERE (new.collect_id IS NULL AND " +
			"           new.end_time IS NULL AND " +
			"           new.begin_time IS NULL) " +
			" ORDER BY old.collect_id DESC, " +
			"          old.end_time DESC, " +
			"          old.begin_time DESC " +
			"    LIMIT ?";

	/**
	 * shutdown writes this flag and the worker loops read it on other threads, which is why it is
	 * volatile.
	 */
	private volatile boolean shutdown = false; 
	private final Thread integerThread;
	private final Thread floatThread;
	private final Thread varcharThread;

	OldDcTableMigrator(ResourceContainer rc) {
		this.rc = rc;
		this.integerThread = getThread("dc_integer");
		this.varcharThread = getThread("dc_varchar");
		this.floatThread = getThread("dc_float");
	}

	private Thread getThread(final String table) {
		final String oldTable = table+"_old";
		// Returns null when there is no old table, so every later use of the thread fields checks
		// for null.
		if(rc.dbOps().tableExists(oldTable)) {
			final String name = table + " migrator";
			Runnable target = new Runnable() {
				public void run() {
					try {
						runInner(table);
					} catch(RuntimeException e) {
						e.printStackTrace();
						rc.log("DataCollection", e);
					}
				}
				@Override
				public String toString() {
					return name;
				}
			};
			return new Thread(target, name);
		}
		return null;
	}

	void start() {
		startThreadIfNotNull(integerThread);
		startThreadIfNotNull(varcharThread);
		startThreadIfNotNull(floatThread);
	}

	private void startThreadIfNotNull(Thread thread) {
		if(thread != null) {
			thread.start();
		}
	}

	void shutdown() {
		this.shutdown = true;
		joinIfNotNull(integerThread);
		joinIfNotNull(varcharThread);
		joinIfNotNull(floatThread);
	}

	private void joinIfNotNull(Thread t) {
		if(t != null) {
			ThreadUtil.joinNoThrow(t, 1000, rc);
		}
	}

	private void runInner(String table) {
		String sql = rc.str().replace(migrateSql, "%TABLE%", table);
		Integer sleep = rc.getSettings().getDcMigrationSleep();
		Integer rows = Integer.valueOf(1);
		// rows starts at 1 so the loop runs at least once, and a failed chunk is logged while the
		// previous count is kept, so the loop retries. For example, with a chunk size of 1000 and
		// 2500 rows to copy, the chunks insert 1000, 1000, 500 and 0, each followed by a sleep.
		while(!shutdown && rows.intValue() > 0) {
			try {
				rows = Integer.valueOf(migrateChunk(sql));
			} catch(RuntimeException e) {
				rc.log("DataCollection", e);
			}
			if(!shutdown) {
				// The setting is in seconds, and multiplying by 1000L does the arithmetic in long.
				ThreadUtil.sleep(sleep*1000L);
			}
		}
		// This point is also reached on shutdown, but the old table is dropped only when the last
		// chunk copied nothing, so an unfinished migration keeps its source table.
		if(rows.intValue() == 0) {
			rc.dbOps().dropTableIfExists(table+"_old");
		}
	}

	private int migrateChunk(final String sql) {
		ActionExecutor ae = rc.dbOps().getActionExecutor();
		// The chunk size is read for every chunk, so a changed setting applies from the next chunk
		// on.
		final Integer chunk = rc.getSettings().getDcMigrationChunkSize();
		return ae.execute(new DatabaseAction<Integer>() { public Integer execute(JDBCTemplate jdbc) {
			Object [] params = {chunk};
			int rows = jdbc.executeUpdate(sql, params);
			return Integer.valueOf(rows);
		}}).intValue();
	}

	public boolean isComplete() {
		return isComplete(integerThread) && isComplete(floatThread) && isComplete(varcharThread);
	}

	private boolean isComplete(Thread t) {
		// A thread that was never created counts as complete, while one created but not yet
		// started is in state NEW and counts as incomplete.
		return t == null || t.getState().equals(Thread.State.TERMINATED);
	}

}
