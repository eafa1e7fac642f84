/*
 * Holds string keys for device kinds; DeviceFragment passes the last four to its host's
 * StartDetails.
 */
package com.ixberel.detrumdx.base;

public class DeviceStatic {

    public static final String Bluetooth="Bluetooth";

    public static final String Wifi="Wifi";
    public static final String FeiKong="FeiKong";
    public static final String SportCamera="SportCamera";
    public static final String Digifax="Digifax";
    public static final String HardDeck="HardDeck";
}
