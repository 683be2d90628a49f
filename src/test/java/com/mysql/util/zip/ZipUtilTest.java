/*
 * Drives the zip traversal classes against a test.jar resource holding four file entries, and
 * checks which entries each visitor receives and their sizes or text. Each test opens a fresh
 * stream, which is needed since ZipInflater closes its stream after one pass. Results are
 * collected into maps keyed by entry name, so assertions can check both which names arrived and
 * what was read.
 */
package com.mysql.util.zip;

import com.mysql.util.ByteBuffer;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import junit.framework.TestCase;

/**
 *
 * testing ZipUtil
 *
 */
public class ZipUtilTest extends TestCase {

    /**
     * Must equal readme.txt exactly; testStringZipVisitor also asserts that entry is 118
     * characters long, so this constant has that length too.
     */
    private static final String text = ("This is an example jar file for testing purposes.\n\nrandom.dat = random data\ndd if=/dev/urandom of=random.dat count=2\n\n");

    
    public void testVisitor() throws Exception {
        InputStream jis = getTestJar();

        ZipInflater zi = new ZipInflater(jis);

        final Map<String, Integer> files = new HashMap<String, Integer>();
        InputStreamZipInflater.Visitor visitor = new InputStreamZipInflater.Visitor() {
            @Override
            public void go(String name, InputStream is) {
                try {
                    processEntry(files, name, is);
                } catch (Throwable t) {
                    // Catching here keeps a failure on one entry from escaping
                    // ZipInflater.forEach, which catches only IOException and lets visitor
                    // exceptions end the whole pass.
                    log(t);
                }
            }

            @Override
            public void log(Throwable t) {
                t.printStackTrace();
            }

        };
        zi.forEach(visitor);
        // Only file entries are counted, since ZipInflater skips directory entries;
        // Directory/empty is such a file, holding zero bytes.
        assertEquals(4, files.size());
        assertTrue(files.containsKey("META-INF/MANIFEST.MF"));
        assertEquals(70, files.get("META-INF/MANIFEST.MF").intValue());
        assertTrue(files.containsKey("Directory/empty"));
        assertEquals(0, files.get("Directory/empty").intValue());
        assertTrue(files.containsKey("random.dat"));
        assertEquals(1024, files.get("random.dat").intValue());
        assertTrue(files.containsKey("readme.txt"));
        assertEquals(118, files.get("readme.txt").intValue());
    }

    /**
     * Fails the test early when test.jar is missing beside this class on the classpath, because
     * getResourceAsStream then returns null.
     */
    private InputStream getTestJar() {
        InputStream jis = getClass().getResourceAsStream("test.jar");
        assertNotNull(jis);
        return jis;
    }

    
    public void testFilterZipInflater() {
        InputStream jis = getClass().getResourceAsStream("test.jar");
        assertNotNull(jis);

        ZipInflater zi = new ZipInflater(jis);
        // Expect two survivors: only random.dat and readme.txt begin with r, and the filter needs
        // the whole name to match the pattern.
        FilterZipInflater fzi = new FilterZipInflater(zi, "r.*");

        final Map<String, Integer> files = new HashMap<String, Integer>();
        InputStreamZipInflater.Visitor visitor = new InputStreamZipInflater.Visitor() {
            @Override
            public void go(String name, InputStream is) {
                try {
                    processEntry(files, name, is);
                } catch (Throwable t) {
                    log(t);
                }
            }

            @Override
            public void log(Throwable t) {
                t.printStackTrace();
            }

        };
        fzi.forEach(visitor);
        assertEquals(2, files.size());
        assertFalse(files.containsKey("META-INF/MANIFEST.MF"));
        assertFalse(files.containsKey("Directory/empty"));
        assertTrue(files.containsKey("random.dat"));
        assertEquals(1024, files.get("random.dat").intValue());
        assertTrue(files.containsKey("readme.txt"));
        assertEquals(118, files.get("readme.txt").intValue());
    }

    /**
     * Tests names with endsWith, so ".dat" accepts random.dat; an empty suffix would accept every
     * name.
     */
    private class SuffixMatcher implements HandlerZipInflater.Matcher {

        private final String suffix;

        public SuffixMatcher(String suffix) {
            this.suffix = suffix;
        }

        @Override
        public boolean match(String name) {
            return name.endsWith(this.suffix);
        }
    };

    
    public void testHandlerZipInflater() {
        InputStream jis = getClass().getResourceAsStream("test.jar");
        assertNotNull(jis);

        ZipInflater zi = new ZipInflater(jis);
        HandlerZipInflater hzi = new HandlerZipInflater(zi);

        final Map<String, byte[]> binary = new HashMap<String, byte[]>();
        final Map<String, String> txt = new HashMap<String, String>();
        final Map<String, String> rest = new HashMap<String, String>();

        ByteArrayZipVisitor bazv = new ByteArrayZipVisitor() {
            @Override
            public void go(String name, byte[] bytes) {
                binary.put(name, bytes);
            }
        };
        // Handlers are tried in the order added and the first match wins, so .dat and .txt entries
        // are claimed here before the catch-all below.
        hzi.addHandler(new SuffixMatcher(".dat"), bazv);

        StringZipVisitor szv = new StringZipVisitor() {

            @Override
            public void go(String name, String string) {
                txt.put(name, string);
            }
        };
        hzi.addHandler(new SuffixMatcher(".txt"), szv);

        StringZipVisitor szv2 = new StringZipVisitor() {

            @Override
            public void go(String name, String string) {
                rest.put(name, string);
            }
        };
        // allMatcher accepts every name, so it must be added last; placed first, it would take all
        // four entries and leave binary and txt empty.
        hzi.addHandler(HandlerZipInflater.allMatcher, szv2);

        hzi.forEach();

        assertEquals(2, rest.size());
        assertTrue(rest.containsKey("META-INF/MANIFEST.MF"));
        assertTrue(rest.containsKey("Directory/empty"));

        assertEquals(1, binary.size());
        assertTrue(binary.containsKey("random.dat"));
        // random.dat goes through ByteArrayZipVisitor, so its raw 1024 bytes are kept rather than
        // decoded to text.
        assertEquals(1024, binary.get("random.dat").length);

        assertEquals(1, txt.size());
        assertTrue(txt.containsKey("readme.txt"));
        assertEquals(text, txt.get("readme.txt"));
    }

    public void testByteArrayZipVisitor() {
        InputStream jis = getTestJar();

        final Map<String, Integer> files = new HashMap<String, Integer>();

        ByteArrayZipVisitor bazv = new ByteArrayZipVisitor() {

            @Override
            public void go(String name, byte[] bytes) {
                try {
                    // bytes.length is the entry's uncompressed size, since the base class buffers
                    // the whole stream before calling this overload.
                    files.put(name, bytes.length);
                } catch (Throwable t) {
                    log(t);
                }
            }
        };

        ZipInflater zi = new ZipInflater(jis);
        // The anonymous subclass inherits the stream-to-byte[] conversion and stack-trace logging,
        // so it only records lengths.
        zi.forEach(bazv);

        assertEquals(4, files.size());
        assertTrue(files.containsKey("META-INF/MANIFEST.MF"));
        assertEquals(70, files.get("META-INF/MANIFEST.MF").intValue());
        assertTrue(files.containsKey("Directory/empty"));
        assertEquals(0, files.get("Directory/empty").intValue());
        assertTrue(files.containsKey("random.dat"));
        assertEquals(1024, files.get("random.dat").intValue());
        assertTrue(files.containsKey("readme.txt"));
        assertEquals(118, files.get("readme.txt").intValue());
    }

    public void testStringZipVisitor() {
        InputStream jis = getTestJar();

        final Map<String, String> files = new HashMap<String, String>();

        StringZipVisitor szv = new StringZipVisitor() {
            @Override
            public void go(String name, String string) {
                files.put(name, string);
            }
        };

        ZipInflater zi = new ZipInflater(jis);
        zi.forEach(szv);

        assertEquals(4, files.size());
        assertTrue(files.containsKey("META-INF/MANIFEST.MF"));
        assertEquals(70, files.get("META-INF/MANIFEST.MF").length());
        assertTrue(files.containsKey("Directory/empty"));
        assertEquals(0, files.get("Directory/empty").length());
        assertTrue(files.containsKey("random.dat"));
        // random.dat is decoded as text too; only its presence is checked, since its length as a
        // String depends on the charset.
        assertTrue(files.containsKey("readme.txt"));
        assertEquals(118, files.get("readme.txt").length());
        assertEquals(text, files.get("readme.txt"));
    }

    private void processEntry(Map<String, Integer> files, String name, InputStream is) {
        ByteBuffer bb = new ByteBuffer();
        bb.append(is);
        // Stores only the byte count of what ByteBuffer collected from the stream, so tests using
        // this helper compare sizes, not contents.
        files.put(name, bb.getBytes().length);
    }

}
