/*
 * Adapts the stream-based visitor contract into one that receives each entry's full contents as a
 * String, decoded with a charset fixed at construction. Subclasses implement only go(name,
 * contents). The stream overload reads the entry through StreamReader and forwards the text.
 * Errors are reported by printing the stack trace.
 */
package com.mysql.util.zip;

import com.mysql.util.StreamReader;

import java.io.InputStream;
import java.nio.charset.Charset;

/**
 * a ZipVisitor that visits string zip files.
 * 
 */
public abstract class StringZipVisitor implements InputStreamZipInflater.Visitor {

    // //////////////////////////////////////////////////////////////////////////////
    // //////////////////////////////////////////////////////////////////////////////
    // //////////////////////////////////////////////////////////////////////////////
    // private attributes

    private final String charset;

    // //////////////////////////////////////////////////////////////////////////////
    // //////////////////////////////////////////////////////////////////////////////
    // //////////////////////////////////////////////////////////////////////////////
    // constructors

    protected StringZipVisitor() {
        // uses default charset.
        this(Charset.defaultCharset().name());
    }

    /**
     * The charset is kept by name and handed to StreamReader for every entry; the no-argument
     * constructor fills it with the platform default, so results can differ between machines.
     */
    protected StringZipVisitor(String charset) {
        this.charset = charset;
    }

    // //////////////////////////////////////////////////////////////////////////////
    // //////////////////////////////////////////////////////////////////////////////
    // //////////////////////////////////////////////////////////////////////////////
    // Go

    /**
     * method for going through the entries in a zip archive. user should
     * implement this.
     * 
     * @param name
     * @param contents
     */
    public abstract void go(String name, String contents);

    // //////////////////////////////////////////////////////////////////////////////
    // //////////////////////////////////////////////////////////////////////////////
    // //////////////////////////////////////////////////////////////////////////////
    // underlying impl

    @Override
    public void go(String name, InputStream inputStream) {
        // The whole entry is read into memory before the subclass sees it, so a large entry
        // becomes one large String.
        go(name, new StreamReader().asString(inputStream, charset));
    }

    @Override
    public void log(Throwable t) {
        t.printStackTrace();
    }

}
