/*
 * Null-tolerant emptiness checks for collections and maps: null and an empty container both count
 * as empty.
 */
package com.renlaria.jupiter.toolbox;

import java.util.Collection;
import java.util.Map;

/**
 * 集合工具
 */
public class CollectionUtil {

    /**
     * null 或没有元素
     */
    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    /**
     * null 或没有键值
     */
    public static boolean isEmpty(Map<?, ?> map) {
        return map == null || map.isEmpty();
    }
}
