package com.mysql.util;

import java.io.Serializable;

/**
 * The Java heap figures, in bytes, as read at construction or at the last runGC. Used is total
 * less free; available is max less used.
 */
public class MemoryUtil implements Serializable {
    private static final long serialVersionUID = 1L;

    private long max;
    private long total;
    private long free;
    private long used;
    private long available;

    public MemoryUtil() {
        read();
    }

    private void read() {
        Runtime runtime = Runtime.getRuntime();
        max = runtime.maxMemory();
        total = runtime.totalMemory();
        free = runtime.freeMemory();
        used = total - free;
        available = max - used;
    }

    /**
     * Asks for the given number of garbage collections, then reads the figures again.
     */
    public void runGC(int cycles) {
        for (int i = 0; i < cycles; i++) {
            System.gc();
        }
        read();
    }

    public long max() {
        return max;
    }

    public long total() {
        return total;
    }

    public long free() {
        return free;
    }

    public long used() {
        return used;
    }

    public long available() {
        return available;
    }
}
