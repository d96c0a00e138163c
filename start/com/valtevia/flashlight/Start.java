/*
 * Runs the app end to end under Robolectric and prints what it shows. It resolves the launcher
 * activity through the package manager and sets up the splash. It grants any permission the splash
 * requested and feeds that grant back by hand. It then builds the activity the splash started as
 * the main screen, taps the fl_sos view, and prints each posted notification's content view.
 * host.runStartedServices and host.idle are called between steps, before each screen is read. show
 * and print dump the visible view tree with ids, sizes, text and dimmed images.
 */
package com.valtevia.flashlight;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;


/**
 * Starts the app as a user does, in its host: the launcher activity, found through the package
 * manager, on a device with a camera, for a user who allows the camera. Prints what each screen
 * shows and the notification that is posted. Run: mvn -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    private final Host host = new Host();

    @Test
    public void start() throws Exception {
        Intent launch = host.app.getPackageManager().getLaunchIntentForPackage(host.app.getPackageName());
        // setup() runs create, start and resume, so any permission request the splash makes in
        // those steps is recorded before it is read.
        Activity splash = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        host.runStartedServices();
        show("Splash screen (" + splash.getClass().getSimpleName() + ")", splash);
        // Null when the splash asked for nothing, which skips the grant step.
        ShadowActivity.PermissionsRequest asked = shadowOf(splash).getLastRequestedPermission();
        if (asked != null) {
            System.out.println("The app asks for " + String.join(", ", asked.requestedPermissions) + "; the user allows it.");
            // The grant is made in the shadow application before the callback, so permission
            // checks inside onRequestPermissionsResult already see it. Robolectric does not call
            // that callback itself.
            shadowOf(host.app).grantPermissions(asked.requestedPermissions);
            splash.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        }
        host.runStartedServices();
        host.idle(4000);

        // Null unless the splash has started an activity by now, in which case the next line
        // throws.
        Intent next = shadowOf(splash).getNextStartedActivity();
        Activity main = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        host.idle(500);
        show("Main screen (" + main.getClass().getSimpleName() + "), torch " + (host.torch() ? "on" : "off"), main);

        System.out.println("The user taps the switch.");
        View slider = main.findViewById(com.bright.flash.led.torch.flashlight.R.id.fl_sos);
        long now = SystemClock.uptimeMillis();
        // A DOWN and an UP at the same point and time make a tap, sent straight to the view rather
        // than through the window.
        slider.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        slider.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, 10, 0));
        host.idle(0);
        show("Main screen, torch " + (host.torch() ? "on" : "off"), main);

        NotificationManager manager = (NotificationManager) host.app.getSystemService(Context.NOTIFICATION_SERVICE);
        for (Notification notification : shadowOf(manager).getAllNotifications()) {
            System.out.println("== Notification (ongoing: " + ((notification.flags & Notification.FLAG_ONGOING_EVENT) != 0) + ")");
            print(notification.contentView.apply(host.app, null), "  ");
        }
    }

    private static void show(String title, Activity activity) {
        System.out.println("== " + title);
        // android.R.id.content holds only the activity's own layout, so the window decor is left
        // out.
        print(activity.getWindow().getDecorView().findViewById(android.R.id.content), "  ");
    }

    private static void print(View view, String indent) {
        // Views that are invisible or gone are skipped together with their whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        String line = view.getClass().getSimpleName();
        if (view.getId() != View.NO_ID) {
            line += " #" + view.getResources().getResourceEntryName(view.getId());
        }
        line += " " + view.getWidth() + "x" + view.getHeight();
        if (view instanceof TextView) {
            line += " \"" + ((TextView) view).getText() + "\"";
        }
        // An ImageView with alpha below 1, for example 0.5, is marked dimmed.
        if (view instanceof ImageView && view.getAlpha() < 1) {
            line += " dimmed";
        }
        System.out.println(indent + line);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
