// Stand-in for the ad SDK's log: writes to the Android log under the tag "SdkLog".
package com.android.common;

import android.util.Log;

public class SdkLog {
    private static final String TAG = "SdkLog";

    /** Whether the SDK's debug logging is on: the log level of its tag. */
    public static boolean debug() {
        return Log.isLoggable(TAG, Log.DEBUG);
    }

    public static void log(String message) {
        Log.i(TAG, message);
    }
}
