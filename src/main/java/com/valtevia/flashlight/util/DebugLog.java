package com.valtevia.flashlight.util;

import android.util.Log;

/**
 * Writes debug lines and user events to the Android log.
 */
public class DebugLog {

    public static void log(String tag, String message) {
        Log.d(tag, message);
    }

    public static void logEvent(String category, String action, String label, long value) {
        // Fields are joined by single spaces; a null label prints as "null".
        Log.d("DebugLog", category + " " + action + " " + label + " " + value);
    }
}
