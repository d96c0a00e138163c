/*
 * Keeps a process-wide handle to the application, a list of open activities and the one last
 * marked current, and asks the system to start MyPhoneCallService as soon as the application is
 * created. The static instance is set only in onCreate, so getInstance returns null before then.
 */
package com.valtevia.flashlight;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.valtevia.flashlight.mindgoservice.MyPhoneCallService;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the open activities and the one in front, and starts the call-flash service that posts
 * the notification.
 */
public class MyApplication extends Application {
    private static MyApplication instance;
    private List<Activity> activities = new ArrayList<Activity>();
    private Activity currentActivity;

    public static MyApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        startService(new Intent(this, MyPhoneCallService.class));
    }

    public void addActivity(Activity activity) {
        // The list is plain, so adding the same activity twice keeps two entries, and
        // removeActivity drops only the first match.
        activities.add(activity);
    }

    public void removeActivity(Activity activity) {
        activities.remove(activity);
    }

    public void setCurrentActivity(Activity activity) {
        currentActivity = activity;
    }
}
