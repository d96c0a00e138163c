package com.valtevia.flashlight.update;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Sends the user to the app store page of a package.
 */
public class AppUpdater {

    public static void openAppStore(Context context, String packageName) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
        // Needed when the context is not an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Throws ActivityNotFoundException when no app handles market: links.
        context.startActivity(intent);
    }
}
