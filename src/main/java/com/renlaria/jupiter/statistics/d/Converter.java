/*
 * Turns a CacheBlock into a value of type T.
 */
package com.renlaria.jupiter.statistics.d;

import com.renlaria.jupiter.statistics.cache.CacheBlock;

public interface Converter<T> {

    public T convert(CacheBlock cacheBlock);
}
