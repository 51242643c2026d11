/*
 * Robolectric tests for the screens opened from the main flashlight screen: LED, alarm, aid, help
 * and ballroom. Each test gets a screen from Device.open on a started main activity. It then
 * drives that screen with clicks, seek bar progress, touch events or waiting on the looper, and
 * checks colours, visibility, sizes, animation durations, sound state and result code. Tests that
 * use sound first register media info for the raw files so ShadowMediaPlayer can load them. Touch
 * and idle steps come from FlashlightActivityTest's helpers.
 */
package com.dorridex.flashlight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Transformation;
import android.widget.SeekBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SubScreensTest {

    /**
     * Reads a view's solid background colour; the cast throws ClassCastException if the background
     * is not a ColorDrawable.
     */
    private static int color(Activity screen, int id) {
        return ((ColorDrawable) screen.findViewById(id).getBackground()).getColor();
    }

    @Test
    public void ledScreenIsAWhiteLightThatReturns100() throws Exception {
        Activity led = Device.open(Device.start(), R.id.led2).get();
        // Brightness 1f is the top of the window's 0 to 1 brightness scale.
        assertEquals(1f, led.getWindow().getAttributes().screenBrightness, 0);
        assertEquals(Color.WHITE, ((ColorDrawable) ((ViewGroup) led.findViewById(android.R.id.content))
                .getChildAt(0).getBackground()).getColor());
        led.findViewById(R.id.back_btn).performClick();
        assertTrue(led.isFinishing());
        assertEquals(100, shadowOf(led).getResultCode());
    }

    @Test
    public void alarmAndAidSwapTheirColoursAndLoopTheirSound() throws Exception {
        List<MediaPlayer> players = new ArrayList<MediaPlayer>();
        // Every player made from here on is collected, so the last one in the list is the one the
        // screen just opened.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        for (int sound : new int[]{R.raw.alarm, R.raw.aid}) {
            // ShadowMediaPlayer refuses a data source it has no info for; MediaInfo(500, 0) gives
            // each sound a 500 ms length and no preparation delay.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://com.dorridex.flashlight/" + sound),
                    new ShadowMediaPlayer.MediaInfo(500, 0));
        }
        FlashlightActivity main = Device.start();
        // Each row holds the button id, the top colour, the bottom colour and the sound resource.
        int[][] styles = {{R.id.alarm, 0xFF011EFF, 0xFFFE0000, R.raw.alarm}, {R.id.aid, Color.WHITE, Color.RED, R.raw.aid}};
        for (int[] style : styles) {
            ActivityController<Activity> controller = Device.open(main, style[0]);
            Activity alarm = controller.get();
            MediaPlayer player = players.get(players.size() - 1);
            assertEquals(style[3], shadowOf(player).getSourceResId());
            assertTrue(player.isLooping());
            assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(player).getState());
            assertEquals(style[1], color(alarm, R.id.top_view));
            assertEquals(style[2], color(alarm, R.id.bom_view));
            // One tick passes; afterwards the two halves must have swapped colours.
            Device.phase(() -> color(alarm, R.id.top_view));
            assertEquals(style[1], color(alarm, R.id.bom_view));
            assertEquals(style[2], color(alarm, R.id.top_view));
            // With the seek bar untouched at 0, ticks come 1000 ms apart.
            assertEquals(1000, Device.phase(() -> color(alarm, R.id.top_view)));
            alarm.findViewById(R.id.back_btn).performClick();
            assertTrue(alarm.isFinishing());
            assertEquals(100, shadowOf(alarm).getResultCode());
            // Tearing the screen down must release the player, which leaves it in the END state.
            controller.pause().stop().destroy();
            assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
        }
        // Started with no style, the screen is the alarm.
        Robolectric.buildActivity(AlarmActivity.class).setup();
        assertEquals(R.raw.alarm, shadowOf(players.get(players.size() - 1)).getSourceResId());
    }

    @Test
    public void seekBarAndButtonsSetTheAlarmDelay() throws Exception {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://com.dorridex.flashlight/" + R.raw.alarm),
                new ShadowMediaPlayer.MediaInfo(500, 0));
        Activity alarm = Device.open(Device.start(), R.id.alarm).get();
        SeekBar seekbar = (SeekBar) alarm.findViewById(R.id.seekbar);
        // A max of 900 keeps the delay at 100 ms or more: delay is 1000 minus progress, so 300
        // gives 700, 900 gives 100 and 0 gives 1000.
        assertEquals(900, seekbar.getMax());
        seekbar.setProgress(300);
        // A new delay counts from the tick after the one already waiting.
        Device.phase(() -> color(alarm, R.id.top_view));
        assertEquals(700, Device.phase(() -> color(alarm, R.id.top_view)));
        // One click takes progress from 300 straight to the maximum of 900.
        alarm.findViewById(R.id.add_btn).performClick();
        assertEquals(900, seekbar.getProgress());
        Device.phase(() -> color(alarm, R.id.top_view));
        assertEquals(100, Device.phase(() -> color(alarm, R.id.top_view)));
        // One click takes progress from 900 down to 0, so the delay goes back to 1000 ms.
        alarm.findViewById(R.id.cut_btn).performClick();
        assertEquals(0, seekbar.getProgress());
        Device.phase(() -> color(alarm, R.id.top_view));
        assertEquals(1000, Device.phase(() -> color(alarm, R.id.top_view)));
    }

    @Test
    public void helpTextFlashesAtTheSeekBarsSpeed() throws Exception {
        ActivityController<Activity> controller = Device.open(Device.start(), R.id.help);
        Activity help = controller.get();
        View text = help.findViewById(R.id.text);
        // The first tick shows the text again, so it stays for two ticks at first.
        assertTrue(Device.phase(text::getVisibility) > 1000);
        assertEquals(View.GONE, text.getVisibility());
        assertEquals(1000, Device.phase(text::getVisibility));
        ((SeekBar) help.findViewById(R.id.seekbar)).setProgress(900);
        Device.phase(text::getVisibility);
        assertEquals(100, Device.phase(text::getVisibility));
        help.findViewById(R.id.cut_btn).performClick();
        Device.phase(text::getVisibility);
        assertEquals(1000, Device.phase(text::getVisibility));
        // Pausing and resuming must leave the back button working and its result code at 100.
        controller.pause().resume();
        help.findViewById(R.id.back_btn).performClick();
        assertEquals(100, shadowOf(help).getResultCode());
        controller.pause().stop().destroy();
        // Once the screen is destroyed the text must stop flashing, so the result is far above the
        // 1000 ms longest tick.
        assertEquals(5000, Device.phase(text::getVisibility));
    }

    @Test
    public void helpSizeButtonsKeepTheTextWithinTheScreenAnd150dp() throws Exception {
        Activity help = Device.open(Device.start(), R.id.help).get();
        View text = help.findViewById(R.id.text);
        View add = help.findViewById(R.id.text_add_btn);
        View cut = help.findViewById(R.id.text_cut_btn);
        // Each step changes the width by 20. Six taps from 200 would reach 320, but the width
        // stops at 300 and the height at 150.
        assertEquals(200, text.getWidth());
        for (int i = 0; i < 6; i++) {
            FlashlightActivityTest.touch(add, MotionEvent.ACTION_DOWN, 5);
            FlashlightActivityTest.touch(add, MotionEvent.ACTION_UP, 5);
            FlashlightActivityTest.idle(20);
        }
        assertEquals(300, text.getWidth());
        assertEquals(150, text.getHeight());
        // Held down: one step at once, then a step every 100 ms from the first move after 500 ms.
        FlashlightActivityTest.touch(cut, MotionEvent.ACTION_DOWN, 5);
        // The hold is timed by the wall clock.
        Thread.sleep(500);
        // Idling runs the looper's queued work once the wall clock has moved past the hold
        // threshold.
        FlashlightActivityTest.idle(500);
        // Only the step taken at once has happened: 300 down to 280.
        assertEquals(280, text.getWidth());
        FlashlightActivityTest.touch(cut, MotionEvent.ACTION_MOVE, 5);
        FlashlightActivityTest.idle(250);
        // After the first move, steps every 100 ms over 250 ms bring the width from 280 to 220.
        assertEquals(220, text.getWidth());
        FlashlightActivityTest.idle(500);
        FlashlightActivityTest.touch(cut, MotionEvent.ACTION_UP, 5);
        // The width ends at 160 on release, with the height at 80.
        assertEquals(160, text.getWidth());
        assertEquals(80, text.getHeight());
    }

    @Test
    public void helpTapShowsAndHidesTheControls() throws Exception {
        Activity help = Device.open(Device.start(), R.id.help).get();
        View controls = help.findViewById(R.id.touch_view);
        // A down event at x 160, y 20; the same event is sent twice to toggle the controls off and
        // then on again.
        MotionEvent down = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 160, 20, 0);
        help.dispatchTouchEvent(down);
        assertEquals(View.GONE, controls.getVisibility());
        help.dispatchTouchEvent(down);
        assertEquals(View.VISIBLE, controls.getVisibility());
    }

    @Test
    public void ballroomTurnsAndShowsTheNextPairAtEachSwing() throws Exception {
        Activity ballroom = Device.open(Device.start(), R.id.ballroom).get();
        View view = ballroom.findViewById(R.id.view);
        View image = ballroom.findViewById(R.id.image);
        // Duration is 10000 minus seek bar progress: 0 gives 10000, the add button gives 500, and
        // progress 4500 gives 5500.
        assertEquals(10000, view.getAnimation().getDuration());
        ballroom.findViewById(R.id.add_btn).performClick();
        assertEquals(500, view.getAnimation().getDuration());
        assertEquals(500, image.getAnimation().getDuration());
        List<Drawable> backgrounds = new ArrayList<Drawable>();
        List<Drawable> images = new ArrayList<Drawable>();
        Transformation frame = new Transformation();
        for (int swing = 0; swing < 7; swing++) {
            // Robolectric draws no frames: the test steps the animations as the screen would.
            Drawable shown = view.getBackground();
            // Each swing steps both animations in 20 ms frames until the background changes,
            // giving up after 100 frames (2 seconds).
            for (int i = 0; i < 100 && view.getBackground() == shown; i++) {
                FlashlightActivityTest.idle(20);
                view.getAnimation().getTransformation(SystemClock.uptimeMillis(), frame);
                image.getAnimation().getTransformation(SystemClock.uptimeMillis(), frame);
            }
            backgrounds.add(view.getBackground());
            images.add(image.getBackground());
        }
        // Seven swings show six different backgrounds and images, and the seventh background is
        // the first again, so the screen cycles through six pairs.
        assertEquals(6, new HashSet<Drawable>(backgrounds).size());
        assertEquals(6, new HashSet<Drawable>(images).size());
        assertSame(backgrounds.get(0), backgrounds.get(6));
        ((SeekBar) ballroom.findViewById(R.id.seekbar)).setProgress(4500);
        assertEquals(5500, view.getAnimation().getDuration());
        ballroom.findViewById(R.id.cut_btn).performClick();
        // The cut button resets the image's animation as well, back to the 10000 ms duration.
        assertEquals(10000, image.getAnimation().getDuration());
    }
}
