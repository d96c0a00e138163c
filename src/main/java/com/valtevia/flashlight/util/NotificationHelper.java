/*
 * Builds the ongoing custom notification used by the flashlight service and wires two tappable
 * views in its layout to open MainActivity with different extras. The builder is returned unbuilt,
 * so the caller builds and posts the Notification.
 */
package com.valtevia.flashlight.util;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import com.bright.flash.led.torch.flashlight.R;
import com.valtevia.flashlight.MainActivity;
import com.valtevia.flashlight.mindgoservice.MyPhoneCallService2;

public class NotificationHelper {

    public static NotificationCompat.Builder buildNotification(Context context, RemoteViews notificationViews, boolean isLightOn) {

        Intent serviceIntent =new Intent(context,MyPhoneCallService2.class);
        PendingIntent servicePendingIntent =PendingIntent.getService(context,0,serviceIntent,0);

        Intent torchIntent = new Intent(context, MainActivity.class);
        torchIntent.putExtra("isNotifiToMain",true);
        PendingIntent torchPendingIntent =PendingIntent.getActivity(context,0,torchIntent,0);

        Intent sosIntent = new Intent(context, MainActivity.class);
        sosIntent.putExtra("noticesos",true);
        // Request codes 0 and 1 differ because two intents for the same activity that differ only
        // in extras would otherwise share one PendingIntent.
        PendingIntent sosPendingIntent =PendingIntent.getActivity(context,1,sosIntent,0);

        notificationViews.setOnClickPendingIntent(R.id.notice_bj2,sosPendingIntent);
        // notice_bj opens the main screen and notice_bj2 the SOS screen entry, chosen by the
        // extras set above.
        notificationViews.setOnClickPendingIntent(R.id.notice_bj,torchPendingIntent);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setContentTitle("通知2")
                .setContentText("这是第二个通知")
                .setSmallIcon(R.mipmap.notify_icon)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(),R.mipmap.notify_icon))
                .setContent(notificationViews);

        builder.setOngoing(true);
        return builder;
    }
}
