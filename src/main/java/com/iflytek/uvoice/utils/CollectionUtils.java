package com.iflytek.uvoice.utils;

import java.util.Collection;

/**
 * Null-safe collection checks.
 */
public class CollectionUtils {

    public static boolean isEmpty(Collection<?> c) {
        return c == null || c.isEmpty();
    }

    /**
     * Empty (or null): the same as isEmpty.
     */
    public static boolean a(Collection<?> c) {
        return isEmpty(c);
    }
}
