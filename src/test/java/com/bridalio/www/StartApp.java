/*
 * Manual launcher run through Robolectric: it starts the server, builds the main activity through
 * its full lifecycle and lets background work run. It then prints the shown texts and draws the
 * decor view into a PNG. The qualifiers give a 411 by 820 dp xhdpi screen, and native graphics
 * mode makes draw produce real pixels.
 */
package com.bridalio.www;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.bridalio.www.module.main.activitys.MainAty_;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start (see README): launches the manifest's launcher activity with its Application against
 * the API stand-in, prints the texts on the screen and writes target/screenshot.png.
 * Not a test: surefire runs it only when named with -Dtest=StartApp.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h820dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        System.out.println("API stand-in at " + AppTestSupport.startServer().url());
        Activity activity = Robolectric.buildActivity(MainAty_.class).setup().get();
        // start.wait overrides the default 3000 ms, for example -Dstart.wait=8000 when the first
        // screen loads slowly.
        AppTestSupport.settle(Long.getLong("start.wait", 3000L));
        View root = activity.getWindow().getDecorView();
        System.out.println("---- screen texts ----");
        for (String text : AppTestSupport.texts(root)) {
            System.out.println(text);
        }
        // The bitmap takes the decor view's laid-out size; a zero width or height would make
        // createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The relative path resolves against the working directory, so target must exist there or
        // the stream constructor throws.
        File file = new File("target/screenshot.png");
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("screenshot: " + file.getAbsolutePath());
    }
}
