/*
 * Utilities converts loosely typed values to typed ones. Each converter returns null when the
 * value has the wrong runtime type, instead of throwing.
 */
package com.mysql.util;

public class Utilities {
    public static String getStringValue(Object object) {
        return (object != null) ? object.toString() : null;
    }

    public static Boolean getBooleanValue(Object object) {
        // Only an actual Boolean is accepted; any other type, including a String "true", gives
        // null.
        return object instanceof Boolean ? ((Boolean) object).booleanValue() : null;
    }

    public static Integer getIntegerValue(Object object) {
        return object instanceof Integer ? ((Integer) object).intValue() : null;
    }

    public static Double getDoubleValue(Object object) {
        // Accepts only Double or Float and widens a Float; an Integer gives null rather than being
        // converted.
        if (object instanceof Double) {
            return ((Double) object).doubleValue();   
        }
        if (object instanceof Float) {
            return ((Float) object).doubleValue();
        }
        return null;
    }

    public static String[] integerArrayToStringArray (Integer[] integerArray) {
        String result[] = new String[integerArray.length];
        for (int i = 0; i < integerArray.length; ++i) {
            // Each element is unboxed, so every element must be non-null.
            result[i] = Integer.toString(integerArray[i]);
        }
        return result;
    }

    /**
     * Check if toBeTested is present in validValues.
     * @return true if String is in list, false otherwise
     */
    public static boolean stringInSet (String toBeTested, String validValues[], boolean caseSensitive) {
        // Only whole-string equality counts as a match, and null entries in validValues never
        // match.
        if (toBeTested == null || toBeTested.length() == 0) {
            return false;
        }

        if (validValues == null || validValues.length == 0) {
            return false;
        }

        if (caseSensitive) {
            for (String value : validValues) {
                if (toBeTested.equals(value)) {
                    return true;
                }
            }
        } else {
            for (String value : validValues) {
                if (toBeTested.equalsIgnoreCase(value)) {
                    return true;
                }
            }
        }
        return false;
    }
}
