/*
 * Callback passed to MyPlayerControl.capture, receiving the saved capture path.
 */
package com.ixberel.myijkplayer.widget.media;

public interface CaptureCall {
    void capturePath(String path);
}
