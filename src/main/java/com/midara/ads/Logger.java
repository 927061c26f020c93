/*
 * Writes messages to Android's log under one fixed tag, at error or info level.
 */
package com.midara.ads;

import android.util.Log;

/**
 * Log output of the placements: E for errors, I for information.
 */
public class Logger {

    private static final String TAG = "MidaraAds";

    public static void E( String message ) {
        Log.e(TAG, message);
    }

    public static void I( String message ) {
        Log.i(TAG, message);
    }
}
