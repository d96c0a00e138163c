package com.kp.analytics;

import android.app.Activity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * Example of the analytics tracker, as the SDK that loads trackers uses it: inits facebookAnalyse
 * with an app id, tracks an activity and two events, and prints what the Facebook logger received.
 * Run: mvn -q test -Dtest=AnalyticsExample
 */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsExample {

    @Test
    public void example() throws Exception {
        facebookAnalyse tracker = new facebookAnalyse();
        tracker.init(RuntimeEnvironment.getApplication(), new JSONObject("{\"appId\":\"1234567890\"}"));
        tracker.trackActivity(Robolectric.buildActivity(Activity.class).get());
        tracker.trackEvent("gift_click", "main", "ad_delete", 1);
        // The null screen and empty string show how the tracker handles missing values.
        tracker.trackEvent("light_on", null, "", 0);
        // ShadowLog keeps each Log call; the logger writes under this tag, so this lists what it
        // received.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AppEventsLogger")) {
            System.out.println("Facebook logger received: " + item.msg);
        }
    }
}
