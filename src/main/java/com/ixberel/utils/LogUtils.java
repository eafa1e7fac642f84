/*
 * Thin wrappers over android.util.Log and System.out that write under the fixed tag UAV. Every
 * method except logzjp is gated by the DEBUG constant. The String overloads skip null or empty
 * text through TextUtils.isEmpty, while the int overloads print any number when DEBUG is on.
 * logzjp ignores DEBUG and logs under its own tag.
 */
package com.ixberel.utils;

import android.text.TextUtils;
import android.util.Log;

public class LogUtils {

    private final static boolean DEBUG = true;// 是否显示log
    private static final String TAG = "UAV";

    public static void i(String text) {
        if (DEBUG && !TextUtils.isEmpty(text)) {
            Log.i(TAG, text);
        }
    }

    public static void i(int text) {
        if (DEBUG) {
            Log.i(TAG, String.valueOf(text));
        }
    }

    public static void d(String text) {
        if (DEBUG && !TextUtils.isEmpty(text)) {
            Log.d(TAG, text);
        }
    }

    public static void w(String text) {
        if (DEBUG && !TextUtils.isEmpty(text)) {
            Log.w(TAG, text);
        }
    }

    public static void e(String text) {
        if (DEBUG && !TextUtils.isEmpty(text)) {
            Log.e(TAG, text);
        }
    }

    public static void syso(String text) {
        if (DEBUG && !TextUtils.isEmpty(text)) {
            System.out.println(text);
        }
    }

    public static void syso(int text) {
        if (DEBUG) {
            System.out.println(String.valueOf(text));
        }
    }

    public static void logzjp(String text) {
        if (!TextUtils.isEmpty(text)) {
            Log.i("zjp", text);
        }

    }

}
