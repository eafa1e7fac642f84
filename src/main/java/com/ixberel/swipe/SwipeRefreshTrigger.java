/*
 * Single-method hook an implementer uses to react to refresh.
 */
package com.ixberel.swipe;

public interface SwipeRefreshTrigger {
    void onRefresh();
}
