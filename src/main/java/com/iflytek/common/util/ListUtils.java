/*
 * Forwards emptiness, size and element lookups to CollectionUtils, adding no checks of its own.
 */
package com.iflytek.common.util;

import java.util.Collection;
import java.util.List;

/**
 * 列表工具类。
 */
public class ListUtils {

    public static boolean isEmpty(Collection<?> c) {
        return CollectionUtils.isEmpty(c);
    }

    public static boolean isNotEmpty(Collection<?> c) {
        return CollectionUtils.isNotEmpty(c);
    }

    public static int size(Collection<?> c) {
        return CollectionUtils.size(c);
    }

    public static <T> T get(List<T> list, int index) {
        return CollectionUtils.get(list, index);
    }

    /**
     * Same call as get; both names lead to CollectionUtils.get with the same arguments.
     */
    public static <T> T getItem(List<T> list, int index) {
        return CollectionUtils.get(list, index);
    }
}
