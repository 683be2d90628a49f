/*
 * Abstract checks that a PersistenceExecutor runs a PersistenceAction as one transaction; concrete
 * subclasses supply the persistence through PersistenceTestCase. One test checks that a user
 * created inside an action that then throws is gone afterwards. The other checks that Runnables
 * registered with onCommit run once per successful commit, even when one of them throws, and not
 * at all for a failed action.
 */
package com.mysql.etools.scratch.pom;

public abstract class TransactionalTest extends PersistenceTestCase {

    public void testPersistentAction() {
        PersistenceExecutor pe = (PersistenceExecutor) persistence();
        PersistenceAction<Object> pa = new PersistenceAction<Object>() {
            public Object execute(Persistence db) {
                db.createUser("oldag", "password", "role");
                throw new RuntimeException("bad exit");
            }
        };

        // The action always throws, so asTransaction must undo its createUser. The log is cleared
        // so the expected failure is not left behind.
        try {
            pe.asTransaction(pa);
        }
        catch (RuntimeException e) {
            // expected!
            rc().log().clear();
        }
        
        assertNull(persistence().findUser("oldag"));
    }

    public void testOnCommit() {
        PersistenceExecutor pe = (PersistenceExecutor) persistence();
        
        // Counts its calls; when explode is set it throws after counting, so a run is recorded
        // even when it fails.
        class RunMe implements Runnable {
            public int timesRun = 0;
            public boolean explode = false;
            public void run() {
                timesRun++;
                if (explode)
                    throw new RuntimeException("Boom");
            }
        }

        final RunMe runMe1 = new RunMe();
        final RunMe runMe2 = new RunMe();
        runMe2.explode = true;
        final RunMe runMe3 = new RunMe();
        
        PersistenceAction<Long> successAction = new PersistenceAction<Long>() {
            public Long execute(Persistence persistence) {
                persistence.onCommit(runMe1);
                persistence.onCommit(runMe2);
                persistence.onCommit(runMe3);
                return 1L;
            }
        };
        PersistenceAction<Object> failAction = new PersistenceAction<Object>() {
            public Object execute(Persistence persistence) {
                persistence.onCommit(runMe1);
                persistence.onCommit(runMe2);
                persistence.onCommit(runMe3);
                throw new RuntimeException("expected");
            }
        };
        
        assertEquals(0, runMe1.timesRun);
        assertEquals(0, runMe2.timesRun);
        assertEquals(0, runMe3.timesRun);

        assertEquals(log.toString(), 0, log.numErrors());

        // run a successful action -- all Runnables should run
        pe.asTransaction(successAction);
        // runMe2 threw during the commit callbacks. That shows up as one logged error, not an
        // exception out of asTransaction, and runMe3 still ran after it.
        assertEquals(1, log.numErrors()); // exception when runMe2 ran      
        assertEquals(1, runMe1.timesRun);
        assertEquals(1, runMe2.timesRun);
        assertEquals(1, runMe3.timesRun);

        // now run a failing action -- no Runnables should run
        Exception expected = null;
        try {
            pe.asTransaction(failAction);
        }
        catch (Exception e) {
            expected = e;
        }
        assertNotNull(expected);
        // The counts stay at 1 because the failed action registered its callbacks but never
        // committed, so none of them ran.
        assertEquals(1, runMe1.timesRun);
        assertEquals(1, runMe2.timesRun);
        assertEquals(1, runMe3.timesRun);

        // now run the successful action again -- all Runnables should run
        pe.asTransaction(successAction);
        assertEquals(2, runMe1.timesRun);
        assertEquals(2, runMe2.timesRun);
        assertEquals(2, runMe3.timesRun);

        rc().log().clear();
    }
}
