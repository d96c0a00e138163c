// Stand-in for the ad and rating SDK's static entry points (lifecycle hooks, full-screen ad, ad
// report, banner close, rate). It shows no ad and opens no store: each call is written to the
// Android log, and a full-screen ad request reports the ad closed through its listener.
package com.android.client;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.android.common.SdkLog;

public class b {

    /** onCreate of an activity. */
    public static void a(Activity activity) {
        SdkLog.log("create " + activity.getClass().getSimpleName());
    }

    /** onResume of an activity. */
    public static void b(Activity activity) {
        SdkLog.log("resume " + activity.getClass().getSimpleName());
    }

    /** onPause. */
    public static void c() {
        SdkLog.log("pause");
    }

    /** onStart. */
    public static void a() {
        SdkLog.log("start");
    }

    /** onStop. */
    public static void b() {
        SdkLog.log("stop");
    }

    /** onDestroy. */
    public static void d() {
        SdkLog.log("destroy");
    }

    /** Reports an ad placement as shown. */
    public static void b(String tag) {
        SdkLog.log("report " + tag);
    }

    /** Closes the banner of a placement. */
    public static void a(String tag) {
        SdkLog.log("close banner " + tag);
    }

    /** Shows the full-screen ad of a placement: none is shown, so it is reported closed. */
    public static void a(String tag, final a listener) {
        SdkLog.log("full ad " + tag + ": none to show");
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.b();
            }
        });
    }

    /** Rates the app. */
    public static void e() {
        SdkLog.log("rate");
    }
}
