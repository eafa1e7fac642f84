/*
 * Callbacks for a swipe gesture: prepare, move, release, complete, reset.
 */
package com.ixberel.swipe;

public interface SwipeTrigger {

    void onPrepare();

    void onMove(int y, boolean isComplete, boolean automatic);

    void onRelease();

    void onComplete();

    void onReset();
}
