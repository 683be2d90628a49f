/*
 * Str groups string helpers whose null handling depends on settings chosen when an instance is
 * built: the line separator used in reports, an optional DbLog, and whether the exact text "null"
 * counts as empty. nullOrEmpty acts as the shared check. replace, dequote and findBetween each
 * call it first, so in that mode an input of "null" is handled like an empty string and also logs
 * a stack-trace report. substitute calls replace once per map entry. The static methods at the end
 * ignore these settings.
 */
package com.mysql.util;

import com.mysql.util.jdbctemplate.DbLog;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.math.BigInteger;
import java.util.List;
import java.util.Map;

public final class Str {
    private String newLine;

    /**
     * Destination of the literal-null report; when null the report goes to standard error instead.
     */
    private DbLog log;

    private boolean stringLiteralNullAsNull;

    /**
     * Defaults are no log, the separator from the line.separator system property, and literal-null
     * handling switched on.
     */
    public Str() {
        this(null, System.getProperty("line.separator"), true);
    }

    public Str(DbLog log, String newLine, boolean stringNullAsNull) {
        this.log=log;
        this.newLine = newLine;
        this.stringLiteralNullAsNull = stringNullAsNull;
    }

    public boolean containsIgnoreCase(String searchIn, String searchFor) {
        return searchIn.toLowerCase().indexOf(searchFor.toLowerCase()) != -1;
    }

    public String newLine() {
        return newLine;
    }

    public String shortClassName(Object obj) {
        if (obj == null) {
            return String.valueOf((Object) null);
        }
        return shortClassName(obj.getClass());
    }

    public String shortClassName(Class<?> aClass) {
        if (aClass == null) {
            return "" + null;
        }
        String name = aClass.getName();
        // Keeps what follows the last dot, so java.lang.String gives String; with no dot
        // lastIndexOf gives -1 and the whole name is kept, and a nested class keeps its
        // Outer$Inner form.
        int lastDot = name.lastIndexOf('.');
        return name.substring(lastDot + 1);
    }

    public boolean nullOrEmpty(String str) {
        if (str == null || str.length() == 0) {
            return true;
        }
        if (stringLiteralNullAsNull) {
            // the literal "null" counts as null; report where it came from
            if (String.valueOf((Object) null).equals(str)) {
                // The report shows the offending text and the stack trace of a fresh Exception, so
                // the caller can be found; it still returns true afterwards.
                StringBuffer buf = new StringBuffer();
                buf.append("--------------");
                buf.append(newLine());
                buf.append("String literal '"+str+"'");
                buf.append(newLine());
                buf.append("--------------");
                buf.append(newLine());
                buf.append(stackToString( new Exception()));
                buf.append(newLine());
                buf.append("--------------");
                buf.append(newLine());
                if (log==null) {
                    System.err.println(buf.toString());
                } else {
                    log.logError(buf.toString());
                }
                return true;
            }
        }
        return false;
    }

    public boolean notNullOrEmpty(String str) {
        return !nullOrEmpty(str);
    }

    /**
     * prints exception stack trace to string
     */
    public String stackToString(Throwable t) {
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        t.printStackTrace(pw);
        pw.flush();
        pw.close();
        String body = sw.toString();
        sw = null;
        pw = null;
        return body;
    }


    public String replace(String searchIn, String searchFor, String replaceWith) {
        // A null or empty searchIn, or "null" in literal-null mode, is returned unchanged before
        // searchFor is checked.
        if (nullOrEmpty(searchIn)) {
            return searchIn;
        }
        // An empty searchFor must be rejected: indexOf would match it at begin every time, begin
        // would never advance and the loop would not end.
        if (nullOrEmpty(searchFor)) {
            String msg = "searchFor '" + searchFor + "' (searchIn = '" + searchIn + "')"
                    + " (replaceWith='" + replaceWith + "')";
            throw new IllegalArgumentException(msg);
        }
        StringBuffer buf = new StringBuffer(searchIn.length());
        int searchForLength = searchFor.length();
        int begin = 0;
        int end = 0;
        // Finds non-overlapping matches from left to right; replacing "aa" with "b" in "aaa"
        // matches at 0, resumes at 2, finds nothing more and appends the trailing "a", giving
        // "ba".
        for (;;) {
            end = searchIn.indexOf(searchFor, begin);
            if (end == -1) {
                break;
            }
            buf.append(searchIn.substring(begin, end));
            buf.append(replaceWith);
            begin = end + searchForLength;
        }

        buf.append(searchIn.substring(begin));
        return buf.toString();
    }

    public String substitute(String template, Map<String, String> subs) {
        String result = template;
        // Entries are applied in the map's iteration order, so a later key can match text inserted
        // by an earlier value.
        for (Map.Entry<String, String> mapEntry : subs.entrySet()) {
            String key = mapEntry.getKey();
            String value = mapEntry.getValue();
            result = replace(result, key, value);
        }
        return result;
    }

    public String dequote(String str) {
        if (nullOrEmpty(str)) {
            return str;
        }
        char quote = '"';
        int len = str.length();
        // The length check keeps a single quote character from counting as both its own opening
        // and closing quote.
        boolean quoted = len > 1 && str.charAt(len - 1) == quote && str.charAt(0) == quote;
        if (quoted) {
            str = str.substring(1, len - 1);
        }
        return str;
    }

    /**
     * Finds the text between a prefix and a suffix
     *
     * @param searchIn
     *            what we look in
     * @param from
     *            prefix
     * @param to
     *            suffix
     * @return null if from or to is missing, otherwise the string in between
     */
    public String findBetween(String searchIn, String from, String to) {
        // searchIn==null check is implied by nullOrEmpty
        if (nullOrEmpty(searchIn) || nullOrEmpty(from) || nullOrEmpty(to)) {
            return null;
        }
        int left = searchIn.indexOf(from);
        if (left < 0) {
            return null;
        }
        left += from.length();
        int right = searchIn.indexOf(to, left);
        if (right < 0) {
            return null;
        }
        return searchIn.substring(left, right);
    }

    // hexify
    public static final String toHex(byte[] bytes) {
        // The bytes are read as an unsigned big-endian number and printed in lower-case hex,
        // padded with leading zeros to at least 32 digits.
        return String.format("%032x", new BigInteger(1, bytes));
    }

    /**
     * @param string String to break
     * @return same string as before but with <br> written instead of newline characters.
     */
    public static String newlineToBreak(String string) {
        // "\r\n?" is tried first, so CR LF becomes one break while LF CR stays two.
        return string.replaceAll("\r\n?|\n|\u0085|\u2028|\u2029", "<br />");
    }

    public static String capitalizeFirst(String string) {
        String firstLetter = string.substring(0,1);
        String remainder = string.substring(1);

        return firstLetter.toUpperCase() + remainder;
    }

    public static String truncate(String string, int length) {
        if (string.length() <= length) {
            return string;
        }
        // The ellipsis counts toward the length; a length too short for it cuts the string bare.
        if (length < 3) {
            return string.substring(0, length);
        }
        return string.substring(0, length - 3) + "...";
    }

    public static String listToBrokenString(List<String> list) {
        String returnString = "";
        for(String item:list) {
            returnString=returnString+item+"<br />";
        }

        return returnString;
    }
}
