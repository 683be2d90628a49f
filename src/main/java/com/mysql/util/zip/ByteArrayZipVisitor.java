package com.mysql.util.zip;

import com.mysql.util.ByteBuffer;

import java.io.InputStream;

/**
 *
 * ZipInflaterVisitor that deals with byte arrays.
 *
 */
public abstract class ByteArrayZipVisitor implements InputStreamZipInflater.Visitor {

    // //////////////////////////////////////////////////////////////////////////////
    // //////////////////////////////////////////////////////////////////////////////
    // //////////////////////////////////////////////////////////////////////////////
    // abstract

    /**
     * this is the method that the visitor should visit
     * 
     * @param name
     * @param bytes
     */
    public abstract void go(String name, byte[] bytes);

    // //////////////////////////////////////////////////////////////////////////////
    // //////////////////////////////////////////////////////////////////////////////
    // //////////////////////////////////////////////////////////////////////////////
    // base

    /**
     * convert InputStream to byte[] and call underlying method.
     */
    @Override
    public void go(String name, InputStream is) {
        // The whole entry is read into one array before the abstract go runs, so every entry must
        // fit in memory. An empty entry arrives as a zero-length array, as Directory/empty shows
        // in the tests.
        ByteBuffer bb = new ByteBuffer();
        bb.append(is);
        go(name, bb.getBytes());
    }

    /**
     * default error logging implementation that prints the stack trace
     * 
     */
    @Override
    public void log(Throwable t) {
        t.printStackTrace();
    }

}
