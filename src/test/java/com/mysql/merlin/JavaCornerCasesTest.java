package com.mysql.merlin;

import com.mysql.util.MemoryUtil;

import java.io.File;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import junit.framework.TestCase;

/**
 * Pins down JDK behaviours the code relies on. Methods prefixed x_ do not start with "test", so
 * JUnit 3 skips them.
 */
public class JavaCornerCasesTest extends TestCase {

    public void testDateAndTimeStampEqualsAreBroken() {
        long time = System.currentTimeMillis();
        Date date = new Date(time);
        Timestamp timestamp = new Timestamp(time);

        // Date.equals compares getTime(), but Timestamp.equals(Object) is false for any
        // non-Timestamp, so equality is not symmetric.
        assertEquals("date.equals(timestamp)", true, date.equals(timestamp));
        assertEquals("timestamp.equals(date)", false, timestamp.equals(date));
    }

    @SuppressWarnings("unchecked")
    public void testGenericsAreSoft1() {
        List<String> strings = new ArrayList<String>();
        // The raw alias bypasses generic checks. The Integer is stored, and the failure only
        // surfaces at the cast made when assigning to String.
        List objs = strings;
        objs.add(new Integer(3));
        // assertEquals takes Object, so no String cast is inserted and this passes.
        assertEquals(new Integer(3), strings.get(0));

        ClassCastException expected = null;
        String str1 = null;
        try {
            str1 = strings.get(0);
        } catch (ClassCastException e) {
            expected = e;
        }
        assertNotNull("got: " + str1, expected);
    }

    @SuppressWarnings("unchecked")
    public void testGenericsAreSoft2() {
        List objs = new ArrayList();
        List<String> strings = objs;
        strings.add("foo");

        String str0 = strings.get(0); // works, yes this is string
        assertEquals("foo", str0);

        objs.add(new Integer(3));
        assertEquals(new Integer(3), objs.get(1));
        assertEquals(new Integer(3), strings.get(1));
        ClassCastException expected = null;
        try {
            String str1 = strings.get(1); //hurray! exception
            fail(str1);
        } catch (ClassCastException e) {
            expected = e;
        }
        assertNotNull(expected);
    }

    public void testAutoBoxing() {
        // int == Integer unboxes the Integer and compares values.
        boolean intsEquallity = getInt(1) == integerFunc(1);
        boolean intetgersintEquallity = integerFunc(1) == getInt(1);
        assertEquals("intsEquallity", true, intsEquallity);
        assertEquals("intetgersintEquallity", true, intetgersintEquallity);
        // Integer == Integer compares references, and new Integer always creates a distinct
        // object.
        boolean intetgersEquallity = integerFunc(1) == integerFunc(1);
        assertEquals("intetgersintEquallity", false, intetgersEquallity);
        NullPointerException expected = null;
        try {
            // Unboxing a null Integer throws NullPointerException.
            intetgersintEquallity = integerFunc(0) == getInt(0);
        } catch (NullPointerException e) {
            expected = e;
        }
        assertNotNull("this is weird: " + intetgersintEquallity, expected);
    }

    public Integer integerFunc(int i) {
        if (i == 0) {
            return null; // watch out for NPE if you try to auto-unbox null Integer
        }
        return new Integer(i);
    }

    public int getInt(int i) {
        return i;
    }

    public void testFileConstructionDefaults() throws Exception {
        String fileName = "config.properties";
        // A null parent, File or String, leaves just the child as the path.
        File file0 = new File((File) null, fileName);
        assertNotNull(file0);
        File file1 = new File((String) null, fileName);
        assertNotNull(file1);

        assertEquals(fileName, file0.getPath());
        assertEquals(fileName, file1.getPath());

        String userDirName = System.getProperty("user.dir");
        assertNotNull(userDirName);
        File userDir = new File(userDirName, fileName);
        // A relative path resolves against user.dir when made canonical.
        assertEquals(userDir.getCanonicalPath(), file1.getCanonicalPath());

        // An empty-string parent, unlike null, resolves the child against the filesystem root, the
        // same as File.separator.
        File file3 = new File("", fileName);
        File file2 = new File(File.separator, fileName);
        assertEquals(file2, file3);
    }

    public void testFileDoesNotExistGetCanonicalFile() throws Exception {
        File tmp = new File(System.getProperty("java.io.tmpdir"));
        File dirNotExist = new File(tmp, "foo_" + System.currentTimeMillis());
        File doesNotExist = new File(dirNotExist, "bar");
        // getCanonicalFile does not require the file or its directory to exist.
        assertNotNull(doesNotExist.getCanonicalFile());
    }

    public void testCanNotPutNullInProperties() throws Exception {
        // HashMap accepts null values; Hashtable and so Properties throw NullPointerException.
        Map map = new HashMap(); // no NPE
        map.put("foo", null);
        
        map = new Hashtable();
        NullPointerException expected = null;
        try {
            map.put("foo", null);
        } catch (NullPointerException e) {
            expected = e;
        }
        assertNotNull(expected);

        expected = null;
        try {
            Properties props = System.getProperties();
            props.setProperty("foo", null);
        } catch (NullPointerException e) {
            expected = e;
        }
        assertNotNull(expected);
    }

/*
       Issues about Strings memory usage:
       
       A string extracted as a substring of a much larger string may retain a
       reference to the larger string. Parsing data out of a big string can
       therefore keep it alive.
*/



    public void testInternExample() {

        final String permGenString = "This is a test string literal in permGen";
        final String permGenSubString = "test";

        // Characters 10 to 13 are "test", held in a new String rather than the literal.
        String sub = permGenString.substring(10, 14);
        assertEquals(permGenSubString, sub);
        assertNotSame(permGenSubString, sub);
        
        // intern returns the pooled instance, which is the literal object itself.
        sub = sub.intern();

        assertSame(permGenSubString, sub);        
    }
    
    public interface GetStringValue {
        public String getStringValue(String value);
    }
    
    /**
     * This test case runs GC multiple times and checks memory statistics.
     * Memory statistics vary greatly and it is hard to be in sync with GC.
     * The test case fails if the GC does not reclaim enough memory.
     */
    public void x_testStringMemoryUsageStringIntern() {
        checkStringMemoryUsage(new GetStringValue() {
            public String getStringValue(String value) {
                return value.intern();
            }
        });
    }

    /**
     * see {@link #x_testStringMemoryUsageStringIntern()} 
     */
    public void x_testStringMemoryUsageStringCopy() {
        checkStringMemoryUsage(new GetStringValue() {
            public String getStringValue(String value) {
                return new String(value.toCharArray());
            }
        });
    }

    public void checkStringMemoryUsage(GetStringValue func) {
        MemoryUtil memoryUtil = new MemoryUtil();
        // get the base line of memory usage, before allocating the big String.
        memoryUtil.runGC(2);
        long baseMemory = memoryUtil.used(); 

        StringBuilder builder = new StringBuilder();
        // Builds "x0" through "x999999" into one large string.
        for (int i = 0; i < 1000000; i++) {
            builder.append("x"+i);
        }
        String hugeString = builder.toString();
        
        memoryUtil.runGC(2);
        long usedMemory1 = memoryUtil.used(); 

        // discard builder, should lose string builder used memory
        builder = null;
        memoryUtil.runGC(2);
        long usedMemory2 = memoryUtil.used(); 
        // Dropping the builder must free its buffer.
        assertTrue(usedMemory2 < usedMemory1); 

        // now let's make it small
        String littleString = hugeString.substring(100, 115);

        // discard the big string, should lose hugeString's memory
        // there might yet be other objects that are currently reachable, but
        // soon to be unused (e.g. FinalReferenceObject). Thus, multiple calls
        // are required.
        hugeString = null;
        memoryUtil.runGC(2);

        // Don't verify new usage to be smaller than old usage, since including the
        // smaller string on the users side could actually increase the memory used,
        // although the hugeString will be garbage collected.
        long usedMemory3 = memoryUtil.used(); 
        assertTrue(usedMemory3 >= usedMemory2); 

        // now we apply our function. It might scan littleString, creating a huge number
        // of substrings, e.g. to tokenize it. It might also keep a reference!
        littleString = func.getStringValue(littleString);

        // the garbage collection will cleanup the mess it made
        memoryUtil.runGC(4);
        long usedMemory4 = memoryUtil.used(); 
        // Passes only if func's result holds no reference to hugeString's storage. A plain
        // substring can keep that storage reachable.
        assertTrue(usedMemory4 < usedMemory3); 
        
        assertNotNull(littleString);
        littleString = null;
        memoryUtil.runGC(4); // interned strings should be GCed now
        long usedMemory5 = memoryUtil.used();
        // now that littleString is gone, memory usage must be smaller than the base (ugly internal stuff
        // might keep it above the base.
        assertTrue(usedMemory5 <= baseMemory);
    }

    /**
     * Checks that short-lived interned strings are garbage collected. 
     */
    public void x_testInternedStringsAreGarbageCollected() {
        MemoryUtil memoryUtil = new MemoryUtil();

        // Fixed characters, so both intern calls look up the same value.
        final char [] c= new char[] {'x', 'z', '6', 'R', '2', 'd', '#', ']' };
        // create this string in perm gen.
        String s1 = new String(c).intern();
        // get its identity hash
        int identity1 = System.identityHashCode(s1);
        // forget about it
        s1 = null;
        // should be collected now.
        memoryUtil.runGC(4);
        // again
        String s2 = new String(c).intern();
        int identity2 = System.identityHashCode(s2);
        // we get another identity!
        boolean sameIdentity = identity1 == identity2;
        // A different identity hash is taken as proof that the first interned instance was
        // collected.
        assertEquals(false, sameIdentity);
    }
}
