/*
 * Joins the members of an array or collection into one string. An array of any component type,
 * primitive ones included, is boxed element by element through reflection and wrapped as a list,
 * so both kinds go through one joining loop.
 */
package com.mysql.util;

import java.lang.reflect.Array;
import java.util.Arrays;
import java.util.Collection;

/**
 * Writes an array or collection as prefix, elements joined by separator, suffix. Any other
 * object is written as String.valueOf gives it.
 */
public class ListToString {
    private final String prefix;
    private final String separator;
    private final String suffix;

    public ListToString() {
        this("[", ", ", "]");
    }

    public ListToString(String prefix, String separator, String suffix) {
        this.prefix = prefix;
        this.separator = separator;
        this.suffix = suffix;
    }

    public String toString(Object obj) {
        Collection<?> elements;
        if (obj instanceof Collection) {
            elements = (Collection<?>) obj;
        } else if (obj != null && obj.getClass().isArray()) {
            // Reflection lets primitive arrays through too, for example new int[]{1, 2} gives "[1,
            // 2]" with the default delimiters.
            Object[] array = new Object[Array.getLength(obj)];
            for (int i = 0; i < array.length; i++) {
                array[i] = Array.get(obj, i);
            }
            elements = Arrays.asList(array);
        } else {
            return String.valueOf(obj);
        }
        StringBuffer buf = new StringBuffer(prefix);
        // The separator is empty before the first element, so an empty input yields only prefix
        // plus suffix, for example "[]".
        String sep = "";
        for (Object element : elements) {
            buf.append(sep).append(element);
            sep = separator;
        }
        return buf.append(suffix).toString();
    }
}
