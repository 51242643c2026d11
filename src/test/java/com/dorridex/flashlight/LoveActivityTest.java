package com.dorridex.flashlight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LoveActivityTest {

    /** Pixels of the field within the given distance of a point on screen that are not clear. */
    private static int drawnNear(View field, int x, int y, int distance) {
        Bitmap bitmap = Bitmap.createBitmap(field.getWidth(), field.getHeight(), Bitmap.Config.ARGB_8888);
        field.draw(new Canvas(bitmap));
        int drawn = 0;
        for (int px = Math.max(0, x - distance); px < Math.min(bitmap.getWidth(), x + distance); px++) {
            for (int py = Math.max(0, y - distance); py < Math.min(bitmap.getHeight(), y + distance); py++) {
                drawn += Color.alpha(bitmap.getPixel(px, py)) > 0 ? 1 : 0;
            }
        }
        return drawn;
    }

    /** Runs the screen frame by frame, 16 ms each, as a display would. */
    private static void frames(long millis) {
        // Frames start at every multiple of 16 below millis, so 2500 ms runs 157 frames, or 2512
        // ms.
        for (long t = 0; t < millis; t += 16) {
            FlashlightActivityTest.idle(16);
        }
    }

    @Test
    public void tappedHeartsPlayTheClickAndBurstWhereTheyWere() throws Exception {
        // Frames come only as the clock moves on: the hearts never stop rising, and with frames
        // that move the clock themselves the screen's start would never be idle.
        ShadowChoreographer.setPaused(true);
        Activity love = Device.open(Device.start(), R.id.love).get();
        ViewGroup hearts = (ViewGroup) love.findViewById(R.id.love_view);
        frames(2500);
        // A heart rises every 300 ms and is gone after 5 s.
        assertEquals(9, hearts.getChildCount(), 1);
        ViewGroup decor = (ViewGroup) love.getWindow().getDecorView();
        // The burst layer is the decor's last child, as attach2Window adds it.
        View field = decor.getChildAt(decor.getChildCount() - 1);
        assertEquals(decor.getWidth(), field.getWidth());
        // The second tap checks that a new burst works after the first one has ended.
        for (int tap = 0; tap < 2; tap++) {
            // The heart nearest the middle of the screen.
            View heart = null;
            int[] at = new int[2];
            for (int i = 0, best = Integer.MAX_VALUE; i < hearts.getChildCount(); i++) {
                hearts.getChildAt(i).getLocationOnScreen(at);
                int distance = Math.abs(at[1] + hearts.getChildAt(i).getHeight() / 2 - field.getHeight() / 2);
                if (distance < best) {
                    best = distance;
                    heart = hearts.getChildAt(i);
                }
            }
            heart.getLocationOnScreen(at);
            int x = at[0] + heart.getWidth() / 2, y = at[1] + heart.getHeight() / 2;
            shadowOf(FlashlightActivityTest.sounds(love)).clearPlayed();
            heart.performClick();
            assertTrue(shadowOf(FlashlightActivityTest.sounds(love)).wasResourcePlayed(R.raw.btnclick));
            // The tapped heart is removed from its parent at once.
            assertNull(heart.getParent());
            // Nothing is drawn until a frame has passed.
            assertEquals(0, drawnNear(field, x, y, heart.getWidth()));
            frames(150);
            // After 150 ms, particles are still close to where the heart was.
            assertTrue(drawnNear(field, x, y, heart.getWidth() / 2) > 0);
            frames(1200);
            // By 1350 ms in all, the 1000 ms burst has ended and the whole field is clear.
            assertEquals(0, drawnNear(field, x, y, field.getWidth()));
            assertEquals(View.INVISIBLE, love.findViewById(R.id.anim_btn).getVisibility());
        }
    }
}
