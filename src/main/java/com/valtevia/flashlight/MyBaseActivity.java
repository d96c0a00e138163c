/*
 * Base activity that sets up the window and system bars and keeps each screen registered while it
 * exists. onCreate adds the activity to MyApplication's list and registers it on the default
 * EventBus, and onDestroy reverses both. The setContentView override sizes view_title_bar to the
 * status bar height, so every layout set through it must contain that view. hasNavigationBar
 * decides whether the navigation bar is hidden on create and again after resume.
 */
package com.valtevia.flashlight;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.LayoutRes;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.android.client.b;
import com.bright.flash.led.torch.flashlight.R;
import com.valtevia.flashlight.event.LightEvent;

import java.lang.reflect.Method;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MyBaseActivity extends FragmentActivity {
    View titleBar;
    Handler handler;

    /**
     * Sets or clears only the translucent-status bit and leaves the other window flags as they
     * are.
     */
    private void setTranslucentStatus(boolean on) {
        Window win = getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        if (on) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyApplication.getInstance().addActivity(this);
        EventBus.getDefault().register(this);
        b.a(this);
        // From API 19 the status bar is made translucent; on older versions the window instead
        // extends past the screen limits.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            setTranslucentStatus(true);
        } else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        }
        if (hasNavigationBar(this))
        {
            this.hideSystemUi(getWindow());
        }

    }

    /**
     * The handler created here is the one onResume posts to, so a subclass must call
     * setContentView before its first resume.
     */
    @Override
    public void setContentView(@LayoutRes int layoutResID) {
        super.setContentView(layoutResID);
        titleBar = findViewById(R.id.view_title_bar);
        handler = new Handler();
        // 状态栏透明神器
        ViewGroup.LayoutParams barParams = titleBar.getLayoutParams();
        // Makes the title bar spacer exactly as tall as the status bar, so content starts below
        // the translucent bar.
        barParams.height = getStatusBarHeight(this);
        titleBar.setLayoutParams(barParams);
    }

    @Override
    protected void onResume() {
        super.onResume();
        b.b(this);
        // Hides the system bars again 300 ms after resuming, on devices with a navigation bar.
        if (hasNavigationBar(this)) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    MyBaseActivity.this.hideSystemUi(getWindow());
                }
            }, 300);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        b.c();
    }

    @Override
    protected void onStart() {
        super.onStart();
        b.a();
    }

    @Override
    protected void onStop() {
        super.onStop();
        b.b();
    }


    public int getStatusBarHeight(Activity activity) {
        int result = 0;
        Resources appResources = getResources();
            /*获得状态栏高度*/
        int resourceId = appResources.getIdentifier("status_bar_height", "dimen", "android");

        // Returns 0 when the platform has no "status_bar_height" dimen.
        if (resourceId > 0) {
            result = appResources.getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * Both branches set the same layout, stable and hide-navigation flags; API 19 and up add
     * sticky immersive mode, while older versions use low profile instead.
     */
    public void hideSystemUi(Window window) {
        int flags;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            flags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
        } else {
            flags = View.SYSTEM_UI_FLAG_LOW_PROFILE | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        }
        window.getDecorView().setSystemUiVisibility(flags);
    }

    /**
     * 检测是否是虚拟按键的手机
     */
    public static boolean hasNavigationBar(Context context) {
        // Starts from the platform's "config_showNavigationBar" value, or false when that resource
        // is missing.
        boolean hasNavigation = false;
        Resources mResources = context.getResources();
        int resourceId = mResources.getIdentifier("config_showNavigationBar", "bool", "android");
        if (resourceId > 0) {
            //只能反映设计是否有导航栏显示，手机是否有虚拟按键
            hasNavigation = mResources.getBoolean(resourceId);
        }
        // The "qemu.hw.mainkeys" system property, read by reflection, overrides the config: "1"
        // means no navigation bar and "0" means one is present. Any other value, or any reflection
        // failure, keeps the config result.
        try {
            //判断手机是否真的有虚拟按键
            Class systemPropertiesClass = Class.forName("android.os.SystemProperties");
            Method m = systemPropertiesClass.getMethod("get", String.class);
            String navBarString = (String) m.invoke(systemPropertiesClass, "qemu.hw.mainkeys");
            if ("1".equals(navBarString)) {
                hasNavigation = false;
            } else if ("0".equals(navBarString)) {
                hasNavigation = true;
            }
        } catch (Exception e) {
        }
        return hasNavigation;
    }


    /**
     * Undoes onCreate's registrations after super.onDestroy, so an activity leaves the shared list
     * and EventBus only when it is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        b.d();
        MyApplication.getInstance().removeActivity(this);
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(LightEvent event) {

    }

}
