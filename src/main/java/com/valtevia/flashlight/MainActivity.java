/*
 * Runs the torch screen, where a drag switch and a 100-page mode pager both turn the light on or
 * off. Each path updates the same on-screen state: the lightOn flag, lightImage alpha, the two top
 * images and the switch's top margin. It then sends the state to MyPhoneCallService2 with
 * startService and the extras "lightIsOn" and "sos_state". onCreate uses launch counters in the
 * "call_sos_setting" preferences to choose between a delayed comment prompt and an update dialog.
 * onResume restores the light state 300 ms after resuming, and a receiver for "com.light.on.off"
 * redraws the light images. onDestroy tells the service to switch off and close the camera.
 */
package com.valtevia.flashlight;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.android.client.b;
import com.bright.flash.led.torch.flashlight.R;
import com.valtevia.flashlight.adapter.PageViewAdapter;
import com.valtevia.flashlight.event.LightEvent;
import com.valtevia.flashlight.update.AppUpdater;
import com.valtevia.flashlight.util.DebugLog;
import com.valtevia.flashlight.mindgoservice.MyPhoneCallService2;
import com.valtevia.flashlight.mindgoview.MyViewPager;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;

public class MainActivity extends MyBaseActivity implements ViewPager.OnPageChangeListener, View.OnClickListener {
    /**
     * Set to 0 in onDestroy and not read anywhere in this class.
     */
    int lightState;
    ImageView lightImage;
    boolean fromNotification;
    /**
     * One params object shared by every move of the switch; its topMargin is the switch's
     * position, with d3 meaning the on (top) end and container height minus switch height minus d3
     * meaning the off (bottom) end.
     */
    private LinearLayout.LayoutParams sosLayoutParams;
    private LinearLayout fullAdLayout;
    private FrameLayout adDeleteLayout;
    /**
     * Set on ACTION_DOWN and compared with touchUpTime on ACTION_UP, so a press shorter than 100
     * ms counts as a tap.
     */
    private long touchDownTime;
    private long touchUpTime;
    private AlertDialog exitDialog;
    /**
     * The screen's idea of whether the light is on; a short tap reads it to decide which way to
     * toggle.
     */
    private boolean lightOn;
    private LinearLayout choseBgLayout;
    private FrameLayout sosLayout;
    /**
     * Switch height read in onResume's delayed runnable and used by setSosMode(-1) to park the
     * switch at the bottom; it stays 0 until that runnable has run.
     */
    private int sosHeight;
    private ImageView topLightImage;
    private ImageView topImage;
    private LottieAnimationView lottieView;
    FrameLayout giftLoadLayout;
    private LottieAnimationView fullLottieView;
    /**
     * Taken from the "noticesos" launch extra; when true, onResume starts mode 5 instead of
     * restoring plain on or off.
     */
    private boolean noticeSos;
    private LightStateReceiver lightReceiver;
    private boolean pendingLight;
    /**
     * Snapshot of MyPhoneCallService2.isLightOn, so a light the service already has on shows as on
     * when the screen resumes.
     */
    private boolean serviceRunning;
    private LinearLayout viewPagerContainer;
    private MyViewPager sosViewPager;
    /**
     * Last mode handed to setSosMode and sent to the service as "sos_state".
     */
    private int sosState;
    /**
     * Holds the 100 pager pages built by initPages and passed to PageViewAdapter.
     */
    private List<View> pageViews = new ArrayList<View>();
    private int adTimer = 0;
    /**
     * Counts one-second ticks of commentRunnable and is reset to 0 when the prompt fires.
     */
    private int commentTimer = 0;
    private boolean paused;
    /**
     * Set to 1 by onCreate when a comment prompt is due; commentRunnable shows the dialog only
     * while it is 1 and then clears it, so one scheduling gives at most one prompt.
     */
    private int commentPromptState;
    private boolean sosLocked;
    private boolean hasAppUpdate;
    private SharedPreferences preferences;
    /**
     * Launch count stored under "isComment"; onCreate reads it, checks it and then writes it back
     * plus one.
     */
    private int commentCount;
    private boolean hasCommented;
    private Handler mainHandler;
    boolean isActive = false;
    /**
     * Posted 1 s after onCreate and re-posts itself every second. The ninth run pushes
     * commentTimer to 9, which passes the "> 8" test, so the prompt comes about 9 s after launch.
     */
    Runnable commentRunnable = new Runnable() {
        @Override
        public void run() {
            commentTimer++;
            if (commentTimer > 8) {
                if (commentPromptState == 1) {
                    showCommentDialog();
                    commentPromptState = 0;
                }
                commentTimer = 0;
                mainHandler.removeCallbacks(commentRunnable);
                return;
            }
            mainHandler.postDelayed(commentRunnable, 1000);
        }
    };
    /**
     * Counts one-second ticks and calls hideFullAd when the count passes 6, then starts counting
     * again from 0.
     */
    Runnable adRunnable = new Runnable() {
        @Override
        public void run() {
            adTimer++;
            if (adTimer > 6) {
                hideFullAd();
                adTimer = 0;
                mainHandler.removeCallbacks(adRunnable);
            }
            mainHandler.postDelayed(adRunnable, 1000);
        }
    };
    /**
     * Posted 4 s after the gift click. It calls reportFullAdShown and hides giftLoadLayout 800 ms
     * later, so the overlay stays up about 4.8 s unless back or the click callback closes it
     * first.
     */
    Runnable hideGiftRunnable = new Runnable() {
        @Override
        public void run() {
            reportFullAdShown();
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (giftLoadLayout != null)
                    {
                        giftLoadLayout.setVisibility(View.GONE);
                    }
                }
            },800);
        }
    };

    /**
     * Resumes the header animation and reads the launch flags. The light state is restored only
     * after a 300 ms delay, which lets layout run so that sosLayout and choseBgLayout report real
     * heights.
     */
    @Override
    protected void onResume() {
        super.onResume();
        Log.e("chfq", "==onResume==");
        MyApplication.getInstance().setCurrentActivity(this);
        paused = false;
        // Undoes the pause done in onPause.
        if (!lottieView.isAnimating())
        {
            lottieView.resumeAnimation();
        }

        // Read from the launch intent and then removed from it, so a flag applies on the first
        // resume only and not again when the user returns to the same intent.
        fromNotification = getIntent().getBooleanExtra("isNotifiToMain", false);
        noticeSos = getIntent().getBooleanExtra("noticesos", false);
        getIntent().removeExtra("isNotifiToMain");
        getIntent().removeExtra("noticesos");
        serviceRunning = MyPhoneCallService2.isLightOn;
        sosLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                sosHeight = sosLayout.getHeight();
                // The SOS notice wins over every other restore path and starts mode 5, the same
                // mode a page with index % 5 == 3 selects.
                if (noticeSos) {
                    setSosMode(5);
                } else {
                    // The light shows as on if the service already reports it on or the screen was
                    // opened from the notification; it is sent as state 1 with no sos_state.
                    if (serviceRunning || fromNotification) {
                        fromNotification = false;
                        pendingLight = false;
                        lightOn = true;
                        sendLightState(1);
                        lightImage.setAlpha(1.0f);
                        topImage.setVisibility(View.VISIBLE);
                        topLightImage.setVisibility(View.VISIBLE);
                        sosLayoutParams.topMargin = getResources().getDimensionPixelSize(R.dimen.d3);
                        sosLayout.setLayoutParams(sosLayoutParams);
                    } else {
                        lightOn = false;
                        lightImage.setAlpha(0.5f);
                        topImage.setVisibility(View.INVISIBLE);
                        topLightImage.setVisibility(View.INVISIBLE);
                        // Off position: with a 600 px container, a 120 px switch and d3 = 10 px,
                        // the margin is 600 - 120 - 10 = 470 px.
                        sosLayoutParams.topMargin = choseBgLayout.getHeight() - sosHeight - getResources().getDimensionPixelSize(R.dimen.d3);
                        sosLayout.setLayoutParams(sosLayoutParams);
                        // State 0 goes through setSosMode(-1), which repeats the off-position
                        // layout above and sends the off intent.
                        sendLightState(0);
                        pendingLight = false;
                    }
                }

            }
        }, 300);
    }

    @Override
    public void onPause() {
        super.onPause();
        paused = true;
        if (lottieView != null)
        {
            lottieView.pauseAnimation();
        }
    }

    /**
     * Calls setContentView before initViews because the base override creates its handler and
     * sizes the title bar there. mainHandler must exist before commentRunnable is posted.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.e("chfq", "==onCreate=");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main2);
        mainHandler = new Handler();
        sosLocked = false;
        initViews();
        bindListeners();
        preferences = getSharedPreferences("call_sos_setting", Context.MODE_PRIVATE);
        commentCount = preferences.getInt("isComment", 0);
        hasCommented = preferences.getBoolean("isHasComment", false);
        hasAppUpdate = preferences.getBoolean("isAppUpdate", false);
        // The count is checked before it is incremented, so the first launch (stored 0) never
        // prompts, launches two to four (stored 1 to 3) do unless a comment was recorded, and the
        // update dialog shows only when no prompt is scheduled.
        if (commentCount > 0 && commentCount <= 3 && !hasCommented) {
            mainHandler.postDelayed(commentRunnable, 1000);
            commentPromptState = 1;
        } else if (hasAppUpdate) {
            showUpdateDialog();
        }
        commentCount++;
        preferences.edit().putInt("isComment", commentCount).commit();
        // Registered for the whole life of the activity and unregistered in onDestroy.
        lightReceiver = new LightStateReceiver();
        IntentFilter lightFilter = new IntentFilter("com.light.on.off");
        registerReceiver(lightReceiver, lightFilter);
    }


    /**
     * Finds all views and builds the pager. initPages must fill pageViews before initViewPager
     * hands the list to the adapter.
     */
    private void initViews() {
        fullAdLayout = findViewById(R.id.ll_ad_full);

        serviceRunning = MyPhoneCallService2.isLightOn;
        choseBgLayout = findViewById(R.id.ll_chose_bg);
        sosLayout = findViewById(R.id.fl_sos);
        lightImage = findViewById(R.id.light);
        topImage = findViewById(R.id.main_top);
        topLightImage = findViewById(R.id.mai_top_linght);
        // A fresh params object, centred horizontally, that replaces the layout's own params the
        // first time it is applied to sosLayout.
        sosLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        sosLayoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        adDeleteLayout = findViewById(R.id.ad_delete);
        lottieView = findViewById(R.id.main_lottie);
        giftLoadLayout = findViewById(R.id.libao_load);
        fullLottieView = findViewById(R.id.main_full_lottie);
        sosViewPager = findViewById(R.id.main_sos_viewpager);
        viewPagerContainer = findViewById(R.id.main_viewpager);
        initPages();
        initViewPager();
    }

    /**
     * Builds 100 pages whose image repeats every five, so page 49 gets image 4 (main_sos0) and
     * page 50 gets image 0 (main_sos1).
     */
    private void initPages() {
        for (int i = 0; i < 100; i++) {
            View page = LayoutInflater.from(this).inflate(R.layout.viewitem, null);
            ImageView iv = page.findViewById(R.id.textview1);
            setSosImage(iv, i % 5);
            pageViews.add(page);
        }
    }

    /**
     * Reduces position modulo 5 again, so any non-negative int works; a negative position matches
     * no case and leaves the image as it is.
     */
    private void setSosImage(ImageView imageView, int position) {
        switch (position % 5) {
            case 0:
                imageView.setImageResource(R.mipmap.main_sos1);
                break;
            case 1:
                imageView.setImageResource(R.mipmap.main_sos2);
                break;
            case 2:
                imageView.setImageResource(R.mipmap.main_sos3);
                break;
            case 3:
                imageView.setImageResource(R.mipmap.main_sos);
                break;
            case 4:
                imageView.setImageResource(R.mipmap.main_sos0);
                break;
        }
    }

    /**
     * Keeps 5 pages attached on each side of the current one and sizes the pager to one fifth of
     * dp_285, so a dp_285 of 855 px gives a 171 px pager.
     */
    private void initViewPager() {
        sosViewPager.setOffscreenPageLimit(5);
        int offx = getResources().getDimensionPixelSize(R.dimen.dp_285);
        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(offx / 5, LinearLayout.LayoutParams.WRAP_CONTENT);
        sosViewPager.setLayoutParams(param);
        PageViewAdapter adapter = new PageViewAdapter(pageViews);

        sosViewPager.setAdapter(adapter);
        sosViewPager.setOnPageChangeListener(this);
        // start in the middle of the 100 pages so the user can swipe both ways
        sosViewPager.setCurrentItem(49);
        // Forwards every touch on the wider container to the pager, so a swipe anywhere on the
        // strip changes the page, and asks the parent not to intercept it.
        viewPagerContainer.getParent().requestDisallowInterceptTouchEvent(true);
        viewPagerContainer.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                return sosViewPager.dispatchTouchEvent(event);
            }
        });
    }

    /**
     * Hides the full ad layout only while the activity is paused; when it is resumed, or the
     * layout is missing, the call does nothing.
     */
    public void hideFullAd() {
        if (fullAdLayout == null) {
            return;
        }
        if (paused)
        {
            fullAdLayout.setVisibility(View.GONE);
            return;
        }
    }

    private void bindListeners() {
        adDeleteLayout.setOnClickListener(this);
        setupLayoutListener();
    }


    /**
     * Waits for the first global layout, removes the listener at once so it runs a single time
     * (with the API 16 name or the older one), and puts the switch at the top (on) position before
     * installing the drag handler.
     */
    private void setupLayoutListener() {
        choseBgLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    choseBgLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    choseBgLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
                sosLayoutParams.topMargin = getResources().getDimensionPixelSize(R.dimen.d3);
                sosLayout.setLayoutParams(sosLayoutParams);
                sosLayout.setOnTouchListener(new View.OnTouchListener() {
                    // Per-gesture state: startY is the last raw Y, top and bottom are the proposed
                    // bounds, and state is the end to snap to on release (1 is on, 0 is off).
                    int startY;
                    int top;
                    int bottom;
                    int state = 0;

                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        // Stops scrolling parents from taking over the vertical drag.
                        sosLayout.getParent().requestDisallowInterceptTouchEvent(true);
                        Log.e("hhm", "ll_sos_fu.getMeasuredWidth() = " + choseBgLayout.getMeasuredHeight());
                        switch (event.getAction()) {
                            case MotionEvent.ACTION_DOWN:
                                startY = (int) event.getRawY();
                                touchDownTime = System.currentTimeMillis();
                                break;
                            case MotionEvent.ACTION_MOVE:
                                // Moves by the raw-screen delta since the last event and adds it
                                // to the current top; startY is reset so the delta is not added
                                // twice.
                                int mY = (int) event.getRawY() - startY;
                                startY = (int) event.getRawY();
                                top = v.getTop() + mY;
                                bottom = v.getBottom() + mY;
                                // Clamps the top end to d3 when dragged above the container.
                                if (top < 0) {
                                    top = getResources().getDimensionPixelSize(R.dimen.d3);
                                    bottom = top + v.getHeight();
                                }
                                // Clamps the bottom end to the same off-position margin that the
                                // release code uses.
                                if (top >= choseBgLayout.getHeight() - v.getHeight()) {
                                    top = choseBgLayout.getHeight() - v.getHeight() - getResources().getDimensionPixelSize(R.dimen.d3);
                                    bottom = choseBgLayout.getHeight();
                                }
                                // Chooses on when the switch is within a quarter of its height of
                                // the top end. With height 120 and d3 = 10, a top of 35 gives 25 <
                                // 30 (on), and a top of 45 gives 45 > 30 (off).
                                if (top - getResources().getDimensionPixelSize(R.dimen.d3) < v.getHeight() / 4) {
                                    state = 1;
                                } else if (top > v.getHeight() / 4) {
                                    state = 0;
                                }
                                sosLayoutParams.topMargin = top;
                                sosLayout.setLayoutParams(sosLayoutParams);
                                break;
                            case MotionEvent.ACTION_UP:
                                touchUpTime = System.currentTimeMillis();
                                // a short tap toggles the light
                                if (touchUpTime - touchDownTime < 100) {
                                    if (lightOn) {
                                        state = 0;
                                    } else {
                                        state = 1;
                                    }
                                }
                                // Snaps the switch to the chosen end and sends that state, so a
                                // release partway along the track never leaves it in between.
                                switch (state) {
                                    case 0:
                                        sosLayoutParams.topMargin = choseBgLayout.getHeight() - v.getHeight() - getResources().getDimensionPixelSize(R.dimen.d3);
                                        sosLayout.setLayoutParams(sosLayoutParams);
                                        sendLightState(0);
                                        lightImage.setAlpha(0.5f);
                                        topImage.setVisibility(View.INVISIBLE);
                                        topLightImage.setVisibility(View.INVISIBLE);
                                        lightOn = false;
                                        break;
                                    case 1:
                                        lightOn = true;
                                        sosLayoutParams.topMargin = getResources().getDimensionPixelSize(R.dimen.d3);
                                        sosLayout.setLayoutParams(sosLayoutParams);
                                        sendLightState(1);
                                        lightImage.setAlpha(1.0f);
                                        topImage.setVisibility(View.VISIBLE);
                                        topLightImage.setVisibility(View.VISIBLE);
                                        break;
                                }
                                break;
                        }
                        // Consumes every event so this view keeps receiving the MOVE and UP events
                        // of the gesture.
                        return true;
                    }
                });
            }
        });
    }

    private void reportFullAdShown() {
        b.b("other_full");
    }

    /**
     * State 0 goes through setSosMode(-1), which already sends "lightIsOn" 0, and the intent below
     * sends it again. Any other state sends only "lightIsOn" with no "sos_state".
     */
    public void sendLightState(int state) {
        if (state == 0) {
            setSosMode(-1);
        }
        Intent intent = new Intent(this, MyPhoneCallService2.class);
        intent.putExtra("lightIsOn", state);
        startService(intent);
    }

    /**
     * Sets the whole on or off state in one step: -1 means off, moving the switch to the bottom,
     * and any other value means on, moving it to the top. The value is passed to the service as
     * "sos_state"; the callers here use 0, 1, 2 and 5.
     */
    private void setSosMode(int position) {
        if (position == -1) {
            lightOn = false;
            Intent intent = new Intent(this, MyPhoneCallService2.class);
            intent.putExtra("lightIsOn", 0);
            pendingLight = false;
            startService(intent);
            lightImage.setAlpha(0.5f);
            topImage.setVisibility(View.INVISIBLE);
            topLightImage.setVisibility(View.INVISIBLE);
            // Uses the stored sosHeight, not the live view height, so this position is correct
            // only after onResume's delayed runnable has filled it in.
            sosLayoutParams.topMargin = choseBgLayout.getHeight() - sosHeight - getResources().getDimensionPixelSize(R.dimen.d3);
            sosLayout.setLayoutParams(sosLayoutParams);
        } else {

            lightOn = true;
            sosState = position;
            lightImage.setAlpha(1.0f);
            topImage.setVisibility(View.VISIBLE);
            topLightImage.setVisibility(View.VISIBLE);
            sosLayoutParams.topMargin = getResources().getDimensionPixelSize(R.dimen.d3);
            sosLayout.setLayoutParams(sosLayoutParams);
            Intent intent = new Intent(this, MyPhoneCallService2.class);
            intent.putExtra("lightIsOn", 1);
            intent.putExtra("sos_state", sosState);
            startService(intent);
        }
    }

    /**
     * The ad_delete click shows the loading overlay with its animation doubled in scale and posts
     * hideGiftRunnable for 4 s later; the override passed along also pauses that animation and
     * hides the overlay.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.ad_delete) {
            DebugLog.logEvent("主页面","点击广告礼包", "", 1);
            b.a("other_full", new com.android.client.a()
            {
                @Override
                public void b()
                {
                    super.b();
                    if (fullLottieView != null)
                    {
                        fullLottieView.pauseAnimation();
                    }
                    giftLoadLayout.setVisibility(View.GONE);
                }
            });
            fullLottieView.setScale(2.0f);
            fullLottieView.playAnimation();
            giftLoadLayout.setVisibility(View.VISIBLE);
            mainHandler.postDelayed(hideGiftRunnable,4000);
        }
    }

    /**
     * Builds a full-screen exit dialog in which confirm dismisses it and finishes the activity,
     * while cancel and the close view only dismiss it. Its size, system UI flags and custom
     * content view are set on the window after show().
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    private void showExitDialog() {
        View view = View.inflate(this, R.layout.dialog_exit, null);
        TextView tv_queding = view.findViewById(R.id.exit_queren);
        TextView tv_quxiao = view.findViewById(R.id.exit_quxiao);
        tv_queding.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitDialog.dismiss();
                MainActivity.this.finish();
            }
        });

        tv_quxiao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitDialog.dismiss();
            }
        });

        view.findViewById(R.id.eixt_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitDialog.dismiss();
            }
        });
        exitDialog = new AlertDialog.Builder(this, R.style.add_dialog).create();
        exitDialog.setCanceledOnTouchOutside(false);
        exitDialog.show();

        DisplayMetrics metric = new DisplayMetrics();
        // getRealMetrics includes the system bar areas, so the dialog window covers the whole
        // physical screen.
        getWindowManager().getDefaultDisplay().getRealMetrics(metric);
        WindowManager.LayoutParams params = exitDialog.getWindow().getAttributes();
        params.width = metric.widthPixels;
        params.height = metric.heightPixels;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
            exitDialog.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION|View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN|View.SYSTEM_UI_FLAG_LAYOUT_STABLE|View.SYSTEM_UI_FLAG_HIDE_NAVIGATION|View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }else{
            exitDialog.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION|View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN|View.SYSTEM_UI_FLAG_LAYOUT_STABLE|View.SYSTEM_UI_FLAG_HIDE_NAVIGATION|View.SYSTEM_UI_FLAG_LOW_PROFILE);
        }
        exitDialog.getWindow().setAttributes(params);
        exitDialog.getWindow().setContentView(view);
    }

    /**
     * Delegates to the base class handler, which does nothing.
     */
    @Override
    @Subscribe
    public void onMessageEvent(LightEvent event) {
        super.onMessageEvent(event);
    }

    /**
     * The positive button opens the store page for this app's own package name; the negative
     * button just closes the dialog.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    private void showUpdateDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.dialog);
        builder.setTitle(getResources().getString(R.string.shenji_title2));
        builder.setIcon(R.mipmap.ic_launcher);
        builder.setMessage(getResources().getString(R.string.text_shenji3));
        builder.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        builder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                DebugLog.logEvent("主界面","选择更新", "", 1);
                AppUpdater.openAppStore(MainActivity.this, MainActivity.this.getPackageName());
            }
        });
        builder.show();
    }

    /**
     * Back first closes the gift overlay if it is showing, cancelling the pending hideGiftRunnable
     * and pausing its animation; only when no overlay is up does it open the exit dialog.
     */
    @Override
    public void onBackPressed() {
        if (giftLoadLayout.getVisibility() == View.VISIBLE) {
            giftLoadLayout.setVisibility(View.GONE);
            mainHandler.removeCallbacks(hideGiftRunnable);
            if (fullLottieView != null)
            {
                fullLottieView.pauseAnimation();
            }
        } else {
            showExitDialog();
        }

    }

    /**
     * Does nothing while paused, so the prompt is dropped rather than shown later. Either button
     * stores "isHasComment" as true, which stops onCreate from scheduling the prompt again.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    private void showCommentDialog() {
        if (paused)
        {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.dialog);
        builder.setTitle(getResources().getString(R.string.good_title2));
        builder.setIcon(R.mipmap.ic_launcher);
        builder.setMessage(getResources().getString(R.string.good_tip));
        builder.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                preferences.edit().putBoolean("isHasComment", true).commit();
            }
        });
        builder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                preferences.edit().putBoolean("isHasComment", true).commit();
                b.e();
            }
        });
        builder.show();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        selectPage(position);
    }

    /**
     * Maps the page index modulo 5 to a mode: 0, 1 and 2 pass through, 3 becomes mode 5 and 4
     * switches off. The start page 49 gives 4 (off), and one swipe to 50 gives mode 0.
     */
    private void selectPage(int position) {
        Log.e("chfq", "==selectItems==" + position);
        for (int i = 0; i < pageViews.size(); i++) {
            // Every page keeps its own i % 5 image.
            setSosImage(pageViews.get(i).findViewById(R.id.textview1), i % 5);
        }
        switch (position % 5) {
            case 0:
                setSosMode(0);
                break;
            case 1:
                setSosMode(1);
                break;
            case 2:
                setSosMode(2);
                break;
            case 3:
                setSosMode(5);
                break;
            case 4:
                // sosLocked is only ever set to false in onCreate, so this always switches off.
                if (!sosLocked) {
                    setSosMode(-1);
                }
                break;
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Cancels every pending runnable with removeCallbacksAndMessages(null) and pairs the
     * unregister with onCreate's register. It then sends "lightIsOn" 0 with "closeCamera" before
     * the base class unregisters from EventBus.
     */
    @Override
    public void onDestroy() {
        if (lottieView != null){
            lottieView.pauseAnimation();
        }
        lightState = 0;
        isActive = false;
        mainHandler.removeCallbacksAndMessages(null);
        b.a("flash_banner");
        unregisterReceiver(lightReceiver);
        Intent intent = new Intent(this, MyPhoneCallService2.class);
        intent.putExtra("lightIsOn", 0);
        intent.putExtra("closeCamera", true);
        startService(intent);
        super.onDestroy();
    }

    /**
     * Redraws only the light image and the two top images from the "isOn" extra, treating a
     * missing extra as off; lightOn and the switch position are left unchanged.
     */
    class LightStateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getBooleanExtra("isOn", false)) {
                lightImage.setAlpha(1.0f);
                topImage.setVisibility(View.VISIBLE);
                topLightImage.setVisibility(View.VISIBLE);
            } else {
                lightImage.setAlpha(0.5f);
                topImage.setVisibility(View.INVISIBLE);
                topLightImage.setVisibility(View.INVISIBLE);
            }
        }
    }
}
