package com.valtevia.flashlight;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.hardware.camera2.CameraManager;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowCameraCharacteristics;

import java.time.Duration;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The system's part for the tests and the start: a device with camera "0", and each service that
 * the app asks to start created once and handed every intent sent to it.
 */
public class Host {
    public final Application app = RuntimeEnvironment.getApplication();
    /**
     * Keyed by class name, so one controller per service. Insertion order is the order stop
     * destroys them.
     */
    private final Map<String, ServiceController<? extends Service>> services = new LinkedHashMap<String, ServiceController<? extends Service>>();
    private int startId;

    public Host() {
        CameraManager cameraManager = (CameraManager) app.getSystemService(Context.CAMERA_SERVICE);
        // TorchController takes the first camera id, which is this "0".
        shadowOf(cameraManager).addCamera("0", ShadowCameraCharacteristics.newCameraCharacteristics());
        try {
            // Sets a known off state, so torch() reads false before the app acts.
            cameraManager.setTorchMode("0", false);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public boolean torch() throws Exception {
        return shadowOf((CameraManager) app.getSystemService(Context.CAMERA_SERVICE)).getTorchMode("0");
    }

    /** The torch after each of that many steps of the main looper's clock. */
    public String torchOver(int steps, int millis) throws Exception {
        List<Boolean> seen = new ArrayList<Boolean>();
        for (int i = 0; i < steps; i++) {
            // Samples after each step: torchOver(3, 600) reads at 600, 1200 and 1800 ms.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
            seen.add(torch());
        }
        return seen.toString();
    }

    /** Runs the main looper that long, then the services that the app asked to start. */
    public void idle(int millis) throws Exception {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        // Services started during the idle are delivered only after it.
        runStartedServices();
    }

    /** Delivers each intent that the app passed to startService since the last call. */
    public void runStartedServices() throws Exception {
        Intent intent;
        // Each intent is removed as it is read, so it is delivered once.
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            service(Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class), intent);
        }
    }

    /** The service of that class, created on first use, after onStartCommand with the intent. */
    @SuppressWarnings("unchecked")
    public <T extends Service> T service(Class<T> cls, Intent intent) {
        ServiceController<T> controller = (ServiceController<T>) services.get(cls.getName());
        if (controller == null) {
            // Later intents reach the same instance through onStartCommand only, as for a running
            // service.
            controller = Robolectric.buildService(cls, intent).create();
            services.put(cls.getName(), controller);
        }
        // startId rises by one per delivery, across all services.
        return controller.withIntent(intent).startCommand(0, ++startId).get();
    }

    /** Ends the services, as when the app's process goes away. */
    public void stop() {
        for (ServiceController<? extends Service> controller : services.values()) {
            controller.destroy();
        }
        // Cleared, so the next service call creates a new instance.
        services.clear();
    }
}
