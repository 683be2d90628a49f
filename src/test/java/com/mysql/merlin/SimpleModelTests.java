package com.mysql.merlin;

import junit.framework.Test;
import junit.framework.TestSuite;

/**
 * The suite that AllTests names for the simple model. The project holds no simple model classes,
 * so the suite has no members.
 */
public class SimpleModelTests {
    public static Test suite() {
        return new TestSuite("Simple model test cases");
    }
}
