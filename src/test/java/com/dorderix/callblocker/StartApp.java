/*
 * One test: start the home screen, let about a second of work run, then lay out and draw its
 * window into an ARGB bitmap saved as PNG.
 */
package com.dorderix.callblocker;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.dorderix.callblocker.screen.InitActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

/**
 * Starts the app in its host, as the launcher does, and writes a picture of the screen to
 * target/screens/init.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws Exception {
        InitActivity activity = Robolectric.buildActivity(InitActivity.class).setup().get();
        // Fifty rounds of a 20 ms real sleep plus 20 ms of main-looper time let about one second
        // pass for both background threads and delayed main-thread work before drawing.
        for (int i = 0; i < 50; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
        }
        View decor = activity.getWindow().getDecorView();
        // Measures and lays out at the window's current size, exactly, so the drawn tree matches
        // the bitmap's size.
        decor.measure(View.MeasureSpec.makeMeasureSpec(decor.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(decor.getHeight(), View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, decor.getWidth(), decor.getHeight());
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File file = new File("target/screens/init.png");
        // Creates target/screens if missing; PNG is lossless, so the quality of 100 is ignored.
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("Wrote " + file.getAbsolutePath());
    }
}
