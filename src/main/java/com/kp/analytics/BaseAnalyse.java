package com.kp.analytics;

import android.content.Context;

import com.android.common.SdkLog;

import org.json.JSONObject;

/**
 * The base step of every tracker: keeps the app id of the tracker's config and logs each call.
 */
public class BaseAnalyse {
    protected String appId;

    public void init(Context context, JSONObject analyseConfig) {
        // A config without "appId" leaves appId null, not empty. A null analyseConfig throws here.
        appId = analyseConfig.optString("appId", null);
        SdkLog.log("Tracker#init appId=" + appId);
    }

    public void trackEvent(String event) {
        SdkLog.log("Tracker#event " + event);
    }

    public void trackEvent(String event, String action, String label, long value) {
        SdkLog.log("Tracker#event " + event + " action=" + action + " label=" + label + " value=" + value);
    }

    public void trackActivity(Context context) {
        // The runtime class name is logged, so any Context works, the Application included.
        SdkLog.log("Tracker#activity " + context.getClass().getName());
    }
}
