/*
 * Checks MyPhoneCallService as the app starts it, then drives it with shadow telephony call
 * states, broadcasts and direct start intents. Torch patterns are sampled with Host.torchOver, and
 * the notification is read from the shadow NotificationManager under id 1. LightEvent posts are
 * collected by registering the test object on EventBus. Values put in "call_sos_setting" before a
 * call choose the flash speed, the duration, the call switch and the battery threshold.
 */
package com.valtevia.flashlight.mindgoservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;

import com.bright.flash.led.torch.flashlight.R;
import com.valtevia.flashlight.Host;
import com.valtevia.flashlight.MainActivity;
import com.valtevia.flashlight.event.LightEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The call-flash service MyPhoneCallService and its notification. */
@RunWith(RobolectricTestRunner.class)
public class CallFlashServiceTest {
    private final Host host = new Host();
    private final SharedPreferences preferences = host.app.getSharedPreferences("call_sos_setting", Context.MODE_PRIVATE);
    /**
     * Filled by onLightEvent in posting order while the test is registered.
     */
    private final List<Integer> events = new ArrayList<Integer>();

    @After
    public void tearDown() {
        host.stop();
        // Static flag reset so the next test does not begin with the light marked on.
        MyPhoneCallService.isLightOn = false;
    }

    /** The service as the app starts it, then the phone in that call state. */
    private void call(int... states) throws Exception {
        // Delivers any start queued by the app at startup, so the service exists and listens
        // before the first state change.
        host.runStartedServices();
        TelephonyManager telephony = (TelephonyManager) host.app.getSystemService(Context.TELEPHONY_SERVICE);
        for (int state : states) {
            shadowOf(telephony).setCallState(state);
            // Idling after each state lets the listener see it before the next, so IDLE then
            // RINGING reads as a new call.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Subscribe
    public void onLightEvent(LightEvent event) {
        events.add(event.lightState);
    }

    @Test
    public void ringingCallFlashesUntilAnswered() throws Exception {
        call(TelephonyManager.CALL_STATE_RINGING);
        // Ringing lights the torch at once. With default settings, samples at 600, 1200 and 1800
        // ms read off, on, off, and going offhook leaves it off.
        assertTrue(host.torch());
        assertEquals("[false, true, false]", host.torchOver(3, 600));
        call(TelephonyManager.CALL_STATE_OFFHOOK);
        assertEquals("[false, false, false]", host.torchOver(3, 600));
    }

    @Test
    public void hangUpStopsTheFlash() throws Exception {
        preferences.edit().putString("type", "Fast").commit();
        call(TelephonyManager.CALL_STATE_RINGING);
        // "Fast" already alternates off, on at 300 ms steps; hanging up (IDLE) stops it.
        assertEquals("[false, true]", host.torchOver(2, 300));
        call(TelephonyManager.CALL_STATE_IDLE);
        assertEquals("[false, false]", host.torchOver(2, 300));
    }

    @Test
    public void timeSettingLimitsTheFlash() throws Exception {
        preferences.edit().putString("type", "Slow").putString("time", "2").commit();
        call(TelephonyManager.CALL_STATE_RINGING);
        // With "Slow" and time "2", samples at 1 to 5 s read off, on, then off for the rest, so
        // the flash ends after the 2 s sample.
        assertEquals("[false, true, false, false, false]", host.torchOver(5, 1000));
    }

    @Test
    public void callFlashNeedsTheSwitchAndEnoughBattery() throws Exception {
        // The call flash needs isCallSwitch on. With power "30", a battery level of 29 blocks it
        // and 30 allows it, so the threshold is inclusive.
        preferences.edit().putBoolean("isCallSwitch", false).commit();
        call(TelephonyManager.CALL_STATE_RINGING);
        assertFalse(host.torch());

        preferences.edit().putBoolean("isCallSwitch", true).putString("power", "30").commit();
        host.app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 29));
        // IDLE first gives a fresh ringing transition, because the phone was left ringing by the
        // step before.
        call(TelephonyManager.CALL_STATE_IDLE, TelephonyManager.CALL_STATE_RINGING);
        assertFalse(host.torch());

        host.app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 30));
        call(TelephonyManager.CALL_STATE_IDLE, TelephonyManager.CALL_STATE_RINGING);
        assertTrue(host.torch());
    }

    @Test
    public void testRingFlashesForAboutTwoSeconds() throws Exception {
        call();
        // The "com.service.ring" broadcast runs a short flash: on at once, on again at 1200 ms,
        // and off at 600, 1800 and 2400 ms.
        host.app.sendBroadcast(new Intent("com.service.ring"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(host.torch());
        assertEquals("[false, true, false, false]", host.torchOver(4, 600));
    }

    @Test
    public void patternBroadcastsTheLightState() throws Exception {
        final List<Boolean> broadcast = new ArrayList<Boolean>();
        host.app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcast.add(intent.getBooleanExtra("isOn", false));
            }
        }, new IntentFilter("com.light.on.off"));
        // A direct start with lightIsOn 1 and sos_state 0 runs pattern 0 and broadcasts each
        // change: on at start, off by 1 s, on by 2 s. A later start with lightIsOn 0 keeps it off.
        host.service(MyPhoneCallService.class, new Intent().putExtra("lightIsOn", 1).putExtra("sos_state", 0));
        assertEquals("[false, true]", host.torchOver(2, 1000));
        assertEquals("[true, false, true]", broadcast.toString());
        host.service(MyPhoneCallService.class, new Intent().putExtra("lightIsOn", 0));
        assertEquals("[false, false]", host.torchOver(2, 1000));
    }

    @Test
    public void notificationOpensTheTorchOrSos() throws Exception {
        call();
        NotificationManager manager = (NotificationManager) host.app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getNotification(1);
        // The notification is ongoing, and its custom view has two tap targets. notice_bj opens
        // MainActivity with isNotifiToMain, and notice_bj2 with noticesos only.
        assertTrue((notification.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        View views = notification.contentView.apply(host.app, null);
        views.findViewById(R.id.notice_bj).performClick();
        Intent torch = shadowOf(host.app).getNextStartedActivity();
        views.findViewById(R.id.notice_bj2).performClick();
        Intent sos = shadowOf(host.app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), torch.getComponent().getClassName());
        assertTrue(torch.getBooleanExtra("isNotifiToMain", false));
        assertTrue(sos.getBooleanExtra("noticesos", false));
        assertFalse(sos.getBooleanExtra("isNotifiToMain", false));

        // "com.close.notifi" rereads isNotifiOpen: false cancels notification 1, and true posts it
        // again with notify_layout.
        preferences.edit().putBoolean("isNotifiOpen", false).commit();
        host.app.sendBroadcast(new Intent("com.close.notifi"));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(manager).getNotification(1));
        preferences.edit().putBoolean("isNotifiOpen", true).commit();
        host.app.sendBroadcast(new Intent("com.close.notifi"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(R.layout.notify_layout, shadowOf(manager).getNotification(1).contentView.getLayoutId());
    }

    @Test
    public void destroyedServiceStopsListeningForCalls() throws Exception {
        call();
        // Once the service is destroyed, a ringing call sends no broadcast at all, the light-state
        // ones included.
        host.stop();
        shadowOf(host.app).clearBroadcastIntents();
        call(TelephonyManager.CALL_STATE_RINGING);
        assertTrue(shadowOf(host.app).getBroadcastIntents().isEmpty());
    }

    @Test
    public void notificationTapTogglesAndPostsTheNewState() throws Exception {
        EventBus.getDefault().register(this);
        try {
            // The state starts from the saved "lightIsOn", on by default, so the first tap is off.
            host.service(MyPhoneCallService.class, new Intent().putExtra("isNotifi", true));
            assertFalse(host.torch());
            host.service(MyPhoneCallService.class, new Intent().putExtra("isNotifi", true));
            assertTrue(host.torch());
            assertEquals("[0, 1]", events.toString());
        } finally {
            EventBus.getDefault().unregister(this);
        }
    }
}
