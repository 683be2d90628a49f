/*
 * Unit of work that asTransaction runs with the thread's TransactionContext.
 */
package com.mysql.etools.scratch.pom.hib;

public interface HibernateAction<T> {
	T execute(TransactionContext context);
}
