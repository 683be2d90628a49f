/*
 * Unit tests for Files. Each test gets a fresh directory under the Java temp folder, named with
 * the current time, and tearDown deletes it again. The tests cover tree deletion, extension and
 * backup-name rules, shifting of backup generations, round trips of escaped property values, and
 * finding class-path resources, including names with spaces.
 */
package com.mysql.util;

import com.mysql.merlin.server.MerlinServiceTestCase;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.util.List;
import java.util.Properties;

import junit.framework.TestCase;

import org.apache.commons.io.FileUtils;

public class FilesTest extends TestCase {
  
  private File testDir;

  @Override
  protected void setUp() {
    testDir = Files.tmp("FilesTest_" + System.currentTimeMillis());
    testDir.mkdirs();
  }
  
  @Override
  protected void tearDown() {
    Files.deleteTree(testDir);
  }

  public void testTempDir() {
    String property = System.getProperty(Files.JAVA_IO_TMPDIR);
    assertNotNull(property);
    File javaTmp = new File(property);
    assertEquals(javaTmp.getPath(), true, javaTmp.exists());
  }
  
  public void testDeleteTree() throws FileNotFoundException {
    File foo = new File(testDir, "foo");
    File bar = new File(foo, "bar");
    bar.mkdirs();
    assertTrue(bar.exists());

    File baz = new File(foo, "baz");
    FileOutputStream fos = new FileOutputStream(baz);
    PrintWriter out = new PrintWriter(fos);
    out.print("baz");
    out.close();
    assertTrue(baz.exists());
    assertEquals(3, baz.length());

    // deleteTree empties foo depth-first (the empty directory bar and the 3-byte file baz) before
    // deleting foo itself, so that final delete succeeds and returns true.
    assertTrue(Files.deleteTree(foo));
    assertFalse(baz.exists());
    assertFalse(foo.exists());
  }

  public void testExtention() {
    // The extension is whatever follows the last dot, so "foo.bar.baz" gives "baz".
    assertEquals("bar", Files.extension("foo.bar"));
    assertEquals("baz", Files.extension("foo.bar.baz"));
  }

  public void testNewName() {
    // "bar" is split off as the extension and the generation goes in front of it: "foo" + ".1234"
    // + ".bar".
    assertEquals("foo.1234.bar", Files.newName("foo.bar", 1234));
    // A dot in a folder name is not the file's extension.
    assertEquals(new File("v1.2", "agent.0").getPath(), Files.newName(new File("v1.2", "agent").getPath(), 0));
  }
  
  public void testRenameToBackupFile() throws Exception {
    File orig = new File(testDir, "orig.foo");
    assertFalse(orig.exists());
    
    FileOutputStream fos = new FileOutputStream(orig);
    PrintStream out = new PrintStream(fos);
    out.print("foo");
    out.flush();
    out.close();
    
    assertTrue(orig.exists());
    assertEquals(3, orig.length());
    
    // With the default of ten generations and no older backups, orig.foo is moved to orig.0.foo
    // and that file is returned.
    File backup = Files.renameToBackupFile(orig);
    
    assertFalse(orig.exists());
    assertTrue(backup.exists());
    assertEquals(3, backup.length());
  }

  public void testRenameToBackupFileMaxGens() throws Exception {
    File orig = new File(testDir, "orig.foo");
    File origDot0 = new File(testDir, "orig.0.foo");
    File origDot1 = new File(testDir, "orig.1.foo");
    File origDot2 = new File(testDir, "orig.2.foo");
    assertFalse(orig.exists());
    assertFalse(origDot0.exists());
    assertFalse(origDot1.exists());
    assertFalse(origDot2.exists());
    
    Files.writeToFile(orig, "foo");
    
    assertTrue(orig.exists());
    assertEquals(3, orig.length());
    assertEquals("foo", Files.asString(orig));
    
    // With two generations the shifting loop runs only for i = 1, moving orig.0.foo to orig.1.foo
    // before orig.foo becomes orig.0.foo, so orig.2.foo never appears.
    Files.renameToBackupFile(orig, 2);
    
    assertFalse(orig.exists());

    Files.writeToFile(orig, "bar");
    
    assertTrue(orig.exists());
    assertTrue(origDot0.exists());
    assertFalse(origDot1.exists());
    assertFalse(origDot2.exists());
    
    assertEquals("bar", Files.asString(orig));
    assertEquals("foo", Files.asString(origDot0));

    Files.renameToBackupFile(orig, 2);
    
    assertFalse(orig.exists());
    
    Files.writeToFile(orig, "baz");

    assertTrue(orig.exists());
    assertTrue(origDot0.exists());
    assertTrue(origDot1.exists());
    assertFalse(origDot2.exists());

    assertEquals("baz", Files.asString(orig));
    assertEquals("bar", Files.asString(origDot0));
    assertEquals("foo", Files.asString(origDot1));

    // orig.1.foo, which holds "foo", is deleted and replaced by orig.0.foo ("bar"), and then "baz"
    // moves into orig.0.foo, so the oldest content is dropped.
    Files.renameToBackupFile(orig, 2);
    
    assertFalse(orig.exists());
    
    Files.writeToFile(orig, "bam");

    assertTrue(orig.exists());
    assertTrue(origDot0.exists());
    assertTrue(origDot1.exists());
    assertFalse(origDot2.exists());

    assertEquals("bam", Files.asString(orig));
    assertEquals("baz", Files.asString(origDot0));
    assertEquals("bar", Files.asString(origDot1));
  }
  
  public void testSlashesInProperties() throws IOException {
    String key = "foo";
    // The file text is C\:\\temp\\foo\\bar, and Properties.load removes the escapes to give
    // expected.
    String fileVal = "C\\:\\\\temp\\\\foo\\\\bar";
    String fileLine = key + "=" + fileVal;
    String expected = "C:\\temp\\foo\\bar";
    
    File file1  = File.createTempFile("testSlashes", ".properties");
    file1.deleteOnExit();
    Files.writeToFile(file1, fileLine);
    
    Properties props1  = Files.loadProperties(file1);
    
    file1.delete();
    
    assertEquals(expected, props1.getProperty(key));
    
    File file2  = File.createTempFile("testSlashes2", ".properties");
    file2.deleteOnExit();
    
    // Properties.store escapes the colon and backslashes again and adds comment lines starting
    // with #, so the one remaining line must match the original input exactly.
    Files.storeProperties(props1, "", file2);
    
    List<String> fileLines = FileUtils.readLines(file2);
    boolean found=false;
    for (String line : fileLines) {
      if (line.startsWith("#")) continue;
      assertEquals(fileLine, line);
      found=true;
    }
    assertTrue(found);
    
    Properties props2 = Files.loadProperties(file2);
    
    file2.delete();
    
    assertEquals(props1.getProperty(key), props2.getProperty(key));
  }
  
  public void testGetResourceWithSpace () {
    String name = "Space Test.txt";
    // The resource URL encodes the space as %20, and fromResource decodes it, so the returned File
    // has the plain name and exists.
    File file = Files.fromResource(FilesTest.class, name);
    assertTrue(file.exists());
    assertEquals (name, file.getName());
  }
  
  public void testGetMerlinTestDir () {
    // The resource "/" resolves to the class-path root directory for MerlinServiceTestCase, and
    // the test needs a test/data directory in that directory's parent.
    File file = Files.fromResource(MerlinServiceTestCase.class, "/");
    File testDataDir = new File(file, "/../test/data");
    assertTrue(testDataDir.exists());
  }
}
