package com.ixberel.wifidevice;

/**
 * Result of WifiObject.ScanWifi: the camera networks as WifiInfoBean JSON, or a failed scan.
 */
public interface WifiSacnCall {
    void scanFail();

    void listResult(String json);
}
