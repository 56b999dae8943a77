/*
 * One-method callback interface whose onLoad takes no arguments and returns nothing.
 */
package com.renlaria.jupiter.hybridbase.widget.swipeloadlayout;

public interface SwipeLoadListener {

    void onLoad();
}
