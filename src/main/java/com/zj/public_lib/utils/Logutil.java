/*
 * Logs at error level under one tag for the whole app.
 */
package com.zj.public_lib.utils;

import android.util.Log;

public class Logutil {

    private static final String TAG = "cdhelp";

    public static void e(String message) {
        // Concatenating with an empty string turns a null message into the text null.
        Log.e(TAG, "" + message);
    }
}
