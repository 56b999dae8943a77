/*
 * Converter that returns the same block unchanged; StatisticsCache falls back to it when the
 * strategy supplies no converter.
 */
package com.renlaria.jupiter.statistics.cache;

import com.renlaria.jupiter.statistics.d.Converter;

public class IdentityBlockProcessor implements Converter<CacheBlock> {

    @Override
  public CacheBlock convert(CacheBlock source) {
    return identity(source);
  }

  public CacheBlock identity(CacheBlock cacheBlock) {
    return cacheBlock;
  }
}
