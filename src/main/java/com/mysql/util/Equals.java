package com.mysql.util;

/**
 * Helper for equals(): an instance made with the owning object answers eq(other), and eval only
 * ever sees a non-null object of the owner's own class.
 */
public abstract class Equals {
    private final Object self;

    public Equals(Object self) {
        this.self = self;
    }

    /**
     * Called only with another object of the same class as self.
     */
    protected abstract boolean eval(Object other);

    public boolean eq(Object other) {
        if (other == self) {
            return true;
        }
        if (other == null || other.getClass() != self.getClass()) {
            return false;
        }
        return eval(other);
    }

    /**
     * Two nulls are equal.
     */
    public static boolean nullSafeEquals(Object a, Object b) {
        return (a == null) ? b == null : a.equals(b);
    }

    public static boolean nullSafeEqualsIgnoreCase(String a, String b) {
        return (a == null) ? b == null : a.equalsIgnoreCase(b);
    }

    /**
     * Same length and nullSafeEquals element by element; two null arrays are equal.
     */
    public static boolean arraysEqual(Object[] a, Object[] b) {
        if (a == null || b == null) {
            return a == b;
        }
        if (a.length != b.length) {
            return false;
        }
        for (int i = 0; i < a.length; i++) {
            if (!nullSafeEquals(a[i], b[i])) {
                return false;
            }
        }
        return true;
    }
}
