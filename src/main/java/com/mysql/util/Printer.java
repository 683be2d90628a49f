package com.mysql.util;

/**
 * Somewhere to write lines of text.
 */
public abstract class Printer {
    public abstract void print(Object obj);

    public abstract void println();

    public void println(Object obj) {
        print(obj);
        println();
    }

    /**
     * Appends to a StringBuffer, ending lines with the given separator.
     */
    public static class PStringBuf extends Printer {
        private final StringBuffer buf;
        private final String lineSeparator;

        public PStringBuf(StringBuffer buf, String lineSeparator) {
            this.buf = buf;
            this.lineSeparator = lineSeparator;
        }

        @Override
        public void print(Object obj) {
            buf.append(obj);
        }

        @Override
        public void println() {
            buf.append(lineSeparator);
        }
    }
}
