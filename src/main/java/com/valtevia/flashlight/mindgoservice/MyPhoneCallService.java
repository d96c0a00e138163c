/*
 * Runs a background service that drives the camera flash: it switches the torch on or off on
 * command, blinks it in timed patterns, and blinks it while the phone rings. Flash access goes
 * through TorchController on API levels above 20 and through the legacy Camera otherwise. Both
 * handles sit in static fields that the static setTorch also reads. Call states from a
 * PhoneStateListener are relayed as broadcasts to the service's own CallReceiver, which also
 * handles battery, notification-setting and test-ring broadcasts. All timing runs on one Handler,
 * where flashToggler reposts itself and two timeout tasks cancel it.
 */
package com.valtevia.flashlight.mindgoservice;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.hardware.Camera;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.bright.flash.led.torch.flashlight.R;
import com.valtevia.flashlight.event.LightEvent;
import com.valtevia.flashlight.util.DebugLog;
import com.valtevia.flashlight.util.NotificationHelper;

import org.greenrobot.eventbus.EventBus;

public class MyPhoneCallService extends Service {

    public NotificationManager notificationManager;
    public Notification notification;
    public RemoteViews notificationViews;

    /**
     * Set just before registration so onDestroy unregisters only a receiver that was registered.
     */
    private boolean receiverRegistered = false;

    /**
     * True from ringing or off-hook until the next idle state, so idle sends a hang-up broadcast
     * only after a call.
     */
    private boolean isCallActive;

    /**
     * Set by battery broadcasts; while true, ring broadcasts start no flashing.
     */
    private boolean isLowPower;
    /**
     * Legacy flash handle, used only at API level 20 or lower; static so the static setTorch can
     * reach it.
     */
    public static Camera camera;
    /**
     * Flash handle for API levels above 20; nulled on release so the next command or ring gets a
     * new instance.
     */
    private static TorchController torchController;

    /**
     * Picks the delay table in flashToggler: 0 slow, 1 normal, 2 fast, 5 SOS; other values toggle
     * once with no repost, and 6 also keeps the legacy path from starting the cycle.
     */
    private int sosMode;// 闪烁模式
    /**
     * Reset to -1 before each cycle so the first toggle makes it 0, an even count that turns the
     * light on; odd counts turn it off.
     */
    private int pulseCount;// 闪烁状态计数
    private Handler handler;
    /**
     * Read from the lightIsOn extra; -1 when absent, which leaves the light as it is.
     */
    private int lightState;// 1为打开，0为关闭

    private SharedPreferences preferences; // sos
    /**
     * Opens the same preferences file as preferences.
     */
    private SharedPreferences lightPreferences;// 记录灯光状态
    /**
     * Changed by setTorch only when a flash handle exists; read by the notification toggle and
     * restartFlashPattern.
     */
    public static boolean isLightOn;  // 灯光状态
    public boolean notifyEnabled; // 通知栏

    /**
     * Battery percent below which ring flashing is skipped; 0 disables the check.
     */
    private int batteryThreshold; //低电量阀值

    /**
     * Each entry is how long, in ms, the light stays in the state just set: even indexes follow an
     * on step, odd ones an off step.
     */
    private int[] slowPattern = {1000, 1000, 1000, 1000};// 慢闪
    private int[] normalPattern = {600, 600, 600, 600};// 普通闪烁
    private int[] fastPattern = {300, 300, 300, 300};// 快闪
    /**
     * Indexed by pulseCount % 12, the on/off times run 300/300, 300/300, 300/1200, then 600/600,
     * 600/600, 600/1200 ms: three short flashes, three long ones, a longer pause after each group.
     */
    private int[] sosPattern = {300, 300, 300, 300, 300, 1200, 600, 600,
            600, 600, 600, 1200};// 紧急闪烁sos
    /**
     * Fetched lazily by setTorch when null and written back on each torch change.
     */
    public static Camera.Parameters cameraParameters;

    /**
     * Read from the type and time preferences; the duration is whole seconds as text, and "0"
     * means no time limit.
     */
    private String sosType; // sos的闪烁模式
    private String sosDuration;// sos闪烁持续时长

    private CallReceiver callReceiver;// 广播接收者
    private CallStateListener callStateListener;
    /**
     * Created on each onStartCommand; flashToggler reuses it to broadcast the on/off state.
     */
    private Intent lightIntent;//灯光状态广播意图

    @Override
    public void onCreate() {
        super.onCreate();

        handler = new Handler();

        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        callStateListener = new CallStateListener();
        // Call-state changes arrive on CallStateListener, which relays them as broadcasts to
        // CallReceiver.
        telephonyManager.listen(callStateListener, PhoneStateListener.LISTEN_CALL_STATE);

        appContext = getApplicationContext();

        preferences = getSharedPreferences("call_sos_setting", MODE_PRIVATE);

        // 闪光灯是否在通知栏弹出
        notifyEnabled = preferences.getBoolean("isNotifiOpen", true);

        registerActionReceivers();

        if (notifyEnabled)
            showNotification();

        lightPreferences = getSharedPreferences("call_sos_setting", MODE_PRIVATE);
        // Defaults to true when never saved, so a first notification toggle turns the light off
        // unless setTorch has run since.
        isLightOn = lightPreferences.getBoolean("lightIsOn", true);

    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            lightIntent = new Intent("com.light.on.off");

            lightState = intent.getIntExtra("lightIsOn", -1);

            int sos_state = intent.getIntExtra("sos_state", -1);

            boolean isNotifi = intent.getBooleanExtra("isNotifi", false);

            // Re-read on each command so a changed time setting applies to the next SOS timeout.
            sosDuration = preferences.getString("time", "0");

            if (handler == null)
                handler = new Handler();

            // 获取摄像头
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH) {
                if (torchController == null)   {
                    torchController = TorchController.getInstance(this);
                }
            } else {
                if (camera == null) {
                    openCamera();
                }
            }
            if (isNotifi) {// 从通知栏打开/关闭
                // A toggle inverts the current state: lit gives 0 (off), dark gives 1 (on); the
                // new state is posted on EventBus for any subscriber.
                lightState = isLightOn ? 0 : 1;
                EventBus.getDefault().post(new LightEvent(lightState));
            }
            if (lightState == 1) {
                // 打开
                setTorch(true);
                if (notifyEnabled) {
                    notificationManager.notify(1, notification);
                }
            } else if (lightState == 0) {
                // 关闭
                setTorch(false);

                // Stops any running blink, otherwise its next even step would switch the light
                // back on.
                handler.removeCallbacks(flashToggler);
                if (notifyEnabled) {
                    notificationManager.notify(1, notification);
                }
            }
            // -1 means no pattern request; any other value becomes the mode and the cycle restarts
            // from the on step.
            if (sos_state != -1) {
                sosMode = sos_state;
                restartFlashPattern();
            }
            // 释放相机
            if (intent.getBooleanExtra("closeCamera", false)) {
                releaseCamera();
            }
        }
        return Service.START_STICKY_COMPATIBILITY;
    }

    /**
     * Each run flips the light, broadcasts com.light.on.off with isOn, and reposts itself after
     * the current step's delay; in mode 0 the light alternates every 1000 ms. Any exception skips
     * the repost, which ends the cycle.
     */
    private Runnable flashToggler = new Runnable() {

        @Override
        public void run() {
            try {
                pulseCount++;
                if (pulseCount % 2 == 0) {
                    setTorch(true);
                    lightIntent.putExtra("isOn", true);
                    sendBroadcast(lightIntent);
                } else {
                    setTorch(false);
                    lightIntent.putExtra("isOn", false);
                    sendBroadcast(lightIntent);
                }

                if (sosMode == 0) {
                    handler.postDelayed(this, slowPattern[pulseCount % 4]);
                } else if (sosMode == 1) {
                    handler.postDelayed(this, normalPattern[pulseCount % 4]);
                } else if (sosMode == 5) {
                    handler.postDelayed(this, sosPattern[pulseCount % 12]);
                }else if(sosMode == 2){
                    handler.postDelayed(this,fastPattern[pulseCount %4]);
                }
            } catch (Exception e) {
            }
        }
    };
    private int ringTicks = 0;

    /**
     * First runs 1 s after com.service.ring and reposts itself before checking, so on the second
     * tick, about 2 s after start, it stops the blink, switches off, resets the count and removes
     * the repost it just queued.
     */
    private Runnable ringTimeoutTask = new Runnable() {
        @Override
        public void run() {
            ringTicks++;
            handler.postDelayed(ringTimeoutTask, 1000);
            if (ringTicks > 1) {
                handler.removeCallbacks(flashToggler);
                setTorch(false);
                ringTicks = 0;
                handler.removeCallbacks(ringTimeoutTask);
            }
        }
    };

    private int sosTicks = 0;

    /**
     * Same shape as ringTimeoutTask with the time setting as the limit: with "5" the count passes
     * 5 on the sixth tick, about 6 s after the blink starts.
     */
    private Runnable sosTimeoutTask = new Runnable() {
        @Override
        public void run() {
            sosTicks++;
            handler.postDelayed(sosTimeoutTask, 1000);
            // Parsed each tick, so it follows sosDuration as last read.
            int sosDur = Integer.parseInt(sosDuration);
           Log.d("hhm","========="+sosTicks);
            if (sosTicks > sosDur) {
                handler.removeCallbacks(flashToggler);
                setTorch(false);
                sosTicks = 0;
                handler.removeCallbacks(sosTimeoutTask);
            }
        }
    };

    /**
     * Frees whichever flash handle this API level uses and nulls it; setTorch then does nothing
     * until a later command or ring acquires the flash again.
     */
    public void releaseCamera() {
        Log.e("chfq", "==releaseCamera==");
        // 关闭闪光灯并释放相机
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH) {
            if (torchController != null) {
                torchController.release();
            }
             torchController = null;
        } else {
            if (camera != null) {
                camera.stopPreview();
                camera.release();
                camera = null;
            }
        }
    }

    /**
     * If Camera.open fails, for example because the camera is in use, camera stays null and a
     * toast appears; setTorch then returns without effect.
     */
    public void openCamera() {
        try {
            camera = Camera.open();
            cameraParameters = camera.getParameters();
        } catch (Exception e) {
            Toast.makeText(this, "The flashlight is occupied", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Handles the five actions registered in registerActionReceivers, on the thread the receiver
     * is called on.
     */
    class CallReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("com.close.notifi")) {// 通知栏开关变化
                // Re-reads the setting rather than an extra, then shows or cancels notification id
                // 1.
                notifyEnabled = preferences.getBoolean("isNotifiOpen", true);
                if (notifyEnabled) {
                    showNotification();
                } else {
                    if (notificationManager != null) {
                        notificationManager.cancel(1);
                    }
                }
            } else if (action.equals(Intent.ACTION_BATTERY_CHANGED)) {// 获取电量的阀值
                // Example: level 15 of scale 100 gives 15, below the default threshold 20, so
                // isLowPower becomes true; at exactly 20 it is false.
                String power = preferences.getString("power", "20");
                batteryThreshold = Integer.parseInt(power);
                int level = intent.getIntExtra("level", 0);
                int scale = intent.getIntExtra("scale", 100);
                int batteryLevel = (level * 100) / scale;

                DebugLog.log("aa", "..电量为：" + batteryLevel);
                if (batteryThreshold != 0) {
                    if (batteryLevel < batteryThreshold) {
                        isLowPower = true;
                    } else {
                        isLowPower = false;
                    }
                } else {
                    isLowPower = false;
                }
            } else if (action.equals("com.service.ring")) {
                // Test ring: blinks in normal mode and lets ringTimeoutTask stop it after about 2
                // s.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH) {
                    if (torchController == null) {
                         torchController = TorchController.getInstance(context);
                    }
                } else {
                    if (camera == null) {
                        openCamera();
                    }
                }
                setTorch(true);
                sosMode = 1;// 模拟来电，闪烁模式为normal
                restartFlashPattern();// 打开灯光

                handler.postDelayed(ringTimeoutTask, 1000);
            } else if (action.equals("com.call.shoudiantong")) {// 来电完成，关闭灯光
                boolean isHangUp = intent.getBooleanExtra("isHangUp", false);
                Log.d("aa", "isHangUp=" + isHangUp);
                // A broadcast without the isHangUp flag leaves the blink running.
                if (isHangUp) {
                    handler.removeCallbacks(flashToggler);
                    setTorch(false);
                }
            } else if (action.equals("com.callsos.shoudiantong")) {
                // isRing is false once the call is answered; that case starts nothing, since the
                // listener has already switched the light off and freed the flash.
                boolean isRing = intent.getBooleanExtra("isRing", false);
                sosType = preferences.getString("type", "Normal");
                sosDuration = preferences.getString("time", "0");
                boolean isCallOpen = preferences.getBoolean("isCallSwitch", true);
                Log.e("hhm", "isRing = " + isRing + ", isCallSwitch = " + isCallOpen + ", !isLowPower" + !isLowPower);

                // The phone must be ringing, the call-flash setting on, and the battery not below
                // the threshold.
                if (isRing && isCallOpen && !isLowPower) {

                    // 获取摄像头
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH) {
                        if (torchController == null) {
                             torchController = TorchController.getInstance(context);
                        }
                    } else {
                        if (camera == null) {
                            openCamera();
                        }
                    }
                    Log.e("hhm", "type = " + sosType + ", time = " + sosDuration);
                    // A type other than Slow, Normal or Fast acquires the flash but starts no
                    // blink.
                    if (sosType.equals("Slow")) {
                        sosMode = 0;
                        restartFlashPattern();// 打开灯光
                        if (!sosDuration.equals("0")) {
                            handler.postDelayed(sosTimeoutTask, 1000);
                        }
                    } else if (sosType.equals("Normal")) {
                        sosMode = 1;
                        restartFlashPattern();
                        if (!sosDuration.equals("0")) {
                            handler.postDelayed(sosTimeoutTask, 1000);
                        }
                    } else if (sosType.equals("Fast")) {
                        Log.d("aa",sosType);
                        sosMode = 2;
                        restartFlashPattern();
                        if (!sosDuration.equals("0")) {
                            handler.postDelayed(sosTimeoutTask, 1000);
                        }
                    }
                }
            }

        }
    }

    /**
     * Returns silently, leaving isLightOn unchanged, when the handle for this API level is
     * missing. On the legacy path, switching on starts the preview before setting torch mode,
     * while switching off only sets flash mode off and leaves the preview running.
     */
    public static void setTorch(boolean value) {

        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT_WATCH) {
            if (camera == null) {
                return;
            }
            if (cameraParameters == null) {
                cameraParameters = camera.getParameters();
            }
        } else if (torchController == null) {
            return;
        }
        if (value) {
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH) {
                torchController.setTorch(true);
            } else {
                Log.e("hhm", "打开了...");
                camera.startPreview();
                cameraParameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                camera.setParameters(cameraParameters);
            }
            isLightOn = true;
        } else {
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH) {
                torchController.setTorch(false);
            } else {
                cameraParameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                camera.setParameters(cameraParameters);
            }
            isLightOn = false;
        }
    }

    /**
     * Builds a new RemoteViews and notification on each call and posts it as id 1, the id every
     * other notify and cancel here uses. Assigning FLAG_ONGOING_EVENT replaces any flags the
     * builder set.
     */
    public void showNotification() {
        Log.e("chfq", "=通知栏=");
        notificationViews = new RemoteViews(getPackageName(), R.layout.notify_layout);
        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        NotificationCompat.Builder builder = NotificationHelper.buildNotification(MyPhoneCallService.this, notificationViews, isLightOn);
        notification = builder.build();
        notification.flags = Notification.FLAG_ONGOING_EVENT;
        notificationManager.notify(1, notification);
        builder.setSmallIcon(R.mipmap.notify_icon);
    }

    /**
     * One receiver serves battery, notification-setting, test-ring, hang-up and ring broadcasts;
     * battery changes are sticky, so registering delivers the current level at once.
     */
    private void registerActionReceivers() {

        callReceiver = new CallReceiver();

        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        intentFilter.addAction("com.close.notifi");
        intentFilter.addAction("com.service.ring");
        intentFilter.addAction("com.call.shoudiantong");
        intentFilter.addAction("com.callsos.shoudiantong");

        receiverRegistered = true;
        registerReceiver(callReceiver, intentFilter);
    }

    // 通过监听的状态来全局控制全局闪光灯的状态
    public class CallStateListener extends PhoneStateListener {

        /**
         * Ringing sends isRing true; off-hook switches the light off, frees the flash and sends
         * isRing false; idle after either sends isHangUp, which CallReceiver turns into stopping
         * the blink.
         */
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            Intent intent;
            switch (state) {
                case TelephonyManager.CALL_STATE_IDLE:
                    // 挂断
                    if (isCallActive) {
                        intent = new Intent("com.call.shoudiantong");
                        intent.putExtra("isHangUp", true);
                        isCallActive = false;
                        appContext.sendBroadcast(intent);
                    }
                    break;
                case TelephonyManager.CALL_STATE_RINGING:
                    // 来电
                    isCallActive = true;
                    intent = new Intent();
                    intent.setAction("com.callsos.shoudiantong");
                    intent.putExtra("isRing", true);
                    appContext.sendBroadcast(intent);
                    break;
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    // 接通
                    setTorch(false);
                    releaseCamera();
                    isCallActive = true;
                    intent = new Intent();
                    intent.setAction("com.callsos.shoudiantong");
                    intent.putExtra("isRing", false);
                    appContext.sendBroadcast(intent);
                    break;
            }
            super.onCallStateChanged(state, incomingNumber);
        }

    }

    private Context appContext;

    /**
     * Removing before posting keeps a single cycle queued. On API above 20 the cycle always
     * restarts; the camera block covers the legacy path, where mode 6 clears the cycle without
     * restarting it.
     */
    private void restartFlashPattern() {
        pulseCount = -1;

        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH) {
            handler.removeCallbacks(flashToggler);
            handler.post(flashToggler);
            Log.e("hhm", "Build.VERSION_CODES.M.....lightIsOn = " + isLightOn);
            // The posted toggler runs only after this method returns, so this call comes first and
            // the toggler's first step then turns the light on.
            if (isLightOn) {
                setTorch(true);
            } else {
                setTorch(false);
            }
        }

        Log.e("hhm", "mCameraDevices = " + camera);
        if (camera != null) {
            handler.removeCallbacks(flashToggler);
            if (sosMode != 6)
                handler.post(flashToggler);
            if (isLightOn) {
                setTorch(true);
            } else {
                setTorch(false);
            }
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d("MyPhoneCallService", "服务关闭了...");
        // removeCallbacksAndMessages(null) also drops pending timeout tasks; stopping the listener
        // with LISTEN_NONE ends call-state delivery after destruction.
        if (handler != null) {
            handler.removeCallbacks(flashToggler);
            handler.removeCallbacksAndMessages(null);
        }
        releaseCamera();
        if (receiverRegistered) {
            unregisterReceiver(callReceiver);
        }
        ((TelephonyManager) getSystemService(TELEPHONY_SERVICE)).listen(callStateListener, PhoneStateListener.LISTEN_NONE);
    }
}
