package com.dorridex.flashlight;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.FeatureInfo;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensor;

/**
 * The device that the jobs run on, and the app's start on it: the launcher activity that the
 * manifest names, inside the app's own Application.
 */
final class Device {
    private Device() {
    }

    static void setUp(boolean flash, boolean orientationSensor, boolean cameraPermission) {
        Application app = RuntimeEnvironment.getApplication();
        // Robolectric lists no system features at all until one is added.
        FeatureInfo feature = new FeatureInfo();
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
        Class<FlashlightActivity> launcher = (Class<FlashlightActivity>) Class.forName(intent.getComponent().getClassName());
        ActivityController<FlashlightActivity> controller = Robolectric.buildActivity(launcher, intent).setup();
        ShadowLooper.idleMainLooper();
        return controller;
    }

    static FlashlightActivity start() throws Exception {
        setUp(true, true, true);
        return launch().get();
    }
}
