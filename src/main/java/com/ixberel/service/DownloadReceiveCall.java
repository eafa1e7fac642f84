/*
 * Callbacks for app and device download progress, device completion and failure.
 */
package com.ixberel.service;

public interface DownloadReceiveCall {
    void downloadAppProgress(int length , int progress);
    void downloadDeviceProgress(int length , int progress);
    void downloadDeviceFinish(String path);
    void downloadFail();
}
