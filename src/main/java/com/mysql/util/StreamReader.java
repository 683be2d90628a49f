/*
 * StreamReader reads character streams into one String by filling a reusable char buffer until end
 * of stream and appending each chunk. The InputStream, File and resource overloads each wrap their
 * source in a Reader and end in asString(Reader). The File and resource versions pass their stream
 * to Files.close in a finally block, together with a flag recording whether reading finished.
 */
package com.mysql.util;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UnsupportedEncodingException;

/**
 * Reads a stream to String. This is useful when reading text configuration
 * files, text templates and similar
 * 
 */
public class StreamReader {

	private static final int EOF = -1;

	/**
	 * buf and len are overwritten on every read, so an instance must not serve concurrent calls.
	 */
	private char[] buf;

	private int len;

	public StreamReader() {
		this(4096);
	}

	public StreamReader(int bufSize) {
		buf = new char[bufSize];
	}

	public String asString(InputStream is) {
		// Without an encoding, InputStreamReader decodes with the platform default charset.
		return asString(new InputStreamReader(is));
	}

	public String asString(InputStream is, String encoding) {
		try {
			return asString(new InputStreamReader(is, encoding));
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Leaves the reader open; closing it is the caller's job.
	 */
	public String asString(Reader reader) {
		StringBuffer sBuf = new StringBuffer(buf.length);
		while (read(reader)) {
			sBuf.append(new String(buf, 0, len));
		}
		return sBuf.toString();
	}

	private boolean read(Reader reader) {
		try {
			len = reader.read(buf);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
		return (len != EOF);
	}

    public String asString(File file) {
        boolean success = false;
        FileReader fileReader=null;
        try {
            fileReader = new FileReader(file);
            String s = asString(fileReader);
            success=true;
            return s;
        } catch (Exception e) {
            throw new RuntimeException("" + file, e);
        } finally {
            Files.close(fileReader, success);
        }
    }

	public String getResourceAsString(String fileName) {
		return getResourceAsString(getClass(), fileName);
	}

	public String getResourceAsString(Class<?> clazz, String fileName) {
        boolean success = false;
        InputStream is = null;
        try {
            is = Files.getResourceAsStream(clazz, fileName);
            String s = asString(is);
            success=true;
			return s;
		} catch (Exception e) {
			throw new RuntimeException("" + fileName, e);
		} finally {
            Files.close(is, success);
        }
	}
}
