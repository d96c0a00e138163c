/*
 * Shows a splash screen that starts MyPhoneCallService2, passes it the saved light state and then
 * opens MainActivity. Every delayed step is posted on handler2, so the skip button and back press
 * can cancel them all with removeCallbacksAndMessages(null). Depending on the camera permission,
 * the flow either starts at once in onCreate or waits for onRequestPermissionsResult with request
 * code 1. serviceStarted records whether this screen started the service, so that back press only
 * sends a close request to a service it started.
 */
package com.valtevia.flashlight;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.PermissionChecker;
import android.util.Log;
import android.view.View;

import com.bright.flash.led.torch.flashlight.R;
import com.valtevia.flashlight.mindgoservice.MyPhoneCallService2;

public class LoadingActivity extends MyBaseActivity {
    /**
     * Saved light state, read in onCreate. It defaults to true when the preference was never
     * written.
     */
    private boolean lightOn;
    private Handler handler2;
    /**
     * Set to true wherever the service is started, and onBackPressed sends its close intent only
     * when this is true.
     */
    private boolean serviceStarted;
    private SharedPreferences preferences;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_load);
        preferences = getSharedPreferences("call_sos_setting", Context.MODE_PRIVATE);
        lightOn = preferences.getBoolean("lightIsOn", true);
        handler2 = new Handler();
        // When the camera permission is denied, the outcome depends on the rationale check. If the
        // system says a rationale should be shown, the same start sequence as the granted branch
        // runs. Otherwise the permission is requested and the flow continues in
        // onRequestPermissionsResult.
        if (PermissionChecker.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_DENIED) {
            Log.e("chfq", "onCreate: true");
            if (ActivityCompat.shouldShowRequestPermissionRationale(
                    this, Manifest.permission.CAMERA)) {
                serviceStarted = true;
                Intent intent = new Intent(this, MyPhoneCallService2.class);
                startService(intent);
                // The light state goes out in a second start intent 300 ms after the first one,
                // and MainActivity opens at 4000 ms. Both runnables sit on handler2, so they can
                // be cancelled together.
                handler2.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent(LoadingActivity.this, MyPhoneCallService2.class);
                        // The boolean reaches the service as an int extra: 1 for on, 0 for off.
                        intent.putExtra("lightIsOn", lightOn ? 1 : 0);
                        startService(intent);
                    }
                }, 300);
                handler2.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        startActivity(new Intent(LoadingActivity.this, MainActivity.class));
                        overridePendingTransition(R.anim.security_slide_in_left, R.anim.security_slide_right);
                        finish();
                    }
                }, 4000);
            } else {
                // Request code 1 must match the check in onRequestPermissionsResult, or the result
                // is ignored.
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 1);
            }
        } else {
            // The permission is already granted, so this runs the same
            // start-then-send-light-state-then-open sequence as the rationale branch.
            serviceStarted = true;
            Intent intent = new Intent(this, MyPhoneCallService2.class);
            startService(intent);
            handler2.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Intent intent = new Intent(LoadingActivity.this, MyPhoneCallService2.class);
                    intent.putExtra("lightIsOn", lightOn ? 1 : 0);
                    startService(intent);
                }
            }, 300);
            handler2.postDelayed(new Runnable() {
                @Override
                public void run() {
                    startActivity(new Intent(LoadingActivity.this, MainActivity.class));
                    overridePendingTransition(R.anim.security_slide_in_left, R.anim.security_slide_right);
                    finish();
                }
            }, 4000);
        }
        findViewById(R.id.tv_skip).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Drops the pending 300 ms and 4000 ms posts, so MainActivity is not started a
                // second time after the skip.
                handler2.removeCallbacksAndMessages(null);
                startActivity(new Intent(LoadingActivity.this, MainActivity.class));
                overridePendingTransition(R.anim.security_slide_in_left, R.anim.security_slide_right);
                finish();
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Pending posts are cancelled before the close intent is sent, so a queued light intent
        // cannot reach the service after it.
        handler2.removeCallbacksAndMessages(null);
        if (serviceStarted) {
            Intent intent = new Intent(LoadingActivity.this, MyPhoneCallService2.class);
            // Asks the service to turn the light off and close the camera, whatever the saved
            // light state was.
            intent.putExtra("lightIsOn", 0);
            intent.putExtra("closeCamera",true);
            startService(intent);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 1) {
            // Only the camera was requested, so the loop normally runs once. Either outcome opens
            // MainActivity after 300 ms. A grant also starts the service, but with the plain
            // intent only, so no lightIsOn extra is sent from here.
            for (int i = 0; i < permissions.length; i++) {
                if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    serviceStarted = true;
                    Intent intent = new Intent(this, MyPhoneCallService2.class);
                    startService(intent);
                    handler2.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            startActivity(new Intent(LoadingActivity.this, MainActivity.class));
                            overridePendingTransition(R.anim.security_slide_in_left, R.anim.security_slide_right);
                            finish();
                        }
                    }, 300);
                } else {
                    // On denial no service is started, so a later back press sends no close
                    // intent.
                    serviceStarted = false;
                    handler2.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            startActivity(new Intent(LoadingActivity.this, MainActivity.class));
                            overridePendingTransition(R.anim.security_slide_in_left, R.anim.security_slide_right);
                            finish();
                        }
                    }, 300);
                }
            }
        }
    }
}
