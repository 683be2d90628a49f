package com.mysql.util.zip;

import java.io.InputStream;

/**
 * Basic interface for zip inflaters that operate directly on the streams.
 * 
 */
public interface InputStreamZipInflater {

    /**
     * Interface for classes that wish to visit files in a zip archive.
     */
    public interface Visitor {
        /**
         * method to be called as part of the visitor pattern. you should not
         * close the <code>is</code> because it will be closed for you
         * automatically.
         * 
         * @param is
         */
        void go(String name, InputStream is);

        /**
         * method to be called when an error is encountered. In general this
         * should be implemented quite simply by printing the stack trace, but
         * this allows for advanced stuff such as temporal coalescence etc.
         * 
         * @param t
         */
        void log(Throwable t);

    }

    /**
     * go through the files in this archive and execute the provided visitor on
     * each one.
     */
    void forEach(Visitor visitor);

}
