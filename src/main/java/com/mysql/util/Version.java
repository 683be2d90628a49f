/*
 * Version holds up to four numeric parts of a dotted version. A part of -1 means absent, and each
 * part is present only when the parts before it are. Parsing, toString and intValue all follow
 * that rule. Equality and hashing combine intValue with the revision, so 1.2 equals 1.2.0. The
 * static compare instead works on raw strings.
 */
package com.mysql.util;

import java.io.Serializable;

/**
 * Version string e.g 2.0.2. Supports N[.N[.N[.N]]]
 */
public class Version  implements Serializable {

    private static final long serialVersionUID = 1L;

    private static final String defaultDebugVersion = "1.2.0.0";

    private int major;

    private int minor;

    private int build;

    private int revision;

    public Version(int major, int minor, int build, int revision) {
        this.major = major;
        this.minor = minor;
        this.build = build;
        this.revision = revision;
    }

    public Version(String version) {
        // A null string or the literal text "@VERSION@" falls back to defaultDebugVersion.
        if ((version == null) || version.equals("@VERSION" + "@")) {
            version = defaultDebugVersion;
        }
        String[] s = version.split("\\.");
        int rev=-1;
        int b=-1;
        int min=-1;
        int maj=-1;
        // The cases fall through on purpose, so "1.2" parses parts 1 and 0 and leaves build and
        // revision at -1. An empty string gives one empty part and Integer.parseInt throws
        // NumberFormatException, and more than four parts are rejected.
        switch (s.length) {
        case 4:
            rev = Integer.parseInt(s[3]);
        case 3:
            b = Integer.parseInt(s[2]);
        case 2:
            min = Integer.parseInt(s[1]);
        case 1:
            maj = Integer.parseInt(s[0]);
            break;
        default:
            throw new RuntimeException("unsupported version string " + version);
        }
        this.build=b;
        this.major=maj;
        this.minor=min;
        this.revision=rev;
    }

    @Override
    public String toString() {
        String version = ""+major;
        if( minor>= 0) {
            version+= "."+minor;
            if (build >=0) {
                version+= "."+build;
                if (revision >=0) {
                    version += "."+revision;
                }
            }
        }
        return version;
    }

    /**
     * Compares two dotted version strings part by part as numbers, a missing part counting as 0:
     * 1.10 is newer than 1.9, and 1.2 equals 1.2.0. A part that is not a number throws
     * NumberFormatException.
     */
    public static int compare(String a, String b) {
        String[] x = a.trim().split("\\.");
        String[] y = b.trim().split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length ? Integer.parseInt(x[i].trim()) : 0;
            int q = i < y.length ? Integer.parseInt(y[i].trim()) : 0;
            if (p != q) {
                return p < q ? -1 : 1;
            }
        }
        return 0;
    }

    public boolean isSameMajorMinor(Version ver) {
        return major == ver.major && minor == ver.minor ;
    }

    @Override
    public int hashCode() {
        final int PRIME = 31;
        int result = 1;
        result = PRIME * result + intValue();
        result = PRIME * result + revision;
        return result;
    }

    private final transient Equals equals = new Equals(this) {
        @Override
        protected boolean eval(
            Object obj) {
            Version other = (Version) obj;
            // Both sides have intValue 10200 for 1.2 and 1.2.0, and both revisions are -1, so
            // these compare equal.
            return intValue() == other.intValue() && revision == other.revision;
        }
    };

    @Override
    public boolean equals(
        Object obj) {
        return equals.eq(obj);
    }

    /**
     * The equals helper is transient and so is not restored by deserialization. Rebuilding through
     * the constructor creates it again.
     */
    private Object readResolve() {
        return new Version(major, minor, build, revision);
    }

    /** converts to int for easy comparison */
    public int intValue() {
        // Gives 10000*major + 100*minor + build, so 1.2.3 gives 10203; absent parts add nothing.
        // The numbers stay distinct only while minor and build stay below 100: 1.0.100 and 1.1
        // both give 10100.
        int value = 10000*major;
        if( minor>= 0) {
            value+= 100*minor;
            if (build >=0) {
                value += build;
            }
        }
        return value;
    }
}
