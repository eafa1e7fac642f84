/*
 * Callback interface whose single method signals a load-more request.
 */
package com.ixberel.swipe;

public interface OnLoadMoreListener {
    void onLoadMore();
}
