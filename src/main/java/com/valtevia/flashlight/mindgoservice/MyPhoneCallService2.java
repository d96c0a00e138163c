/*
 * Runs a flashlight as an Android service, switching the torch through camera2's CameraManager
 * when the SDK is above M and through the legacy Camera in torch flash mode otherwise. Each start
 * intent either releases the legacy camera, or sets the light on or off (toggled from the current
 * state when sent from the notification, which also posts a LightEvent), then optionally picks a
 * blink mode from sos_state. Blinking is a Runnable on the main-thread Handler that flips the
 * torch on each tick and reschedules itself with a delay chosen by sosState. The static camera
 * fields and isLightOn are shared with the static setTorch, which does nothing until initCamera
 * has filled them in.
 */
package com.valtevia.flashlight.mindgoservice;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Camera;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;
import android.widget.Toast;

import com.valtevia.flashlight.event.LightEvent;
import com.valtevia.flashlight.util.DebugLog;

import org.greenrobot.eventbus.EventBus;

/**
 * android.hardware.Camera. 的过时解决方法
 */
public class MyPhoneCallService2 extends Service {
    private SharedPreferences preferences;
    /**
     * Static so that setTorch and other classes see the same value; setTorch rewrites it on every
     * call, so it tracks the last requested torch state.
     */
    public static boolean isLightOn = false;//灯光的关闭与打开
    public boolean notifiOpen;
    private String label = null;
    private boolean flag = false;
    private boolean paused = false;
    private Context context;
    private Handler handler; //消息管理对象
    /**
     * Never reset, so the blink phase and the SOS pattern position carry over from earlier modes
     * and service starts.
     */
    private int tickCount;  //当前滴答计数
    /**
     * Delay tables for sosState 0, 1 and 2, indexed by tickCount % 4; all entries are equal, so
     * each gives a steady blink of 1000, 600 or 300 ms.
     */
    private int[] onIntervals = new int[]{1000, 1000, 1000, 1000};
    private int[] mediumIntervals = new int[]{600, 600, 600, 600};
    private int[] fastIntervals = new int[]{300, 300, 300, 300};
    // SOS 状态
    private int sosState;
    //灯光的状态
    private int lightState;
    // SOS 间隔索引数据
    private int[] sosIntervals = new int[]{300, 300, 300, 300, 300, 300 * 3, 300 * 3, 300, 300 * 3, 300, 300 * 3, 300 * 3, 300, 300, 300, 300, 300, 300 * 7};
    //更新当前滴答计数，并交替开关闪光灯
    private Runnable blinkRunnable = new Runnable() {
        // Even ticks turn the torch on and odd ticks turn it off, so the first tick (tickCount
        // becomes 1) switches it off. With sosState 5, sosIntervals has 18 entries indexed by
        // tickCount % 18, and the 900 and 2100 ms entries set the long gaps of the pattern.
        public void run() {

            try {
                tickCount++;  //递增滴答计数
                //判断当前tickCount除以2的余数是否为0
                if (tickCount % 2 == 0) {
                    //如果余数为0，打开闪光灯
                    setTorch(true);
                } else { //如果余数不为0
                    //关闭闪光灯
                    setTorch(false);
                }
                // Only states 0, 1, 2 and 5 repost the runnable; any other state, such as 6, lets
                // the loop end after this tick's toggle.
                if (sosState == 0) {//不同的频率，延时不同的时间
                    handler.postDelayed(this, onIntervals[tickCount % 4]);
                } else if (sosState == 1) {
                    handler.postDelayed(this, mediumIntervals[tickCount % 4]);
                } else if (sosState == 5) { //如果当前的状态是 5
                    handler.postDelayed(this, sosIntervals[tickCount % 18]);
                } else if (sosState == 2) {
                    handler.postDelayed(this, fastIntervals[tickCount % 4]);
                }

            } catch (Exception e) {
                //ignore
            }
        }
    };
    private int elapsedSeconds = 0;


    private Runnable timeoutRunnable = new Runnable() {
        public void run() {
            //  1s 执行一次
            elapsedSeconds++;
            handler.postDelayed(this, 1000);
            if (elapsedSeconds > 1) {
                handler.removeCallbacks(blinkRunnable);
                setTorch(false);
                elapsedSeconds = 0;
                handler.removeCallbacks(timeoutRunnable);
            }
        }
    };
    //设置的时间
    private String timeSetting;
    /**
     * android.hardware.camera2.
     */
    public static CameraManager cameraManager;
    public static String cameraId;

    private Runnable countdownRunnable = new Runnable() {
        public void run() {
            elapsedTime++;
            handler.postDelayed(this, 1000);
            int time = Integer.parseInt(timeSetting);
            if (time == 5) {
                time = 15;
            }
            if (time == 10) {
                time = 30;
            }
            Log.d("aa", "" + elapsedTime);
            if (elapsedTime > time) {
                handler.removeCallbacks(blinkRunnable);
                setTorch(false);
                elapsedTime = 0;
                handler.removeCallbacks(countdownRunnable);
            }
        }
    };
    private int elapsedTime = 0;

    @Override
    public void onCreate() {
        super.onCreate();
        Log.e("klt", "onCreate: serviceservice");
        // 消息处理,获取当前Handler
        handler = new Handler();
        this.context = getApplicationContext();
        preferences = getSharedPreferences("call_sos_setting",
                Context.MODE_PRIVATE);
        notifiOpen = preferences.getBoolean("isNotifiOpen", true);
        Log.e("klt", "isNotifiOpen: " + notifiOpen);
    }

    @Override
    public IBinder onBind(Intent arg0) {
        return null;
    }

    /**
     * Every path returns START_STICKY_COMPATIBILITY, so the system may recreate the service after
     * it is killed.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // Under START_STICKY_COMPATIBILITY a restart may deliver a null intent, which asks for
        // nothing.
        if (intent == null) {
            return Service.START_STICKY_COMPATIBILITY;
        }
        // Release requests skip all light handling, and closing the legacy camera makes later
        // setTorch calls return early until initCamera runs again.
        if (intent.getBooleanExtra("release", false)) {
            releaseCamera();
            Log.e("klt", "onStartCommand: release  ==记得 恢复");

            return Service.START_STICKY_COMPATIBILITY;
        }
        // -1 is the default for a missing extra, so neither the on nor the off branch below runs,
        // and no blink mode is applied.
        lightState = intent.getIntExtra("lightIsOn", -1);
        int sosStateIntent = intent.getIntExtra("sos_state", -1);
        timeSetting = preferences.getString("time", "0");
        boolean isNotifi = intent.getBooleanExtra("isNotifi", false);

        Log.e("hhm", "灯光的...isOn = " + lightState);
        // onCreate already made the handler, so this only guards against it being absent.
        if (handler == null) {
            handler = new Handler();
        }
        // Must run before setTorch, which returns early while cameraId (SDK above M) or camera
        // (otherwise) is null.
        initCamera();
        if (isNotifi) {
            DebugLog.log("aa", "NotifyUtils-----lightIsOn = ");
            // The notification ignores the lightIsOn extra and flips the current state, e.g.
            // isLightOn true gives lightState 0 (off).
            if (isLightOn) {//切换开关状态
                lightState = 0;
            } else {
                lightState = 1;
            }
            EventBus.getDefault().post(new LightEvent(lightState));
        }
        // lightState 1 turns the torch on; lightState 0 also stops blinking and closes the legacy
        // camera, so on SDK M and below an sos_state in the same intent then finds camera null in
        // applyState and starts no blink.
        Log.e("hhm", "isON333 = " + lightState);
        // 这个是打开手电筒
        if (lightState == 1) {
            setTorch(true);
            isLightOn = true;
        } else if (lightState == 0) {
            setTorch(false);
            handler.removeCallbacks(blinkRunnable);
            isLightOn = false;
            releaseCamera();
        }
        // sosState keeps its previous value when the intent carries no sos_state.
        if (sosStateIntent != -1) {
            sosState = sosStateIntent;
            applyState();
        }
        return Service.START_STICKY_COMPATIBILITY;
    }

    /**
     * The null check makes repeated calls harmless.
     */
    public void releaseCamera() {
        //释放摄像头
        if (camera != null) {
            Log.e("klt", "releaseCamera: releaseCamera");
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    public void initCamera() {
//        兼容andriod M 6.0 以上版本
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {//判断设备系统版本
            // Takes the first camera id the device lists and assumes it is the one with the flash.
            cameraManager = (CameraManager) getSystemService(Context.CAMERA_SERVICE);
            try {
                cameraId = cameraManager.getCameraIdList()[0];
            } catch (CameraAccessException e) {
                //warn the user if the flashlight is in use
                Toast.makeText(this, "The flashlight is occupied", Toast.LENGTH_SHORT).show();
            }
        } else {
//          兼容andriod M 6.0 以下版本
            try {
                // Cached parameters are reused by setTorch so it need not fetch them on every
                // toggle.
                camera = Camera.open();
                cameraParameters = camera.getParameters();
            } catch (Exception e) {
                //warn the user if the flashlight is in use
                Toast.makeText(this, "The flashlight is occupied", Toast.LENGTH_SHORT).show();
            }
        }

    }

    public static Camera camera;    //摄像机对象

    public static Camera.Parameters cameraParameters;
    //基于布尔值的开关闪光灯功能

    public static void setTorch(boolean if_open) {
        // Both API paths check their camera handle first and return without touching isLightOn if
        // it is missing.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {//判断设备系统版本
            if (cameraId == null) {
                return;// Won't work here.
            }
        } else if (camera == null) {
            Log.e("hhm", "mCameraDevices = null");
            return;
        } else {
            if (cameraParameters == null) {
                Log.e("hhm", "mParameters = null");
                // Parameters are fetched lazily when the legacy camera exists but was opened
                // without caching them.
                cameraParameters = camera.getParameters();
            }
        }

        if (if_open) { // Turn on
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {//判断设备系统版本
                try {
                    cameraManager.setTorchMode(cameraId, true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                //  调用camera的开始执行方法,开始预览
                Log.e("hhm", "打开了...");
                // The preview is started before torch mode is set; turning off keeps the preview
                // running until the camera is released.
                camera.startPreview();
                //闪光模式为火炬模式
                cameraParameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
//              将闪光模式放进摄像头参数当中
                camera.setParameters(cameraParameters);
            }
            // Set even when setTorchMode threw and was caught, so it records the request, not the
            // hardware state.
            isLightOn = true;//灯光打开设为true
        } else { // Turn off
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {//判断设备系统版本
                try {
                    // The legacy off path only changes the flash mode and leaves the camera open
                    // for the next toggle.
                    cameraManager.setTorchMode(cameraId, false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                //闪光模式为关闭模式
                cameraParameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
//                将闪光模式放进摄像头参数当中
                camera.setParameters(cameraParameters);
            }

            isLightOn = false;//灯光打开设为false
        }

    }


    //应用当前的设置
    private void applyState() {
        // Removing before posting keeps a single blink loop running, with no doubled ticks. Above
        // M the loop is posted for every sosState, including 6, though states without a table stop
        // after one tick.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {//判断设备系统版本
            //停止
            handler.removeCallbacks(blinkRunnable);
            handler.post(blinkRunnable);
            Log.e("hhm", "Build.VERSION_CODES.M.....lightIsOn = " + isLightOn);
            // Runs before the posted first tick, re-asserting the current state, which that tick
            // then switches off.
            if (isLightOn)
                setTorch(true);
            else
                setTorch(false);
        }

        Log.e("hhm", "mCameraDevices = " + camera);
        // Only the legacy path reaches here in practice, since camera is opened only when the SDK
        // is M or lower; sosState 6 cancels blinking and leaves the torch in its current state.
        if (camera != null) {
            handler.removeCallbacks(blinkRunnable);
            if (sosState != 6) {
                handler.post(blinkRunnable);
            }
            if (isLightOn) //打开了添加闪光灯
                setTorch(true);
            else //关闭了关闭闪光灯
                setTorch(false);
        }
    }

    //服务终止
    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d("MuttermobiPhoneCalce", "服务关闭了...");
        // Cancels the blink loop so it cannot touch the torch after the service is gone, then
        // closes the legacy camera the same way releaseCamera does.
        handler.removeCallbacks(blinkRunnable);
        //释放摄像头
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }
}
