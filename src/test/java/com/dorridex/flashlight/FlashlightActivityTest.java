/*
 * Robolectric tests of the main screen, each starting from Device's simulated hardware and the
 * launcher activity it finds, then driving the screen with clicks, synthetic touches, key events,
 * sensor events and permission results. Small helpers read the camera's flash mode, advance the
 * main looper's clock, and use Device.phase to time how long the flash mode holds one value, which
 * is how blink intervals and the SOS pattern are checked. Tests that change static state, such as
 * Build fields or FlashLightApp.isAdEnable, put it back in a finally block. LoveActivityTest
 * reuses idle and sounds from here.
 */
package com.dorridex.flashlight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Build;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.dorridex.flashlight.app.FlashLightApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * The runner gives each test a fresh Application, so the features, sensors and permissions that
 * Device.setUp adds start empty again in every test.
 */
@RunWith(RobolectricTestRunner.class)
public class FlashlightActivityTest {

    /**
     * Reads the mode straight from the activity's camera parameters, so it throws
     * NullPointerException when mCamera is null, as on a device without a flash; that test checks
     * mCamera instead.
     */
    static String flash(FlashlightActivity activity) {
        return activity.mCamera.getParameters().getFlashMode();
    }

    /**
     * Runs every main-looper task that falls due within the next millis of the simulated clock;
     * idle(0) runs only what is already due, such as work posted by a click or a dismiss.
     */
    static void idle(long millis) {
        ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS);
    }

    /**
     * Milliseconds, in 10 ms steps, until the flash mode next changes; two calls in a row measure
     * one on-phase and one off-phase. A mode that never changes gives 5000.
     */
    private static long phase(FlashlightActivity activity) {
        return Device.phase(() -> flash(activity));
    }

    /**
     * A single-pointer event at (x, 10) with down time 0; it is recycled right after dispatch, so
     * nothing may keep a reference to it.
     */
    static void touch(View view, int action, float x) {
        MotionEvent event = MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, 10, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /** One finger drags the wheel so far that its offset becomes the given share of its limit. */
    private static void dragTo(FlashlightActivity activity, float share) {
        View area = activity.findViewById(R.id.drag_area2);
        WheelView wheel = (WheelView) activity.findViewById(R.id.wheel_view);
        // dx is the distance still to go: with maxPxOffset 1100, share 0.5 and a current offset of
        // 200, the finger moves 350 px. This lands exactly only if the offset follows the finger
        // one to one.
        float dx = share * activity.maxPxOffset - wheel.getOffset();
        // A MOVE at the starting point comes first, so all real travel is in the second MOVE.
        touch(area, MotionEvent.ACTION_DOWN, 0);
        touch(area, MotionEvent.ACTION_MOVE, 0);
        touch(area, MotionEvent.ACTION_MOVE, dx);
        touch(area, MotionEvent.ACTION_UP, dx);
    }

    /**
     * Reads the private mSoundPool field by reflection; it takes Object so other screens that keep
     * a pool under the same name can share it.
     */
    static SoundPool sounds(Object activity) {
        return ReflectionHelpers.getField(activity, "mSoundPool");
    }

    /**
     * A full down and up pair through dispatchKeyEvent, so the activity's own key handling sees a
     * real back press.
     */
    private static void pressBack(FlashlightActivity activity) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void startOpensTheLitMainScreen() throws Exception {
        // Device.start has already idled a full second, so the restored torch and the ads' first
        // attempt are both behind us.
        FlashlightActivity activity = Device.start();
        // Analytics writes each event as one log line of the form category, colon, action.
        assertTrue(ShadowLog.getLogsForTag("Analytics").stream().anyMatch(l -> l.msg.equals("InApp: Openapp")));
        WindowManager.LayoutParams window = activity.getWindow().getAttributes();
        assertTrue((window.flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        // Full brightness override is 1.0.
        assertEquals(1.0f, window.screenBrightness, 0);
        assertEquals("0", activity.txtmode.getText().toString());
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, flash(activity));
        assertTrue(FlashLightApp.isAdEnable);
    }

    @Test
    public void adsAreTurnedOffOnlyForTheListedApi22Devices() {
        FlashLightApp app = (FlashLightApp) RuntimeEnvironment.getApplication();
        int sdk = Build.VERSION.SDK_INT;
        try {
            // The brand alone leaves ads on; only the later combination of SDK 22 with the device
            // name turns them off.
            ReflectionHelpers.setStaticField(Build.class, "BRAND", "Xiaomi");
            // onCreate runs again on the same application, so each change to Build is read afresh.
            app.onCreate();
            assertTrue(FlashLightApp.isAdEnable);
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 22);
            ReflectionHelpers.setStaticField(Build.class, "BRAND", "google");
            app.onCreate();
            assertTrue(FlashLightApp.isAdEnable);
            // With SDK 22, the brand set above and this device name together, isAdEnable becomes
            // false.
            ReflectionHelpers.setStaticField(Build.class, "DEVICE", "mako");
            app.onCreate();
            assertFalse(FlashLightApp.isAdEnable);
        } finally {
            // isAdEnable is static, so without this reset a false value would reach later tests.
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
            FlashLightApp.isAdEnable = true;
        }
    }

    @Test
    public void lightSwitchTurnsTheTorchOffAndOnWithClicks() throws Exception {
        FlashlightActivity activity = Device.start();
        View lightSwitch = activity.findViewById(R.id.light_switch);
        // Each click toggles the torch; the 15 ms vibration and the played sound resources are
        // read from shadows that record rather than play.
        lightSwitch.performClick();
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, flash(activity));
        assertEquals(15, shadowOf(activity.vibrator).getMilliseconds());
        assertTrue(shadowOf(sounds(activity)).wasResourcePlayed(R.raw.light_switch_off));
        lightSwitch.performClick();
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, flash(activity));
        assertTrue(shadowOf(sounds(activity)).wasResourcePlayed(R.raw.light_switch_on));
    }

    @Test
    public void withoutACameraFlashTheWhiteScreenLights() throws Exception {
        // flash false adds only FEATURE_CAMERA, so no camera is opened and the white full-screen
        // view lights instead; the switch then hides it.
        Device.setUp(false, true, true);
        FlashlightActivity activity = Device.launch().get();
        assertNull(activity.mCamera);
        View screenFlash = activity.findViewById(R.id.screen_flash);
        assertEquals(View.VISIBLE, screenFlash.getVisibility());
        activity.findViewById(R.id.light_switch).performClick();
        assertEquals(View.GONE, screenFlash.getVisibility());
    }

    @Test
    public void soundSwitchIsStoredAndSilencesTheClicks() throws Exception {
        Device.setUp(true, true, true);
        ActivityController<FlashlightActivity> first = Device.launch();
        // One click unchecks the sound switch; the second launch must read it back after the first
        // activity is destroyed.
        first.get().findViewById(R.id.sound_switch).performClick();
        first.pause().stop().destroy();
        FlashlightActivity activity = Device.launch().get();
        assertFalse(((android.widget.ToggleButton) activity.findViewById(R.id.sound_switch)).isChecked());
        activity.findViewById(R.id.light_switch).performClick();
        assertFalse(shadowOf(sounds(activity)).wasResourcePlayed(R.raw.light_switch_off));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void wheelPicksTheModeAndItsBlinkInterval() throws Exception {
        FlashlightActivity activity = Device.start();
        // Half-period in ms for modes 1 to 9; each value is both the on time and the off time.
        int[] intervals = {1000, 800, 600, 420, 330, 280, 200, 150, 100};
        for (int mode = 1; mode <= 9; mode++) {
            // (mode + 0.5) / 11 aims at the middle of the mode's band, taking 11 equal bands up to
            // maxPxOffset: mode 3 lands at 3.5/11, about 0.318 of the limit.
            dragTo(activity, (mode + 0.5f) / 11);
            assertEquals("" + mode, activity.txtmode.getText().toString());
            assertEquals(Camera.Parameters.FLASH_MODE_TORCH, flash(activity));
            // Two phases in a row: for mode 1 the flash holds one state 1000 ms, then the other
            // state 1000 ms.
            assertEquals(intervals[mode - 1], phase(activity));
            assertEquals(intervals[mode - 1], phase(activity));
        }
        dragTo(activity, 0);
        assertEquals("0", activity.txtmode.getText().toString());
        // Mode 0 is a steady torch: two seconds pass with no change.
        idle(2000);
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, flash(activity));
        // Past the limit the wheel stops at a full screen width: the last mode.
        dragTo(activity, 2);
        assertEquals("SOS", activity.txtmode.getText().toString());
        WheelView wheel = (WheelView) activity.findViewById(R.id.wheel_view);
        assertEquals(activity.maxPxOffset, wheel.getOffset(), 0);
        // The overlays cover the whole wheel, below the band of lines too.
        Bitmap drawn = Bitmap.createBitmap(wheel.getWidth(), wheel.getHeight(), Bitmap.Config.ARGB_8888);
        // NATIVE graphics mode makes draw fill real pixels; the bottom-left pixel must be covered
        // by the overlay.
        wheel.draw(new Canvas(drawn));
        assertTrue(Color.alpha(drawn.getPixel(0, wheel.getHeight() - 1)) > 0);
    }

    @Test
    public void sosFlashesThreeShortThreeLongThreeShort() throws Exception {
        FlashlightActivity activity = Device.start();
        // Share 1 puts the offset at the limit itself, which selects SOS.
        dragTo(activity, 1);
        List<Long> phases = new ArrayList<Long>();
        for (int i = 0; i < 20; i++) {
            phases.add(phase(activity));
        }
        // Each flash is an on and an off phase of equal length: three short flashes give six 500
        // ms phases, three long ones six 1000 ms phases, then six short ones; the last two phases
        // are 500 ms too.
        Long s = 500L, l = 1000L;
        assertEquals(Arrays.asList(s, s, s, s, s, s, l, l, l, l, l, l, s, s, s, s, s, s, s, s), phases);
    }

    @Test
    public void withTheLightOffTheModeIsKeptAndNothingBlinks() throws Exception {
        FlashlightActivity activity = Device.start();
        View lightSwitch = activity.findViewById(R.id.light_switch);
        lightSwitch.performClick();
        // With the light off the mode label still changes, and three seconds later the flash is
        // still off.
        dragTo(activity, 3.5f / 11);
        assertEquals("3", activity.txtmode.getText().toString());
        idle(3000);
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, flash(activity));
        lightSwitch.performClick();
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, flash(activity));
        // Switching back on resumes mode 3 at 600 ms.
        assertEquals(600, phase(activity));
    }

    @Test
    public void multiFingerTouchMovesNothing() throws Exception {
        FlashlightActivity activity = Device.start();
        // Pointer 1 gets id 1; left at the default 0, both pointers would share an id.
        MotionEvent.PointerProperties[] properties = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        properties[1].id = 1;
        MotionEvent.PointerCoords[] coords = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
        View area = activity.findViewById(R.id.drag_area);
        for (float x = 0; x <= 300; x += 100) {
            coords[0].x = x;
            coords[1].x = x + 5;
            // A two-pointer MOVE with no DOWN before it, stepping x from 0 to 300; afterwards the
            // offset must still be 0 and the mode 0.
            MotionEvent event = MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 2, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
            area.dispatchTouchEvent(event);
        }
        assertEquals(0, ((WheelView) activity.findViewById(R.id.wheel_view)).getOffset(), 0);
        assertEquals("0", activity.txtmode.getText().toString());
    }

    @Test
    public void compassTurnsStepByStepTowardTheNegatedHeading() throws Exception {
        FlashlightActivity activity = Device.start();
        SensorManager sensors = (SensorManager) activity.getSystemService(SensorManager.class);
        Sensor orientation = sensors.getDefaultSensor(Sensor.TYPE_ORIENTATION);
        // Azimuth 90 degrees: the pointer aims at -90, shown as 270, and must reach it in steps
        // from above: after 20 ms between 270 and 360, after 100 ms more closer still, and after 3
        // s within half a degree.
        shadowOf(sensors).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder().setSensor(orientation).setValues(new float[]{90, 0, 0}).build());
        View pointer = activity.findViewById(R.id.compass_pointer);
        idle(20);
        float first = pointer.getRotation();
        assertTrue(first > 270 && first < 360);
        idle(100);
        assertTrue(pointer.getRotation() > 270 && pointer.getRotation() < first);
        idle(3000);
        assertEquals(270, pointer.getRotation(), 0.5);
    }

    @Test
    public void mainScreenStartsWithoutAnOrientationSensor() throws Exception {
        Device.setUp(true, false, true);
        // Without an orientation sensor the screen still lights, and the pointer stays at rotation
        // 0.
        FlashlightActivity activity = Device.launch().get();
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, flash(activity));
        idle(1000);
        assertEquals(0, activity.findViewById(R.id.compass_pointer).getRotation(), 0);
    }

    @Test
    public void missingCameraPermissionIsAskedForAndARefusalShowsTheDialogOnce() throws Exception {
        Device.setUp(true, true, false);
        FlashlightActivity activity = Device.launch().get();
        // 100 is the request code the callbacks below are fed back with.
        assertEquals(100, shadowOf(activity).getLastRequestedPermission().requestCode);
        String[] camera = {Manifest.permission.CAMERA};
        // Results are delivered by calling the callback directly; a grant opens the camera and
        // shows no dialog.
        activity.onRequestPermissionsResult(100, camera, new int[]{PackageManager.PERMISSION_GRANTED});
        assertNotNull(activity.mCamera);
        assertNull(ShadowDialog.getLatestDialog());
        activity.onRequestPermissionsResult(100, camera, new int[]{PackageManager.PERMISSION_DENIED});
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Its OK asks once more, so the torch can still be had.
        Object asked = shadowOf(activity).getLastRequestedPermission();
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Runs the work the click posted, so the fresh request is recorded as a new object.
        idle(0);
        assertNotSame(asked, shadowOf(activity).getLastRequestedPermission());
        // A second refusal shows no further dialog: only one has been shown in the whole test.
        activity.onRequestPermissionsResult(100, camera, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void otherButtonOpensThePanelOnce() throws Exception {
        FlashlightActivity activity = Device.start();
        View dim = activity.findViewById(R.id.other_bg);
        activity.findViewById(R.id.other).performClick();
        Dialog panel = ShadowDialog.getLatestDialog();
        assertTrue(panel.isShowing());
        assertEquals(View.VISIBLE, dim.getVisibility());
        // The panel's content holds six entries.
        assertEquals(6, ((ViewGroup) panel.findViewById(R.id.content)).getChildCount());
        panel.cancel();
        idle(0);
        // The dim layer hides only once the looper runs the cancel's follow-up.
        assertEquals(View.GONE, dim.getVisibility());
        activity.findViewById(R.id.other).performClick();
        // The same dialog instance is shown again rather than a new one being built.
        assertSame(panel, ShadowDialog.getLatestDialog());
        assertTrue(panel.isShowing());
        assertEquals(View.VISIBLE, dim.getVisibility());
    }

    @Test
    public void firstBackShowsTheRatingDialogWhichOpensTheStorePage() throws Exception {
        FlashlightActivity activity = Device.start();
        // The first back press is held: the activity stays open and a rating dialog appears.
        pressBack(activity);
        assertFalse(activity.isFinishing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.rating).performClick();
        assertFalse(dialog.isShowing());
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The store link is built from the package name.
        assertEquals(Uri.parse("market://details?id=com.dorridex.flashlight"), store.getData());
        // The second back press finishes the activity without showing a new dialog.
        pressBack(activity);
        assertTrue(activity.isFinishing());
        assertSame(dialog, ShadowDialog.getLatestDialog());
    }

    @Test
    public void ratingWithNoStoreShowsAToast() throws Exception {
        FlashlightActivity activity = Device.start();
        // checkActivities(true) makes startActivity throw when no activity resolves the intent, so
        // the store link fails and a toast is shown instead.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        pressBack(activity);
        ShadowDialog.getLatestDialog().findViewById(R.id.rating).performClick();
        assertEquals(activity.getString(R.string.not_found_play), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void adsRunToNothingLoadedWithoutHarm() throws Exception {
        FlashlightActivity activity = Device.start();
        idle(2000);
        // The ad request fails here, and the error is logged through Analytics.
        assertTrue(ShadowLog.getLogsForTag("Analytics").stream().anyMatch(l -> l.msg.contains("FaceBook Ad Request Error")));
        // Device.open goes through the panel to the led2 entry; the screen it starts finishes on
        // its back button.
        Activity led = Device.open(activity, R.id.led2).get();
        led.findViewById(R.id.back_btn).performClick();
        // The result is handed to the main screen by hand, with the started screen's own intent
        // and result code.
        shadowOf(activity).receiveResult(led.getIntent(), shadowOf(led).getResultCode(), null);
        idle(2000);
        assertEquals(View.GONE, activity.findViewById(R.id.ad_loading).getVisibility());
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, flash(activity));
    }

    @Test
    public void pauseKeepsTheCameraAndResumeRestoresCompassAndMode() throws Exception {
        Device.setUp(true, true, true);
        ActivityController<FlashlightActivity> controller = Device.launch();
        FlashlightActivity activity = controller.get();
        // 2.5/11 of the limit is the middle of mode 2's band.
        dragTo(activity, 2.5f / 11);
        Camera camera = activity.mCamera;
        // Pausing keeps the same Camera object but unregisters the orientation listener; resume
        // registers it again.
        controller.pause();
        assertSame(camera, activity.mCamera);
        SensorManager sensors = (SensorManager) activity.getSystemService(SensorManager.class);
        assertFalse(shadowOf(sensors).hasListener(ReflectionHelpers.getField(activity, "mOrientationSensorEventListener")));
        controller.resume();
        assertSame(camera, activity.mCamera);
        assertTrue(shadowOf(sensors).hasListener(ReflectionHelpers.getField(activity, "mOrientationSensorEventListener")));
        // 200 ms after resume, mode 2 is back and blinks at 800 ms.
        idle(200);
        assertEquals("2", activity.txtmode.getText().toString());
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, flash(activity));
        assertEquals(800, phase(activity));
    }
}
