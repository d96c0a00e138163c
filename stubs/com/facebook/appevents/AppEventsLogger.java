// Stand-in for Facebook's app events logger: sends nothing, and writes each event it is given,
// with its value and parameters, to the Android log under the tag "AppEventsLogger".
package com.facebook.appevents;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

public class AppEventsLogger {
    private static final String TAG = "AppEventsLogger";
    private final String appId;

    private AppEventsLogger(String appId) {
        this.appId = appId;
    }

    public static AppEventsLogger newLogger(Context context, String appId) {
        return new AppEventsLogger(appId);
    }

    /**
     * No event-name check here; Facebook's logger drops names it rejects.
     */
    public void logEvent(String eventName) {
        Log.i(TAG, appId + " " + eventName);
    }

    public void logEvent(String eventName, Bundle parameters) {
        Log.i(TAG, appId + " " + eventName + " " + parameters);
    }

    public void logEvent(String eventName, double valueToSum, Bundle parameters) {
        Log.i(TAG, appId + " " + eventName + " value=" + valueToSum + " " + parameters);
    }
}
