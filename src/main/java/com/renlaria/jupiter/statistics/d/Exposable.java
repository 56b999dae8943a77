package com.renlaria.jupiter.statistics.d;

/**
 * Marker for views whose child views are exposed for GA.
 */
public interface Exposable {
}
