/*
 * Shared static values: battery image resource IDs, four fixed int codes, two mutable request
 * flags that start true, and a key string.
 */
package com.ixberel.base;

public class BaseFinal {
    public static String CurrentDeviceName;

    /**
     * Five mipmap IDs in name order from battery_20 to battery_100; the array itself stays
     * mutable.
     */
    public static int[] batteryIds = new int[]{
            R.mipmap.battery_20,
            R.mipmap.battery_40,
            R.mipmap.battery_60,
            R.mipmap.battery_80,
            R.mipmap.battery_100,
    };

    public static final int MainRequest = 100;
    public static final int MediaFragment = 200;
    public static final int ShopFragment = 300;
    public static final int NfsActivity = 600;

    public static boolean MediaFragmentRequest = true;
    public static boolean NfsActivityRequest = true;

    public static final String dcam = "DCAM_SET";
}
