package com.mysql.merlin.util.common;

import java.util.Collection;
import java.util.Collections;

public class CollectionUtils
{
    /**
     * An unmodifiable view of a collection of a subtype, typed as a collection of type.
     */
    public static <T> Collection<T> unmodifiableSuperCollection(Class<T> type,
            Collection<? extends T> c)
    {
        return Collections.unmodifiableCollection(c);
    }
}
