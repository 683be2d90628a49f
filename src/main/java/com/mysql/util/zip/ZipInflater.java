/*
 * Walks a zip stream entry by entry, skipping directories and handing each file entry's name plus
 * the shared ZipInputStream to a visitor. The stream is closed when traversal ends, so one
 * instance supports a single forEach pass.
 */
package com.mysql.util.zip;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * class for de-compressing zip archives and traversing their entries.
 * 
 */
public class ZipInflater implements InputStreamZipInflater {

    public static final int EOF = -1;

    private ZipInputStream zis;

    public ZipInflater(File jarFile) throws FileNotFoundException {
        this(new FileInputStream(jarFile));
    }

    public ZipInflater(InputStream is) {
        this.zis = new ZipInputStream(is);
    }

    @Override
    public void forEach(Visitor visitor) {
        try {
            while (true) {
                // getNextEntry moves past whatever the visitor left unread, so a visitor may read
                // part of an entry or none of it.
                ZipEntry ze = this.zis.getNextEntry();
                if (ze == null) {
                    return;
                }
                if (ze.isDirectory()) {
                    continue;
                }
                String name = ze.getName();
                visitor.go(name, this.zis);
            }
        } catch (IOException e) {
            throw new RuntimeException(e);
        } finally {
            // Runs even when a visitor throws; close errors go to visitor.log instead of replacing
            // the exception already in flight.
            close(visitor, this.zis);
        }
    }

    private void close(Visitor visitor, Closeable closeMe) {
        if (closeMe != null) {
            try {
                closeMe.close();
            } catch (Throwable e) {
                visitor.log(e);
            }
        }
    }

}
