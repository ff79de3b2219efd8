package com.qualcomm.wfd.service.miracast;

import android.util.Log;

/**
 * The service's log: each call writes through android.util.Log at its own level.
 */
public class AppLog {
    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }
}
