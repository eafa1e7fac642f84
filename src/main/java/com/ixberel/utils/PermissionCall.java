/*
 * Actions PermissionRegister runs after a permission is granted, plus Cancel for declines.
 */
package com.ixberel.utils;

public interface PermissionCall {
    enum VerFlag {
        MAIN, IWT, APP, DCAMH, Record
    }

    void getVersion(VerFlag verFlag);

    void startUsbPreview();

    void startPreview();

    void Cancel();

    void ScanWifi();
}
