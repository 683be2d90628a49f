/*
 * Assembles the top-level JUnit 3 suite from nested named suites. The Java corner-case and
 * test-utility suites come first, then the area suites built by their own suite() methods, and
 * last the suite that closes the MXJ database.
 */
package com.mysql.merlin;

import com.mysql.etools.scratch.bo.RefactoringTests;

import junit.framework.Test;
import junit.framework.TestSuite;

public class AllTests {
    public static Test suite() {
        TestSuite suite = new TestSuite("Enterprise Tools All Tests test suite");
        
        TestSuite cornerTests = new TestSuite("Java corner test cases");
        cornerTests.addTestSuite(JavaCornerCasesTest.class);
        suite.addTest(cornerTests);
        
        TestSuite utilitiesTests = new TestSuite("Test Utilities test cases");
        utilitiesTests.addTestSuite(TestUtilTest.class);
        suite.addTest(utilitiesTests);
        
        suite.addTest(UtilTests.suite());
        suite.addTest(PersistenceTests.suite());
        suite.addTest(SimpleModelTests.suite());
        suite.addTest(ServiceTests.suite());
        suite.addTest(UiComponentTests.suite());
        suite.addTest(RefactoringTests.suite());

        // MXJ has to come last!!!
        {
            // CloseMXJ shuts down the mysqld that the database tests rely on, so any suite added
            // after this block would run without it.
            TestSuite mxjTests = new TestSuite("MXJ test cases");
            mxjTests.addTestSuite(CloseMXJ.class);
            suite.addTest(mxjTests);
        }
        return suite;
    }
}
