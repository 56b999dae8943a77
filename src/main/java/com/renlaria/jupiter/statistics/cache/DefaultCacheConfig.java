/*
 * Fixed fallback bounds for StatisticsCache: left 30 and bottom 4 are event-count thresholds, top
 * 15000 is a flush delay in ms, and right 2000 caps stored rows.
 */
package com.renlaria.jupiter.statistics.cache;

import com.renlaria.jupiter.statistics.d.ExposureBounds;

public class DefaultCacheConfig implements ExposureBounds {

    @Override
    public int getLeft() {
      return 30;
    }

    @Override
    public int getTop() {
      return 15000;
    }

    @Override
    public int getRight() {
      return 2000;
    }

    @Override
    public int getBottom() {
      return 4;
    }

}
