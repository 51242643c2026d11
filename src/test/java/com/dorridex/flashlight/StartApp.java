package com.dorridex.flashlight;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The app's start in Robolectric, its host here (no test: run it with `mvn -B test -Dtest=StartApp`).
 * It starts the launcher activity on a device with a camera flash, an orientation sensor and the
 * camera permission, prints what the main screen shows and saves it to target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    /**
     * Marked as a test only so the Robolectric runner starts it; it checks nothing.
     */
    @Test
    public void start() throws Exception {
        FlashlightActivity activity = Device.start();
        System.out.println("mode text: " + activity.txtmode.getText());
        System.out.println("camera flash mode: " + activity.mCamera.getParameters().getFlashMode());
        View decor = activity.getWindow().getDecorView();
        print(activity.findViewById(android.R.id.content), "");
        // Bitmap.createBitmap throws if the decor view has zero width or height, as before any
        // layout.
        Bitmap screen = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(screen));
        // The path is relative to the working directory, and the target folder must already exist.
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: target/screen.png");
    }

    private static void print(View view, String indent) {
        // A view with NO_ID prints no name.
        String id = view.getId() == View.NO_ID ? "" : view.getResources().getResourceEntryName(view.getId());
        System.out.println(indent + view.getClass().getSimpleName() + " " + id
                + (view.getVisibility() == View.VISIBLE ? "" : " (not visible)"));
        // Children of a hidden group are skipped.
        if (view instanceof ViewGroup && view.getVisibility() == View.VISIBLE) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
