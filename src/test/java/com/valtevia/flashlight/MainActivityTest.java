/*
 * Drives the main screen with Host. Each launch builds the activity from an intent, runs it to
 * resumed and idles 300 ms so timed work runs and started services are delivered. The torch is
 * read from the shadow camera and the dialogs from ShadowAlertDialog. The mode sent to the torch
 * service comes from the extras of the last started-service intent. Values put in
 * "call_sos_setting" before launch set up the rating and update prompts. The cases cover the
 * slider, page modes, the light broadcast, the gift overlay, exit, notification extras and the
 * title bar.
 */
package com.valtevia.flashlight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.airbnb.lottie.LottieAnimationView;
import com.bright.flash.led.torch.flashlight.R;
import com.valtevia.flashlight.mindgoservice.MyPhoneCallService2;
import com.valtevia.flashlight.mindgoview.MyViewPager;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;

/** The main screen, its dialogs and the base activity. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private final Host host = new Host();
    /**
     * The same preference file the screen and services read, so edits made before a launch decide
     * which prompt appears.
     */
    private final SharedPreferences preferences = host.app.getSharedPreferences("call_sos_setting", Context.MODE_PRIVATE);
    private ActivityController<MainActivity> controller;
    private MainActivity main;

    @After
    public void tearDown() {
        host.stop();
        MyPhoneCallService2.isLightOn = false;
    }

    private void launch(Intent intent) throws Exception {
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        main = controller.get();
        // 300 ms lets the timed start of the torch service fall due, and idle then delivers it.
        host.idle(300);
    }

    /** A touch on the view that lasts that long and ends that far below (above if negative). */
    private void drag(View view, int millis, int dy) throws Exception {
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 100, 100, 0));
        // The looper clock advances by the hold time between down and the later events, so the
        // press really lasts that long for any timed work.
        host.idle(millis);
        // With dy 0 the touch stays at (100,100), a tap. Otherwise x moves by -dy and y by dy, so
        // -400 ends at (500,-300), upward, and 400 ends at (-300,500), downward.
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + millis, MotionEvent.ACTION_MOVE, 100 + (dy == 0 ? 0 : -dy), 100 + dy, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + millis, MotionEvent.ACTION_UP, 100 + (dy == 0 ? 0 : -dy), 100 + dy, 0));
        // Idling 0 runs what the release posted and delivers started services, so the torch
        // reflects the gesture before the assertions.
        host.idle(0);
    }

    private boolean shownOn() {
        // On screen, "on" means the light image fully opaque and the top image visible.
        return main.findViewById(R.id.light).getAlpha() == 1.0f && main.findViewById(R.id.main_top).getVisibility() == View.VISIBLE;
    }

    /** The sos_state of the last intent sent to the torch service, or "off". */
    private String lastMode() {
        Intent last = null;
        // Drains every queued start, keeping only the newest.
        for (Intent intent; (intent = shadowOf(host.app).getNextStartedService()) != null; ) {
            last = intent;
        }
        // Throws NullPointerException if nothing was started since the last drain. lightIsOn 0
        // counts as off whatever sos_state holds.
        return last.getIntExtra("lightIsOn", -1) == 0 ? "off" : String.valueOf(last.getIntExtra("sos_state", -1));
    }

    @Test
    public void sliderTapAndDragSwitchTheTorch() throws Exception {
        launch(new Intent());
        View slider = main.findViewById(R.id.fl_sos);
        assertFalse(host.torch());
        drag(slider, 50, 0);
        assertTrue(host.torch());
        assertTrue(shownOn());
        drag(slider, 50, 0);
        assertFalse(host.torch());
        assertFalse(shownOn());
        // A 300 ms press dragged up turns the torch on, and one dragged down turns it off, just as
        // two short taps did.
        drag(slider, 300, -400);
        assertTrue(host.torch());
        drag(slider, 300, 400);
        assertFalse(host.torch());
        assertFalse(shownOn());
    }

    @Test
    public void pagesSelectBlinkModesByPositionModFive() throws Exception {
        launch(new Intent());
        MyViewPager pager = main.findViewById(R.id.main_sos_viewpager);
        StringBuilder modes = new StringBuilder();
        // Modes repeat every five pages by position mod 5. Pages 50 to 55 give 0→0, 1→1, 2→2, 3→5,
        // 4→off, then 0 again.
        for (int position = 50; position <= 55; position++) {
            pager.setCurrentItem(position);
            modes.append(lastMode()).append(' ');
        }
        assertEquals("0 1 2 5 off 0 ", modes.toString());

        View container = main.findViewById(R.id.main_viewpager);
        long down = SystemClock.uptimeMillis();
        // A leftward swipe from x 200 to 100 on the outer container moves the pager from 55 to 56,
        // and 56 mod 5 is 1, so mode 1 is sent.
        container.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 200, 10, 0));
        container.dispatchTouchEvent(MotionEvent.obtain(down, down + 100, MotionEvent.ACTION_UP, 100, 10, 0));
        assertEquals("1", lastMode());
    }

    @Test
    public void lightBroadcastMirrorsTheImages() throws Exception {
        launch(new Intent());
        // The images follow the isOn extra of this broadcast alone, with no slider action. Off
        // gives the light alpha 0.5 and makes mai_top_linght INVISIBLE rather than GONE.
        host.app.sendBroadcast(new Intent("com.light.on.off").putExtra("isOn", true));
        host.idle(0);
        assertTrue(shownOn());
        host.app.sendBroadcast(new Intent("com.light.on.off").putExtra("isOn", false));
        host.idle(0);
        assertEquals(0.5f, main.findViewById(R.id.light).getAlpha(), 0);
        assertEquals(View.INVISIBLE, main.findViewById(R.id.mai_top_linght).getVisibility());
    }

    @Test
    public void giftShowsTheOverlayUntilTheAdClosesOrBack() throws Exception {
        launch(new Intent());
        View overlay = main.findViewById(R.id.libao_load);
        LottieAnimationView lottie = main.findViewById(R.id.main_full_lottie);
        // The gift button shows the overlay and starts its animation. Both end as soon as the
        // looper runs, and back also hides the overlay without opening the exit dialog.
        main.findViewById(R.id.ad_delete).performClick();
        assertEquals(View.VISIBLE, overlay.getVisibility());
        assertTrue(lottie.isAnimating());
        host.idle(0);
        assertEquals(View.GONE, overlay.getVisibility());
        assertFalse(lottie.isAnimating());

        main.findViewById(R.id.ad_delete).performClick();
        main.onBackPressed();
        assertEquals(View.GONE, overlay.getVisibility());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void backAsksToExitAndDestroySwitchesOff() throws Exception {
        launch(new Intent());
        // Cancel, close and confirm each dismiss the exit dialog, and only confirm finishes the
        // activity.
        int[] buttons = {R.id.exit_quxiao, R.id.eixt_close, R.id.exit_queren};
        for (int button : buttons) {
            main.onBackPressed();
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertTrue(dialog.isShowing());
            dialog.findViewById(button).performClick();
            assertFalse(dialog.isShowing());
            assertEquals(button == R.id.exit_queren, main.isFinishing());
        }
        drag(main.findViewById(R.id.fl_sos), 50, 0);
        assertTrue(host.torch());
        // Destroy with the torch on starts the service that switches it off, so the started
        // services must be delivered before the check.
        controller.pause().stop().destroy();
        host.runStartedServices();
        assertFalse(host.torch());
    }

    @Test
    public void ratingPromptOnSecondToFourthLaunchUntilRated() throws Exception {
        // isComment counts launches, so a stored 0 or 4 becomes 1 or 5, and neither launch shows a
        // prompt within 10 s.
        for (int launches : new int[]{0, 4}) {
            preferences.edit().putInt("isComment", launches).commit();
            launch(new Intent());
            host.idle(10000);
            assertNull(ShadowAlertDialog.getLatestAlertDialog());
            assertEquals(launches + 1, preferences.getInt("isComment", 0));
            controller.destroy();
        }
        for (int button : new int[]{AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_POSITIVE}) {
            // A stored 1 with no rating yet brings the rating dialog after 8.3 s and by 9.3 s from
            // the start of the launch.
            preferences.edit().putInt("isComment", 1).putBoolean("isHasComment", false).commit();
            ShadowLog.clear();
            launch(new Intent());
            host.idle(8000);
            assertNull(ShadowAlertDialog.getLatestAlertDialog());
            host.idle(1000);
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals(main.getString(R.string.good_title2), shadowOf(dialog).getTitle().toString());
            // Either button records the rating in isHasComment; only the positive one logs "rate"
            // under SdkLog.
            dialog.getButton(button).performClick();
            host.idle(0);
            assertTrue(preferences.getBoolean("isHasComment", false));
            assertEquals(button == AlertDialog.BUTTON_POSITIVE, ShadowLog.getLogsForTag("SdkLog").toString().contains("msg='rate'"));
            controller.destroy();
            // Reset so the next pass's null check sees only its own dialogs.
            ShadowAlertDialog.reset();
        }
        // Once isHasComment is true, a launch shows no prompt at all.
        launch(new Intent());
        host.idle(10000);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void updateDialogOnlyWhenThePromptIsNotArmed() throws Exception {
        // With isAppUpdate set, isComment 1, which arms the rating prompt, keeps the update dialog
        // from showing. With 5 it shows at once, and its positive button opens the market page of
        // the app's package.
        preferences.edit().putBoolean("isAppUpdate", true).putInt("isComment", 1).commit();
        launch(new Intent());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        controller.destroy();

        preferences.edit().putInt("isComment", 5).commit();
        launch(new Intent());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(R.string.shenji_title2), shadowOf(dialog).getTitle().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        host.idle(0);
        Intent store = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.bright.flash.led.torch.flashlight", store.getDataString());
    }

    @Test
    public void notificationExtrasLightTheTorchOrStartSos() throws Exception {
        // isNotifiToMain lights the torch during launch. Destroy then switches it off through a
        // started service, which is delivered before the next launch.
        launch(new Intent().putExtra("isNotifiToMain", true));
        assertTrue(host.torch());
        assertTrue(shownOn());
        controller.destroy();
        host.runStartedServices();

        // The launch helper is not used here because its idle would deliver and drain the started
        // intents; the looper runs alone, so lastMode still sees mode 5 from noticesos.
        controller = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("noticesos", true)).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals("5", lastMode());
    }

    @Test
    public void notificationExtrasApplyOnlyOnce() throws Exception {
        // Each extra takes effect only once. After a tap turns the light off, a pause and resume
        // with the same intent leaves it off.
        for (String extra : new String[]{"isNotifiToMain", "noticesos"}) {
            launch(new Intent().putExtra(extra, true));
            assertTrue(shownOn());
            drag(main.findViewById(R.id.fl_sos), 50, 0);
            controller.pause().resume();
            host.idle(300);
            assertFalse(host.torch());
            assertFalse(shownOn());
            controller.destroy();
        }
    }

    @Test
    public void everyScreenSizesItsTitleBarAndJoinsEventBus() throws Exception {
        launch(new Intent());
        // The title bar height should equal the platform dimension status_bar_height, looked up by
        // name in the android package.
        int statusBar = main.getResources().getDimensionPixelSize(main.getResources().getIdentifier("status_bar_height", "dimen", "android"));
        assertEquals(statusBar, main.findViewById(R.id.view_title_bar).getLayoutParams().height);
        // The screen is registered on the default EventBus from creation until destroy.
        assertTrue(EventBus.getDefault().isRegistered(main));
        controller.destroy();
        assertFalse(EventBus.getDefault().isRegistered(main));
    }
}
