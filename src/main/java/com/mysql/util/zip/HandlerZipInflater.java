package com.mysql.util.zip;

import com.mysql.util.zip.InputStreamZipInflater.Visitor;

import java.io.InputStream;
import java.util.LinkedList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * a class that lets you handle certain files in a particular way.
 * 
 * files are matched in the order in which the matches are added and the first
 * one to match is the only one to "visit" that file.
 * 
 * 
 */
public class HandlerZipInflater {

    /**
     * interface that should be implemented to support matching strategies
     * 
     */
    public static interface Matcher {
        boolean match(String name);
    }

    /**
     * matcher that matches all entries.
     * 
     * use this to define a "default" handler. make sure to add this one last
     * 
     */
    public static Matcher allMatcher = new Matcher() {
        // Matches every name, so any handler added after this one is never reached.
        @Override
        public boolean match(String name) {
            return true;
        }
    };

    /**
     * a simple matcher that matches based on a regular expression.
     * 
     */
    public static class RegexMatcher implements Matcher {

        private final Pattern pattern;

        public RegexMatcher(Pattern pattern) {
            this.pattern = pattern;
        }

        public RegexMatcher(String regex) {
            this(Pattern.compile(regex));
        }

        @Override
        public boolean match(String name) {
            // matches() tests the whole name, not a substring of it.
            return pattern.matcher(name).matches();
        }
    }

    /**
     * a simple matcher that lets you match files based on name (case
     * insensitive).
     * 
     */
    public static class CaseInsensitiveMatcher implements Matcher {

        private final String matchee;

        public CaseInsensitiveMatcher(String matchee) {
            this.matchee = matchee;
        }

        @Override
        public boolean match(String name) {
            // Compares the full entry name, path included. A null name never matches.
            return this.matchee.equalsIgnoreCase(name);
        }
    }

    /**
     * class that pairs the matcher with a visitor.
     * 
     */
    private static class Handler {

        final Matcher matcher;
        final Visitor visitor;

        Handler(Matcher matcher, Visitor visitor) {
            this.matcher = matcher;
            this.visitor = visitor;
        }
    }

    private final List<Handler> handlers = new LinkedList<Handler>();
    private final InputStreamZipInflater zipInflater;

    public HandlerZipInflater(InputStreamZipInflater zipInflater) {
        this.zipInflater = zipInflater;
    }

    /**
     * The order of calls sets priority: handlers are tried in the order they were added.
     */
    public void addHandler(Matcher matcher, Visitor visitor) {
        this.handlers.add(new Handler(matcher, visitor));
    }

    public void forEach() {
        Visitor vis = new Visitor() {

            @Override
            public void go(String name, InputStream is) {
                // Only the first matching handler gets the entry. An entry that matches no handler
                // is skipped unread.
                for (Handler handler : handlers) {
                    if (handler.matcher.match(name)) {
                        handler.visitor.go(name, is);
                        break;
                    }
                }
            }

            @Override
            public void log(Throwable t) {
                // Close errors from the wrapped inflater land here and are printed, not handed to
                // any handler's visitor.
                t.printStackTrace();
            }

        };
        // Handlers are consulted live for each entry. A ZipInflater closes its stream at the end,
        // so this can run once per archive.
        this.zipInflater.forEach(vis);
    }

}
