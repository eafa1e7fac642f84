/*
 * Single-method hook an implementer uses to react to load-more.
 */
package com.ixberel.swipe;

public interface SwipeLoadMoreTrigger {
    void onLoadMore();
}
