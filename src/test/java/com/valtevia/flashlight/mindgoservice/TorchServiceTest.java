/*
 * Drives MyPhoneCallService2 through the Host helper with start intents and checks three outputs:
 * the torch state Host reports, the service's static isLightOn flag, and the lightState values
 * posted as LightEvent on the default EventBus. Each test builds its intents from the extras
 * lightIsOn, sos_state, isNotifi and release. tearDown stops the host and clears isLightOn, so no
 * test begins with a light that an earlier test left on.
 */
package com.valtevia.flashlight.mindgoservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.content.Intent;
import android.os.Looper;

import com.valtevia.flashlight.Host;
import com.valtevia.flashlight.event.LightEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The torch service MyPhoneCallService2. */
@RunWith(RobolectricTestRunner.class)
public class TorchServiceTest {
    private final Host host = new Host();
    private final List<Integer> events = new ArrayList<Integer>();

    @After
    public void tearDown() {
        host.stop();
        MyPhoneCallService2.isLightOn = false;
    }

    private void send(String key, int value) {
        host.service(MyPhoneCallService2.class, new Intent().putExtra(key, value));
    }

    @Subscribe
    public void onLightEvent(LightEvent event) {
        events.add(event.lightState);
    }

    @Test
    public void lightIsOnSwitchesTheTorch() throws Exception {
        send("lightIsOn", 1);
        assertTrue(host.torch());
        assertTrue(MyPhoneCallService2.isLightOn);
        send("lightIsOn", 0);
        assertFalse(host.torch());
        assertFalse(MyPhoneCallService2.isLightOn);
    }

    @Test
    public void sosStateBlinksUntilSwitchedOff() throws Exception {
        host.service(MyPhoneCallService2.class, new Intent().putExtra("lightIsOn", 1).putExtra("sos_state", 2));
        assertEquals("[true, false, true, false]", host.torchOver(4, 300));
        send("lightIsOn", 0);
        // Runs the main looper's queued work over three seconds of clock time; a blink still
        // pending after the switch-off would turn the torch back on here.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertFalse(host.torch());
    }

    @Test
    public void notificationTapTogglesAndPostsTheNewState() throws Exception {
        EventBus.getDefault().register(this);
        try {
            // Each isNotifi intent flips the torch without a lightIsOn extra. Each flip must post
            // one LightEvent, in order, giving [1, 0].
            host.service(MyPhoneCallService2.class, new Intent().putExtra("isNotifi", true));
            assertTrue(host.torch());
            host.service(MyPhoneCallService2.class, new Intent().putExtra("isNotifi", true));
            assertFalse(host.torch());
            assertEquals("[1, 0]", events.toString());
        } finally {
            EventBus.getDefault().unregister(this);
        }
    }

    @Test
    public void releaseLeavesTheLightAlone() throws Exception {
        send("lightIsOn", 1);
        // With release set, lightIsOn 0 is expected to be ignored, so the torch stays on.
        host.service(MyPhoneCallService2.class, new Intent().putExtra("release", true).putExtra("lightIsOn", 0));
        assertTrue(host.torch());
    }

    @Test
    public void stickyRestartWithoutIntentKeepsRunning() {
        MyPhoneCallService2 service = Robolectric.buildService(MyPhoneCallService2.class).create().get();
        // The system passes a null intent on a sticky restart, so onStartCommand must accept it
        // and return this value.
        assertEquals(Service.START_STICKY_COMPATIBILITY, service.onStartCommand(null, 0, 1));
    }
}
