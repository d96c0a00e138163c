/*
 * Holds one process-wide controller that turns the torch of the first id in the camera list on or
 * off. The id is looked up on the first setTorch call and then cached. release switches the torch
 * off only if an id was cached, then clears the singleton.
 */
package com.valtevia.flashlight.mindgoservice;

import android.content.Context;
import android.hardware.camera2.CameraManager;
import android.widget.Toast;

/**
 * Switches the torch of the device's first camera through CameraManager.
 */
public class TorchController {
    private static TorchController instance;
    private Context context;
    private CameraManager cameraManager;
    private String cameraId;

    private TorchController(Context context) {
        // The static instance keeps the application context, not the caller's, so it holds no
        // activity.
        this.context = context.getApplicationContext();
        cameraManager = (CameraManager) this.context.getSystemService(Context.CAMERA_SERVICE);
    }

    public static TorchController getInstance(Context context) {
        if (instance == null) {
            instance = new TorchController(context);
        }
        return instance;
    }

    public void setTorch(boolean on) {
        try {
            if (cameraId == null) {
                // Any failure here or in setTorchMode, an empty id list included, ends in the
                // toast and never reaches the caller.
                cameraId = cameraManager.getCameraIdList()[0];
            }
            cameraManager.setTorchMode(cameraId, on);
        } catch (Exception e) {
            Toast.makeText(context, "The flashlight is occupied", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Leaves the torch off; the next getInstance makes a new controller.
     */
    public void release() {
        if (cameraId != null) {
            setTorch(false);
        }
        instance = null;
    }
}
