/*
 * One-method callback interface; implementers react when onLoadMore is invoked.
 */
package com.renlaria.jupiter.hybridbase.widget.swipeloadlayout;

public interface LoadMoreListener {

    void onLoadMore();
}
