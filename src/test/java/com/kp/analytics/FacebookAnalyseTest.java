/*
 * Runs the tracker class facebookAnalyse through a fixed series of calls and reads what it writes
 * under the log tag "AppEventsLogger". With an app id, two events and the activity call are
 * logged, but tracking the application context is not. Without an app id nothing is logged.
 */
package com.kp.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

/** The analytics tracker forwards to the Facebook event logger. */
@RunWith(RobolectricTestRunner.class)
public class FacebookAnalyseTest {

    /**
     * Keeps only the message texts, in log order.
     */
    private List<String> logged() {
        List<String> messages = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AppEventsLogger")) {
            messages.add(item.msg);
        }
        return messages;
    }

    private void track(String config) throws Exception {
        facebookAnalyse tracker = new facebookAnalyse();
        tracker.init(RuntimeEnvironment.getApplication(), new JSONObject(config));
        // Empty action, null label and value 0 give "123 open Bundle[{}]", so none of them becomes
        // a parameter.
        tracker.trackEvent("open", "", null, 0);
        tracker.trackEvent("buy", "tap", "gift", 3);
        tracker.trackActivity(Robolectric.buildActivity(Activity.class).get());
        tracker.trackActivity(RuntimeEnvironment.getApplication());
    }

    @Test
    public void eventsReachTheLoggerAsTheCommentsSay() throws Exception {
        track("{\"appId\":\"123\"}");
        List<String> logged = logged();
        assertEquals(3, logged.size());
        assertEquals("123 open Bundle[{}]", logged.get(0));
        // The value 3 appears as 3.0 before the bundle, and action and label are checked with
        // contains so their order inside the bundle does not matter.
        assertTrue(logged.get(1), logged.get(1).startsWith("123 buy value=3.0 Bundle[{"));
        assertTrue(logged.get(1), logged.get(1).contains("action=tap") && logged.get(1).contains("label=gift"));
        assertEquals("123 android.app.Activity", logged.get(2));
    }

    @Test
    public void nothingIsLoggedWithoutAnAppId() throws Exception {
        track("{}");
        assertEquals(0, logged().size());
    }
}
