/*
 * Receives each frame PreviewRunnable pops, with its valid length.
 */
package com.ixberel.sportcamera.runnable;

public interface PreviewCall {
    void receiveData(byte[] buffer, int length);
}
