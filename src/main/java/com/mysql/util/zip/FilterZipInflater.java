/*
 * Forwards to the caller's visitor only the entries whose whole name matches a regular expression,
 * while the wrapped inflater still drives the traversal.
 */
package com.mysql.util.zip;

import java.io.InputStream;
import java.util.regex.Pattern;

public class FilterZipInflater implements InputStreamZipInflater {

    private final InputStreamZipInflater zipInflater;
    private Pattern pattern;

    public FilterZipInflater(InputStreamZipInflater zi, String regex) {
        this(zi, Pattern.compile(regex));
    }

    public FilterZipInflater(InputStreamZipInflater zi, Pattern p) {
        this.zipInflater = zi;
        this.pattern = p;
    }

    @Override
    public void forEach(final Visitor visitor) {
        Visitor ziv = new Visitor() {
            @Override
            public void go(String name, InputStream is) {
                // matches() needs the entire name to fit, so "r.*" accepts random.dat but not
                // Directory/empty; rejected entries are never read here.
                if (pattern.matcher(name).matches()) {
                    visitor.go(name, is);
                }
            }

            @Override
            public void log(Throwable t) {
                visitor.log(t);
            }
        };
        zipInflater.forEach(ziv);
    }
}
