/*
 * Supplies the left, top, right and bottom edges of an exposure area.
 */
package com.renlaria.jupiter.statistics.d;

public interface ExposureBounds {

    int getLeft();
    int getTop();
    int getRight();
    int getBottom();

}
