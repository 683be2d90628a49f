/*
 * StrTest checks the instance and static helpers of Str on one instance that has literal-null
 * handling on and "\n" as separator. Reports go to a TestLog. tearDown prints whatever was logged,
 * so literal-null reports raised during a test are shown on standard error.
 */
package com.mysql.util;

import com.mysql.util.jdbctemplate.TestLog;

import junit.framework.TestCase;

public class StrTest extends TestCase {
    private Str str;

    private TestLog log;

    @Override
    protected void setUp()
    {
        log = new TestLog();
        // Using TestLog keeps literal-null reports out of standard error until tearDown decides to
        // print them.
        str = new Str(log, "\n", true);
    }

    @Override
    protected void tearDown() {
        String output = log.toString();
        // Nothing is printed when the log stayed empty.
        if (output==null || "".equals(output)) {
            return;
        }
        System.err.println(output);
    }

    public void testContainsIgnoreCase() throws Exception{
        assertTrue(str.containsIgnoreCase("foobarbaz", "bar"));
        assertTrue(str.containsIgnoreCase("foobarbaz", "BAR"));
        assertTrue(str.containsIgnoreCase("fooBARbaz", "bar"));
        assertFalse(str.containsIgnoreCase("foobarbaz", "whiz"));
    }

    public void testShortName()
    {
        assertEquals("String", str.shortClassName(String.class));
    }

    public void testReplace()
    {
        String before = "foobarrbazbarwhiz";
        String expected = "fooxyzzrbazxyzzwhiz";
        assertEquals(expected, str.replace(before, "bar", "xyzz"));
    }


    public void testDequote() {
        String exp = "foo";
        String recv = str.dequote(exp);
        assertEquals(exp, recv);
        exp = "\"foo";
        recv = str.dequote(exp);
        assertEquals(exp, recv);
        exp ="foo\"";
        recv = str.dequote(exp);
        assertEquals(exp, recv);
        exp = "foo";
        recv = str.dequote("\"foo\"");
        assertEquals(exp, recv);
    }


    public void testBigException() {

        // Builds a chain of 100 exceptions, each one the cause of the next. The trace prints the
        // causes too, so every message TEST_0 through TEST_99 must appear in the output.
        final int NESTING_DEPTH = 100;
        Exception bigGuy = null;
        for (int i = 0; i< NESTING_DEPTH; i++) {
            bigGuy = new Exception("TEST_"+i, bigGuy);
        }

        String output = str.stackToString(bigGuy);
        assertTrue("size only "+output.length(), output.length()>4*1024);
        for (int i = 0; i< NESTING_DEPTH; i++) {
            String find = "TEST_"+i;
            if (output.indexOf(find)<0) {
                fail("expected <"+find+"> in <" + output + ">");
            }
        }
    }

    public void testFindBetween(){
        assertEquals("foo", str.findBetween("<test>foo</test>", "<test>", "</test>"));
        // Adjacent tags give the empty string, which is different from the null returned when a
        // tag is missing.
        assertEquals("", str.findBetween("<test></test>", "<test>", "</test>"));
        assertEquals(null, str.findBetween("<test>foo", "<test>", "</test>"));
        assertEquals(null, str.findBetween(null, "<test>", "</test>"));
        assertEquals(null, str.findBetween("<test></test>", "<test>", null));
    }
    
    public void testTruncate() {
        assertEquals("ABCDEF", Str.truncate("ABCDEF", 6));
        // The ellipsis counts toward the length.
        assertEquals("AB...", Str.truncate("ABCDEF", 5));
        // A length below 3 leaves no room for the ellipsis, so the string is cut bare.
        assertEquals("AB", Str.truncate("ABCDEF", 2));
        assertEquals("", Str.truncate("ABCDEF", 0));
    }

    public void testNewlineToBreak() {
        assertEquals("", Str.newlineToBreak(""));
        assertEquals("<br />", Str.newlineToBreak("\n"));
        assertEquals("<br />", Str.newlineToBreak("\r\n"));
        // "\n\r" gives two breaks, since "\r\n?" takes a CR only together with a following LF.
        assertEquals("<br /><br />", Str.newlineToBreak("\n\r"));
        assertEquals("<br /><br />", Str.newlineToBreak("\r\r"));
        assertEquals("<br />XX<br />", Str.newlineToBreak("\rXX\n"));
        
        assertEquals("<br />", Str.newlineToBreak("\u0085"));
        assertEquals("<br />", Str.newlineToBreak("\u2028"));
        assertEquals("<br />", Str.newlineToBreak("\u2029"));
    }
}
