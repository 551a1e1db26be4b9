/*
 * Renders the app's first two screens to PNG files under Robolectric's native graphics. It starts
 * InitActivity and polls until that activity starts its next screen, then captures it. It then
 * builds HomeActivity from that same intent and captures it too.
 */
package com.pelralin.quiz;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The start command (README): Robolectric is the host. It creates the launcher activity from the
 * real manifest and resources, waits for the database init, follows the intent it starts and
 * writes target/screen-init.png and target/screen-home.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {

    @Test
    public void start() throws Exception {
        InitActivity init = Robolectric.buildActivity(InitActivity.class).setup().get();
        Intent next = null;
        // At most 600 polls of 50 ms, about 30 seconds, for the database init to start the next
        // activity; next stays null if it never does.
        for (int i = 0; i < 600 && next == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            next = shadowOf(init).getNextStartedActivity();
        }
        write(init, "target/screen-init.png");
        // Building from the started intent keeps any extras that InitActivity passed on.
        Activity home = Robolectric.buildActivity(HomeActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        write(home, "target/screen-home.png");
    }

    private static void write(Activity activity, String file) throws Exception {
        View view = activity.getWindow().getDecorView();
        // The decor view covers the whole window, so its laid-out size sets the image size.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Wrote " + file);
    }
}
