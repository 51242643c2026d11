package com.dorridex.flashlight;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.FeatureInfo;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensor;

import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;

/**
 * The device that the jobs run on, and the app's start on it: the launcher activity that the
 * manifest names, inside the app's own Application.
 */
final class Device {
    private Device() {
    }

    /**
     * Call this before launch, because the features, sensor and permission must exist when the
     * activity starts.
     */
    static void setUp(boolean flash, boolean orientationSensor, boolean cameraPermission) {
        Application app = RuntimeEnvironment.getApplication();
        // Robolectric lists no system features at all until one is added.
        FeatureInfo feature = new FeatureInfo();
        // With flash false the device still has a camera, just one without a flash.
        feature.name = flash ? PackageManager.FEATURE_CAMERA_FLASH : PackageManager.FEATURE_CAMERA;
        shadowOf(app.getPackageManager()).addSystemAvailableFeature(feature);
        if (orientationSensor) {
            shadowOf((SensorManager) app.getSystemService(Application.SENSOR_SERVICE))
                    .addSensor(ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION));
        }
        if (cameraPermission) {
            shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        }
    }

    static ActivityController<FlashlightActivity> launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The class comes from the manifest's launcher entry. The cast assumes it is a
        // FlashlightActivity.
        Class<FlashlightActivity> launcher = (Class<FlashlightActivity>) Class.forName(intent.getComponent().getClassName());
        // setup runs the activity through create, start and resume, and makes it visible.
        ActivityController<FlashlightActivity> controller = Robolectric.buildActivity(launcher, intent).setup();
        // The light is restored 200 ms after onResume, and the ads give up within a second.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        return controller;
    }

    /** Opens the panel on the main screen, picks an entry and starts the screen that it asks for. */
    static <T extends Activity> ActivityController<T> open(FlashlightActivity main, int entry) throws Exception {
        main.findViewById(R.id.other).performClick();
        // The panel slides in for a second.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        ShadowDialog.getLatestDialog().findViewById(entry).performClick();
        // getNextStartedActivity takes the intent off the queue, so each open reads the intent its
        // own click started.
        Intent intent = shadowOf(main).getNextStartedActivity();
        Class<T> screen = (Class<T>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup();
    }

    /** How long, in 10 ms steps of the main looper, a state keeps its value (5 s at most). */
    static long phase(Supplier<Object> state) {
        Object value = state.get();
        long millis = 0;
        // The state is compared with equals, so it must not be null. A result of 5000 can also
        // mean the value never changed. A change at 505 ms reads as 510.
        while (value.equals(state.get()) && millis < 5000) {
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
            millis += 10;
        }
        return millis;
    }

    /**
     * This is a device with a flash, an orientation sensor and the camera permission.
     */
    static FlashlightActivity start() throws Exception {
        setUp(true, true, true);
        return launch().get();
    }
}
