/*
 * Builds a Hibernate session factory from a config file plus connection settings and runs actions
 * in transactions. asTransaction keeps one TransactionContext per thread, so nested calls on the
 * same thread join the outer transaction. Only the outermost call commits or rolls back, and after
 * a commit it runs the commit listeners.
 */
package com.mysql.etools.scratch.pom.hib;

import com.mysql.merlin.server.Settings;
import com.mysql.util.Files;
import com.mysql.util.jdbctemplate.DbLog;

import java.io.File;

import org.hibernate.SessionFactory;
import org.hibernate.Transaction;
import org.hibernate.cfg.Configuration;

/**
 * Wrapper that hides several Hibernate api details in the service of running a HibernateAction.
 */
public class HibernateExecutor  {
	private SessionFactory sessionFactory;
	/**
	 * Holds the open context for the current thread, or null when none is open.
	 */
	private ThreadLocal<TransactionContext> transactionContextStash;
	private DbLog log; // set optionally for logging only

	public HibernateExecutor(File hfile, Settings ds) {
		super();
		Configuration cfg = new Configuration();
		cfg.configure(hfile);
		// The URL, user and password from Settings override any values the config file holds.
		cfg.setProperty("hibernate.connection.url", ds.jdbcConnectString());
		cfg.setProperty("hibernate.connection.username", ds.getUserId());
		cfg.setProperty("hibernate.connection.password", ds.getPasswd());
		sessionFactory = cfg.buildSessionFactory();
		transactionContextStash = new ThreadLocal<TransactionContext>();
	}
	
	public void setLog(DbLog log) {
		this.log = log;
	}
		
	public DbLog log() {
		return log;
	}
	
	public HibernateExecutor(Settings settings) {
		this(Files.fromResource(HibernateExecutor.class, "hibernate.cfg.mysqldb.xml"), settings);
	}

	/**
	 * Closes the session factory; transactions started afterwards fail.
	 */
	public synchronized void close() {
		sessionFactory.close();
		sessionFactory = null;
	}
	
	/**
	 * Adapts a Runnable; the action's null result is discarded.
	 */
	public void asTransaction(final Runnable runnable) {
		HibernateAction<Object> ha = new HibernateAction<Object>() { 
			public Object execute(TransactionContext context) {
				runnable.run();
				return null;
			}};
		this.asTransaction(ha);
	}

	/**
	 * A nested call neither commits nor rolls back, so an exception it throws is left for the
	 * outer call to roll back.
	 */
	public <T> T asTransaction(HibernateAction<T> action) {
		TransactionContext context = transactionContextStash.get();
		if (context != null) {
			// already inside a transaction on this thread: join it
			return action.execute(context);
		} else {
			// Shares the lock with close, so no context is created from a factory that is being
			// closed.
			synchronized (this) {
				if (sessionFactory == null)
					throw new IllegalStateException("closed");
				context = new TransactionContext(sessionFactory.getCurrentSession());
			}
		}
		transactionContextStash.set(context);
		boolean successfulCommit = false;
		Transaction tx = null;
		try {
			tx = context.session().beginTransaction();
			if (tx == null) {
				throw new RuntimeException(Transaction.class + " == null !?");
			}

			T result = action.execute(context);
			
			tx.commit();
			successfulCommit = true;
			// Cleared before the listeners run, so a listener that calls asTransaction starts a
			// new transaction instead of joining the committed one.
			transactionContextStash.set(null);
			context.committed(log);
			return result;
		} finally {
			// Rolls back on any exit without a commit; a failing rollback is only printed, so the
			// original exception still propagates.
			if (!successfulCommit && tx != null) {
				try {
					tx.rollback();
				} catch (Throwable t) {
					t.printStackTrace();
				}
			}
			transactionContextStash.set(null);
		}
	}
}
