/*
 * Pairs a session with callbacks that run once the transaction commits.
 */
package com.mysql.etools.scratch.pom.hib;

import com.mysql.util.jdbctemplate.DbLog;

import java.util.ArrayList;
import java.util.List;

import org.hibernate.Session;

public class TransactionContext {
    private final Session session;
    private final List<Runnable> commitListeners;

    public TransactionContext(Session session) { 
        super(); 
        this.session = session;
        this.commitListeners = new ArrayList<Runnable>();
    } 

    public Session session() { 
		return session; 
	}
    
    public void onCommit(Runnable runnable) {
    	commitListeners.add(runnable);
    }
    
    /**
     * Runs listeners in the order they were added; an exception in one is logged, or printed when
     * there is no log, and the remaining listeners still run.
     */
    void committed(DbLog log) {
    	for (Runnable target : commitListeners) {
    		try {
				target.run();
			} catch (Exception e) {
				if (log == null) {
					e.printStackTrace();
				} else {
					log.log(e);
				}
			}
    	}
    }
    
}
