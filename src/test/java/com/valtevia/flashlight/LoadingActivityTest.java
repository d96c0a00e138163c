/*
 * Drives the splash screen under Robolectric, with Host standing in for the camera and the started
 * services. Each launch runs the activity to resumed and then delivers the services it started.
 * The tests then step the main looper clock and watch the torch and the next started activity.
 * They cover a granted camera, a permission result after a request, the rationale case, the skip
 * button and back.
 */
package com.valtevia.flashlight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.bright.flash.led.torch.flashlight.R;
import com.valtevia.flashlight.mindgoservice.MyPhoneCallService2;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/** The splash screen and its camera permission paths. */
@RunWith(RobolectricTestRunner.class)
public class LoadingActivityTest {
    /**
     * A new Host for each test registers camera "0" with its torch off before any activity runs.
     */
    private final Host host = new Host();

    @After
    public void tearDown() {
        host.stop();
        // The flag is static and outlives a test, so it is reset to keep the next test from
        // starting with the light marked on.
        MyPhoneCallService2.isLightOn = false;
    }

    private LoadingActivity launch() throws Exception {
        LoadingActivity splash = Robolectric.buildActivity(LoadingActivity.class).setup().get();
        host.runStartedServices();
        return splash;
    }

    private String opened(LoadingActivity splash) {
        Intent next = shadowOf(splash).getNextStartedActivity();
        // Returns null when nothing was started since the last check; getNextStartedActivity
        // consumes the intent, so each call sees only newer starts.
        return next == null ? null : next.getComponent().getShortClassName();
    }

    @Test
    public void grantedCameraLightsTheTorchThenOpensMain() throws Exception {
        shadowOf(host.app).grantPermissions(Manifest.permission.CAMERA);
        LoadingActivity splash = launch();
        assertFalse(host.torch());
        // The torch is off right after launch and on after 300 ms. Main is still not open at 3900
        // ms and is open by 4000 ms.
        host.idle(300);
        assertTrue(host.torch());
        host.idle(3600);
        assertNull(opened(splash));
        host.idle(100);
        assertEquals("com.valtevia.flashlight.MainActivity", opened(splash));
        assertTrue(splash.isFinishing());
    }

    @Test
    public void savedLightStateOffIsSent() throws Exception {
        shadowOf(host.app).grantPermissions(Manifest.permission.CAMERA);
        host.app.getSharedPreferences("call_sos_setting", Context.MODE_PRIVATE).edit().putBoolean("lightIsOn", false).commit();
        launch();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        // A saved false under "lightIsOn" reaches the service as the int extra 0, not as a
        // boolean.
        assertEquals(0, shadowOf(host.app).getNextStartedService().getIntExtra("lightIsOn", -1));
    }

    @Test
    public void permissionIsAskedThenItsResultOpensMain() throws Exception {
        LoadingActivity splash = launch();
        assertEquals(Manifest.permission.CAMERA, shadowOf(splash).getLastRequestedPermission().requestedPermissions[0]);

        // A denial for request code 1 starts no service but still opens main 300 ms later. A grant
        // starts MyPhoneCallService2 at once.
        splash.onRequestPermissionsResult(1, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_DENIED});
        assertNull(shadowOf(host.app).peekNextStartedService());
        host.idle(300);
        assertEquals("com.valtevia.flashlight.MainActivity", opened(splash));

        splash = launch();
        splash.onRequestPermissionsResult(1, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(MyPhoneCallService2.class.getName(), shadowOf(host.app).peekNextStartedService().getComponent().getClassName());
        host.idle(300);
        assertEquals("com.valtevia.flashlight.MainActivity", opened(splash));
    }

    @Test
    public void rationaleStartsTheServiceAnyway() throws Exception {
        // With the rationale flag set, no permission is requested, yet the torch comes on by 300
        // ms and main opens by 4000 ms.
        shadowOf(host.app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
        LoadingActivity splash = launch();
        assertNull(shadowOf(splash).getLastRequestedPermission());
        host.idle(300);
        assertTrue(host.torch());
        host.idle(3700);
        assertEquals("com.valtevia.flashlight.MainActivity", opened(splash));
    }

    @Test
    public void skipOpensMainAtOnceAndBackSwitchesOff() throws Exception {
        shadowOf(host.app).grantPermissions(Manifest.permission.CAMERA);
        LoadingActivity splash = launch();
        // Skip opens main at once. Neither the timed second opening nor the torch is expected
        // within the next 5000 ms.
        splash.findViewById(R.id.tv_skip).performClick();
        assertEquals("com.valtevia.flashlight.MainActivity", opened(splash));
        host.idle(5000);
        assertNull(opened(splash));
        assertFalse(host.torch());

        splash = launch();
        host.idle(300);
        assertTrue(host.torch());
        // Back after the torch is lit turns it off within 5000 ms and opens nothing.
        splash.onBackPressed();
        host.idle(5000);
        assertFalse(host.torch());
        assertNull(opened(splash));
    }
}
