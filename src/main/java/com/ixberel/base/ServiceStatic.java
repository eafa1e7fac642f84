/*
 * Shared service and recording state held in plain static fields, with no locking or volatile.
 * Every flag starts false except videoisEnd, and the record size and frame rate stay 0 until set.
 */
package com.ixberel.base;

public class ServiceStatic {
    public static boolean videoisEnd = true;

    public static boolean isWifiServiceStart = false;
    public static boolean isWifiDeviceConnect = false;

    public static boolean isBluetoothServiceStart = false;

    public static boolean isVideoContinus = false;

    public static boolean isAccessoryConnect = false;
    public static boolean isAcceptData = false;
    public static boolean isStartUsbPreview = false;
    public static boolean isLaunchUsbService = false;

    public static boolean isVideoStart = false;

    public static int recordWidth;
    public static int recordHeight;
    public static int recordFps;
}
