// Stand-in for Facebook's SDK entry point: sends nothing, writes its switches to the Android log,
// and reports itself initialized at once.
package com.facebook;

import android.content.Context;
import android.util.Log;

public class FacebookSdk {
    private static final String TAG = "FacebookSdk";

    public interface InitializeCallback {
        void onInitialized();
    }

    /** Automatic logging of app events. */
    public static void b(boolean enabled) {
        Log.i(TAG, "auto log app events " + enabled);
    }

    public static void setIsDebugEnabled(boolean enabled) {
        Log.i(TAG, "debug " + enabled);
    }

    public static void addLoggingBehavior(LoggingBehavior behavior) {
        Log.i(TAG, "logging behavior " + behavior);
    }

    public static void sdkInitialize(Context context, InitializeCallback callback) {
        // A null callback throws here; Facebook's SDK accepts null.
        callback.onInitialized();
    }
}
