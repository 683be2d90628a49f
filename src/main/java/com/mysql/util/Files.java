package com.mysql.util;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.MissingResourceException;
import java.util.Properties;

import org.apache.commons.io.FileUtils;

/**
 * This class serves as a global repository for utility methods related to file
 * system classes.
 */
public class Files {

  /**
   * Get the Java temporary folder.
   * 
   * @return the File object representing the temporary directory
   */
  public static File tmp() {
    // Resolved to a canonical path so that names built from it are absolute and have no "." or
    // ".." parts. An IOException from canonicalizing is rethrown unchecked.
    return canonical(new File(System.getProperty(JAVA_IO_TMPDIR)));
  }

  /** Container for the Java temp dir system property key. */
  public static final String JAVA_IO_TMPDIR = "java.io.tmpdir";

  /**
   * Return a new <code>File</code> object named <code>subdir</code> in the
   * temporary folder.
   * 
   * @param subdir
   *          the name of the subdirectory to the Java temporary
   *          folder
   * @return the File object representing the subdirectory to the system temporary
   *         directory
   */
  public static File tmp(String subdir) {
    // This only names the directory. Callers must create it, for example with mkdirs().
    return new File(tmp(), subdir);
  }

  /**
   * Delete the directory tree rooted by the <code>tree</code>
   * <code>File</code> object.
   * 
   * @param tree
   *          the <code>File</code> representing the tree to delete from the file
   *          system
   * @return <code>true</code> if the delete was completely successful,
   *         <code>false</code> otherwise
   */
  public static boolean deleteTree(File tree) {
    // Depth first: a directory can only be removed once its children are gone. Failures on single
    // children are not reported by themselves.
    if (tree.isDirectory()) {
      File[] targets = tree.listFiles();
      // listFiles() returns null when the directory cannot be read
      if (targets != null) {
        for (int index = 0; index < targets.length; index++) {
          deleteTree(targets[index]);
        }
      }
    }
    // Returns false if anything below remained, because File.delete() fails on a non-empty
    // directory.
    return tree.delete();
  }

  /**
   * Get the extension of <code>file</code>.
   * 
   * @param file
   *          the <code>File</code> to get the extention of
   * @return file's extention, or an empty <code>String</code> if file has no
   *         extension of extension delimiter (.)
   */
  public static String extension(File file) {
    return extension(file.getName());
  }

  /**
   * Rename a file to a backup name, retaining up to ten backup generations.
   * 
   * @param file
   *          the <code>File</code> to rename
   * @return the renamed <code>File</code>.
   */
  public static File renameToBackupFile(File file) {
    // Ten generations keeps backups numbered .0 through .9.
    return renameToBackupFile(file, 10);
  }

  /**
   * Rename a file to a backup name. Existing backups are shifted up one
   * generation; the oldest one beyond <code>generations</code> is replaced.
   * You can use this method to limit the number of backups retained on the
   * system.
   * 
   * @param file
   *          the <code>File</code> to rename to a backup version
   * @param generations
   *          the number of backup generations to retain
   * @return the backup <code>File</code>
   */
  public static File renameToBackupFile(File file, int generations) {
    // Highest backup index kept. With generations = 2 this is 1, so only .0 and .1 exist. With 1
    // or less the loop is skipped and the file is renamed straight onto the .0 name.
    int genCounter = generations -1;
    // Backup names are built from the full canonical path, so backups sit next to the file.
    file = canonical(file);
    String name = file.getPath();
    // Goes from the highest index down so each slot is emptied before the one below moves into it.
    // Going upward would overwrite a generation before it had moved.
    for (int i = genCounter; i > 0; i--) {
      File from = new File(newName(name, i - 1));
      if (from.exists()) {
        File to = new File(newName(name, i));
        if (to.exists()) {
          to.delete();
        }
        from.renameTo(to);
      }
    }
    File backup = new File(newName(name, 0));
    // The rename result is not checked. The returned File names the .0 path either way.
    file.renameTo(backup);
    return backup;
  }

  /**
   * Turns the checked IOException into an unchecked one, like the other methods of this class.
   */
  private static File canonical(File file) {
    try {
      return file.getCanonicalFile();
    } catch (IOException e) {
      throw new RuntimeException(e);
    }
  }

  /**
   * Text after the last dot. "foo.bar.baz" gives "baz", "foo" gives "", and "foo." gives "".
   */
  static String extension(String fileName) {
    int dotPos = fileName.lastIndexOf('.');
    if (dotPos < 0) return "";
    else return fileName.substring(dotPos + 1);
  }

  /**
   * Get a new <code>String</code> representation of <code>name</code> with a
   * new extension of <code>generation</code>.
   * 
   * @param name
   *          the name of the file, including extension
   * @param generation
   *          the next backoff generation
   * @return a new <code>String</code> representing name with a new extension of
   *         generation
   */
  static String newName (String name, int generation) {
    int sep = Math.max(name.lastIndexOf('/'), name.lastIndexOf(File.separatorChar));
    String ext = name.lastIndexOf('.') > sep ? extension(name) : "";
    // Uses lastIndexOf rather than the extension alone because an empty extension cannot tell
    // "foo" from "foo.". The prefix drops the extension and its dot: "foo.bar" gives "foo", "foo."
    // gives "foo".
    String prefix = name.lastIndexOf('.') <= sep ? name : name.substring(0, name.length() - (ext.length() + 1));
    // Example: ("foo.bar", 1234) gives "foo.1234.bar", and ("foo", 0) gives "foo.0".
    String newName = prefix + "." + generation;
    if (ext.length() > 0)  newName += "." + ext;
    return newName;
  }
    
  /**
   * Write the contents of <code>string</code> to <code>file</code>.
   * 
   * @param file
   *          the <code>File</code> to write
   * @param string
   *          the data to write to file
   */
  public static void writeToFile(File file, String string) {
    try {
      // Commons IO replaces any existing content and creates missing parent directories.
      FileUtils.writeStringToFile(file, string, "UTF-8");
    } catch (IOException e) {
      throw new RuntimeException(e);
    }
  }
  
  /**
   * Write the contents of <code>bytes</code> to <code>file</code>.
   * 
   * @param file
   *          the <code>File</code> to write
   * @param bytes
   *          the data to write to file
   */
  public static void writeToFile(File file, byte[] bytes) {
    try {
      FileUtils.writeByteArrayToFile(file, bytes);
    } catch (IOException e) {
      throw new RuntimeException(e);
    }
  }

  /**
   * Return the contents of <code>file</code> as a <code>String</code> using the
   * UTF-8 character set.
   * 
   * @param file
   *          the <code>File</code> to read
   * @return the file contents
   */
  public static String asString(File file) {
    try {
      // Must use the same charset as writeToFile(File, String), or non-ASCII text would not
      // round-trip.
      return FileUtils.readFileToString(file, "UTF-8");
    } catch (IOException e) {
      throw new RuntimeException(e);
    }
  }
  
  /**
   * Return the contents of <code>file</code> as a byte array.
   * 
   * @param file
   *          the <code>File</code> to read
   * @return the file contents
   */
  public static byte[] readBytes(File file) {
    try {
      return FileUtils.readFileToByteArray(file);
    } catch (IOException e) {
      throw new RuntimeException(e);
    }
  }

  /**
   * Write <code>toFile</code> to a file denoted by <code>file</code>.
   * 
   * @param toFile
   *          the object to write to the file
   * @param file
   *          the <code>File</code> to write the serialized <code>toFile</code>
   */
  public static void writeObject(Object toFile, File file) {
    FileOutputStream fos = null;
    // success is never set here, so an error when closing fos is ignored. The inner writeObject
    // has already closed fos by closing the ObjectOutputStream that wraps it.
    boolean success = false;
    try {
      fos = new FileOutputStream(file);
      writeObject(toFile, fos);
    } catch (IOException e) {
      throw new RuntimeException(e);
    } finally {
      close(fos, success);
    }
  }

  /**
   * Write the serialized <code>obj</code> object to <code>fos</code>.
   * 
   * @param obj
   *          the <code>Object</code> to write
   * @param fos
   *          the <code>FileOutputStream</code> to write serialized
   *          <code>obj</code> to
   * @throws IOException
   */
  private static void writeObject(Object obj, FileOutputStream fos) throws IOException {
    ObjectOutputStream oos = null;
    // Pattern used throughout: success turns true only after all the work is done. A close error
    // is then rethrown. On the failure path it is swallowed so the original exception is not
    // masked.
    boolean success = false;
    try {
      oos = new ObjectOutputStream(fos);
      oos.writeObject(obj);
      // Flushed before success so that buffered bytes that fail to write surface here, not only on
      // close.
      oos.flush();
      success = true;
    } finally {
      close(oos, success);
    }
  }

  /**
   * Read from a serialized object from the file denoted by
   * <code>File</code>.
   * 
   * @param file
   *          the <code>File</code> containing the serialized object to be read.
   * @return the restored object; a <code>RuntimeException</code> is thrown if
   *         reading fails.
   */
  public static Object readObject(File file) {
    FileInputStream fis = null;
    Object obj = null;
    boolean success = false;
    try {
      fis = new FileInputStream(file);
      obj = readObject(fis);
      success = true;
      return obj;
    } catch (RuntimeException e) {
      throw e;
    } catch (Exception e) {
      throw new RuntimeException(e);
    } finally {
      // fis has normally already been closed through the ObjectInputStream by this point.
      close(fis, success);
    }
  }

  /**
   * Deserialize a serialized object from an input stream and return it as the
   * caller expected <code>Object</code>.
   * 
   * @param input
   *          the <code>InputStream</code> to read from
   * @return the deserialized representation of the stream contents
   */
  private static Object readObject(InputStream input) {
    boolean success = false;
    ObjectInputStream ois = null;
    try {
      ois = new ObjectInputStream(input);
      Object obj = ois.readObject();
      success = true;
      return obj;
    } catch (RuntimeException e) {
      throw e;
    } catch (Exception e) {
      throw new RuntimeException(e);
    } finally {
      close(ois, success);
    }
  }

  /**
   * Closes <code>closeMe</code> if is is not null and rethrow any exceptions if
   * <code>reThrowExceptions</code> is true; ignore exceptions otherwise.
   * 
   * @param closeMe
   *          the <code>Closeable</code> to close
   * @param reThrowExceptions
   *          if true, exceptions are re-thrown; if false they are ignored
   */
  public static void close(Closeable closeMe, boolean reThrowExceptions) {
    // Accepts null so finally blocks can call it when opening the stream failed. Catches
    // Throwable, so Errors from close() are also swallowed when reThrowExceptions is false.
    if (closeMe != null) {
      try {
        closeMe.close();
      } catch (Throwable t) {
        if (reThrowExceptions) throw new RuntimeException(t);
      }
    }
  }

  /**
   * Create a <code>File</code> object representing the default resource name
   * applied to class <code>aClass</code>.
   * 
   * @param aClass
   *          the java.lang.Class to base the default name on
   * @param defaultResourceName
   *          the name of the resource used as a default for the file
   * @return the File object representing the resource
   */
  public static File fromResource(Class<?> aClass, String defaultResourceName) {
    // Throws MissingResourceException if the resource is found neither relative to aClass nor from
    // the classpath root.
    URL defaultUrl = Files.getResourceAsUrl(aClass, defaultResourceName);
    String fileName;
    try {
      // URL paths are percent-encoded; a space arrives as %20. Decoding gives a usable file name.
      // A resource inside a jar does not map to an existing file and ends in the
      // FileNotFoundException below.
      fileName = URLDecoder.decode(defaultUrl.getFile().replace("+", "%2B"), "UTF-8");
    } catch (UnsupportedEncodingException e) {
      throw new RuntimeException(e);
    }
    File file = new File(fileName);
    if (!file.exists()) {
      throw new RuntimeException(new FileNotFoundException(fileName));
    }
    return file;
  }
  
  /**
   * Write <code>props</code> to <code>file</code>.
   * @param props the <code>Properties</code> to write
   * @param comment the comment to append to the properties file
   * @param file the file to write the props to
   */
  public static void storeProperties(Properties props, String comment, File file) {
    FileOutputStream output = null;
    boolean success = false;
    try {
      output = new FileOutputStream(file);
      // Properties.store escapes characters such as ':' and '\', and writes the comment and a
      // timestamp as '#' lines.
      props.store(output, comment);
      output.flush();
      success = true;
    }
    catch (IOException e) {
      throw new RuntimeException(e);
    }
    finally {
      close(output, success);
    }
  }

  /**
   * Return the properties represented by <code>file</code>.
   * @param file the <code>File</code> to return the properties from
   * @return the <code>Properties</code> instance
   */
  public static Properties loadProperties (File file){
    return loadProperties(new Properties(), file);
  }
  
  /**
   * Return the properties represented by <code>file</code> using
   * <code>props</code> Properties instance to implicitly extend <code>props</code>. 
   * @param props the <code>Properties</code> to use for loading the file
   * @param file the <code>File</code> to return the properties from
   * @return the <code>Properties</code> instance you passed in
   */
  public static Properties loadProperties (Properties props, File file){

    FileInputStream is = null;
    boolean success = false;
    try {
      is = new FileInputStream(file);
      props.load(is);
      // Closed inside the try so that a close failure becomes the wrapped IOException. The second
      // close in finally then acts on an already closed stream.
      is.close();
      success = true;
    }
    catch (IOException e) {
      throw new RuntimeException(e);
    }
    finally {
      close(is, success);
    }
    return props;
  }

  /**
   * Return the properties represented by <code>resource</code>. Use
   * <code>clazz</code> to delegate to find the resource. Ideally, the resource
   * is in the same package as the class.
   * 
   * @param clazz
   *          the class used to find the file
   * @param resource
   *          the name of the properties resource
   * @return the <code>Properties</code> instance
   */
  public static Properties loadPropertiesFromResource(Class<?> clazz, String resource) {
    return loadPropertiesFromResource(new Properties(), clazz, resource);
  }

  /**
   * Append to the properties represented by <code>resource</code> onto
   * <code>props</code>. Use <code>clazz</code> to delegate to find the
   * resource. Ideally, the resource is in the same package as the class.
   * 
   * @param props
   *          the <code>Properties</code> to augment. The loaded properties
   *          will be added on top of these. Only existing properties will
   *          be overwritten.
   * @param clazz
   *          the class used to find the file
   * @param resource
   *          the name of the properties resource
   * @return <code>props</code> being returned to facilitate chaining to
   *         <code>Properties</code> constructor
   */
  public static Properties loadPropertiesFromResource(Properties props, Class<?> clazz, String resource) {

    InputStream is = null;
    boolean success = false;
    try {
      is = getResourceAsStream(clazz, resource);
      props.load(is);
      is.close();
      success = true;
    }
    catch (IOException e) {
      throw new RuntimeException(e);
    }
    finally {
      close(is, success);
    }
    return props;
  }

  /**
   * Return the named resource associated with <code>clazz</code> as a
   * <code>URL</code> instance.
   * 
   * @param clazz
   *          the <code>Class</code> used to get the <code>URL</code>.
   * @param resource
   *          the name of the resource to load
   * @return the <code>URL</code> instance representing the file. Note that this
   *         is different from <code>File</code> and will probably be a URI in
   *         most cases.
   */
  public static URL getResourceAsUrl(Class<?> clazz, String resource) {
    // A name without a leading slash resolves against clazz's package. For a class in
    // com.mysql.util, "a.txt" is looked up first as com/mysql/util/a.txt, then as a.txt from the
    // classpath root.
    URL defaultUrl = clazz.getResource(resource);
    
    // try by prefixing with /
    if (defaultUrl == null) defaultUrl = clazz.getResource("/" + resource);
    
    if (defaultUrl == null) {
      String msg = clazz.getName() + ".getResource(\"" + resource + "\") == null";
      throw new MissingResourceException(msg, clazz.getName(), resource);
    }

    return defaultUrl;
  }

  /**
   * Return the named resource associated with <code>clazz</code> as an
   * InputStream.
   * 
   * @param clazz
   *          the <code>Class</code> used to get the <code>InputStream</code>.
   * @param resource
   *          the name of the resource to load
   * @return the <code>InputSteam</code> instance representing the resource
   */
  public static InputStream getResourceAsStream(Class<?> clazz, String resource) {
    // The caller owns the returned stream and must close it.
    InputStream is = clazz.getResourceAsStream(resource);

    // try by prefixing with /
    if (is == null) is =  clazz.getResourceAsStream("/" + resource);

    if (is == null) {
      String msg = clazz.getName() + ".getResourceAsStream(\"" + resource + "\") == null";
      throw new MissingResourceException(msg, clazz.getName(), resource);
    }

    return is;
  }
}
