/*
 * Thin wrappers over android.util.Log; log uses the fixed tag WeldeNo, while debug and error take
 * the caller's tag.
 */
package com.weldeno.utils;

import android.util.Log;

public class LogUtil {
    private static final String TAG = "WeldeNo";

    public static void log(String msg) {
        Log.d(TAG, msg);
    }

    public static void debug(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void error(String tag, String msg) {
        Log.e(tag, msg);
    }
}
