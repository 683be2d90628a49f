package com.mysql.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * A byte array that grows as bytes are appended.
 */
public class ByteBuffer {
    private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();

    public void append(byte[] data) {
        bytes.write(data, 0, data.length);
    }

    /**
     * Reads the stream to its end; the stream is left open. An IOException is rethrown
     * unchecked.
     */
    public void append(InputStream in) {
        byte[] buf = new byte[4096];
        try {
            for (int n = in.read(buf); n != -1; n = in.read(buf)) {
                bytes.write(buf, 0, n);
            }
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    public byte[] getBytes() {
        return bytes.toByteArray();
    }
}
