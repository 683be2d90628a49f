/*
 * Assembles a JUnit 3 suite from the classes array, run in array order: the business-object tests
 * first, then the mem package tests, then the hib package tests, and last the db transactional
 * test.
 */
package com.mysql.etools.scratch.bo;

import com.mysql.etools.scratch.pom.db.DbTransactionalTest;
import com.mysql.etools.scratch.pom.hib.HibGraphTest;
import com.mysql.etools.scratch.pom.hib.HibGroupTest;
import com.mysql.etools.scratch.pom.hib.HibInventoryObjectTest;
import com.mysql.etools.scratch.pom.hib.HibMiscTest;
import com.mysql.etools.scratch.pom.hib.HibRuleTest;
import com.mysql.etools.scratch.pom.hib.HibSchedulingTest;
import com.mysql.etools.scratch.pom.hib.HibTransactionalTest;
import com.mysql.etools.scratch.pom.hib.HibTypeTest;
import com.mysql.etools.scratch.pom.hib.HibUserTest;
import com.mysql.etools.scratch.pom.mem.MemoryGraphTest;
import com.mysql.etools.scratch.pom.mem.MemoryGroupTest;
import com.mysql.etools.scratch.pom.mem.MemoryInventoryObjectTest;
import com.mysql.etools.scratch.pom.mem.MemoryMiscTest;
import com.mysql.etools.scratch.pom.mem.MemoryRuleTest;
import com.mysql.etools.scratch.pom.mem.MemorySchedulingTest;
import com.mysql.etools.scratch.pom.mem.MemoryTypeTest;
import com.mysql.etools.scratch.pom.mem.MemoryUserTest;

import junit.framework.Test;
import junit.framework.TestSuite;

public class RefactoringTests {
    /**
     * addTestSuite requires each listed class to be a TestCase subclass; to add a test class,
     * append it to classes.
     */
    static public Test suite() {
        TestSuite suite = new TestSuite("Refactoring test cases");
        // Walks the array by index, so the suite's order is exactly the array's order.
        for (int i = 0; i < classes.length; i++) {
            suite.addTestSuite(classes[i]);
        }
        return suite;
    }

    /**
     * Test classes added to the suite, in this order.
     */
    public static final Class<?> classes[] = {
        BoTest.class,
        HeartbeatTest.class,
        MemoryGroupTest.class,
        MemoryGraphTest.class,
        MemoryInventoryObjectTest.class,
        MemoryMiscTest.class,
        MemoryRuleTest.class,
        MemorySchedulingTest.class,
        MemoryTypeTest.class,
        MemoryUserTest.class,
        HibTransactionalTest.class,
        HibGroupTest.class,
        HibGraphTest.class,
        HibInventoryObjectTest.class,
        HibMiscTest.class,
        HibRuleTest.class,
        HibSchedulingTest.class,
        HibTypeTest.class,
        HibUserTest.class,
        DbTransactionalTest.class,
    };
}
