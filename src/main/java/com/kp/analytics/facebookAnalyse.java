/*
 * Forwards analytics calls to the Facebook app events logger after letting the base class record
 * them. init starts the SDK only when appId is non-null. The logger is created asynchronously in
 * the SDK's initialization callback, so any tracking call made before that callback runs reaches
 * only the base class. Failures while logging are caught and printed, not rethrown.
 */
package com.kp.analytics;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.android.common.SdkLog;
import com.facebook.FacebookSdk;
import com.facebook.LoggingBehavior;
import com.facebook.appevents.AppEventsLogger;

import org.json.JSONObject;

public class facebookAnalyse extends BaseAnalyse {

    /**
     * Stays null until the SDK initialization callback runs, and each tracking method returns
     * early while it is null.
     */
    private AppEventsLogger appEventsLogger;

    @Override
    public void init(final Context context, JSONObject analyseConfig) {
        super.init(context, analyseConfig);
        if (this.appId != null) {
            FacebookSdk.b(true);
            // Verbose app-event logging from the SDK is switched on only when SdkLog reports debug
            // mode.
            if (SdkLog.debug()) {
                FacebookSdk.setIsDebugEnabled(true);
                FacebookSdk.addLoggingBehavior(LoggingBehavior.APP_EVENTS);
            }
            FacebookSdk.sdkInitialize(context, new FacebookSdk.InitializeCallback() {
                @Override
                public void onInitialized() {
                    SdkLog.log("Tracker#fb inited");
                    // The logger is only available once the SDK has finished initializing
                    appEventsLogger = AppEventsLogger.newLogger(context, appId);
                }
            });
        }
    }

    @Override
    public void trackEvent(String event) {
        super.trackEvent(event);
        if (appEventsLogger == null) {
            return;
        }
        try {
            appEventsLogger.logEvent(event);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    @Override
    public void trackEvent(String event, String action, String label, long value) {
        super.trackEvent(event, action, label, value);
        if (appEventsLogger == null) {
            return;
        }
        try {
            Bundle params = new Bundle();
            // A null or empty action or label is left out of the bundle rather than sent as an
            // empty string.
            if (action != null && action.length() > 0) {
                params.putString("action", action);
            }
            if (label != null && label.length() > 0) {
                params.putString("label", label);
            }
            // Only a positive value is passed as the numeric sum. For example, value 5 calls
            // logEvent(event, 5.0, params), while 0 or a negative value logs the event with its
            // parameters alone.
            if (value > 0) {
                appEventsLogger.logEvent(event, value, params);
            } else {
                appEventsLogger.logEvent(event, params);
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    @Override
    public void trackActivity(Context context) {
        super.trackActivity(context);
        // Only Activity contexts produce an event, and the event is named after the activity's
        // canonical class name.
        if(context instanceof Activity) {
            trackEvent(context.getClass().getCanonicalName());
        }
    }
}
