/*
 * Callback interface whose single method signals a refresh request.
 */
package com.ixberel.swipe;

public interface OnRefreshListener {
    void onRefresh();
}
