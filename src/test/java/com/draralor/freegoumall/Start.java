package com.draralor.freegoumall;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.AdapterView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start (README): runs the app in Robolectric, its host, with the backend replacement, from
 * the launcher activity through Splash to Home, then prints the texts on the screen and writes
 * target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        System.out.println("backend replacement at " + Host.start());
        final HomeActivity home = Host.openHome();
        Host.waitFor(() -> ((AdapterView<?>) home.findViewById(R.id.float_lv_topic)).getCount() > 0);
        // Pictures arrive on the image loader's threads: a moment more for them to show.
        final long shown = System.currentTimeMillis() + 2000;
        Host.waitFor(() -> System.currentTimeMillis() > shown);
        View screen = home.getWindow().getDecorView();
        System.out.println(Host.texts(screen));
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File png = new File("target/start.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen written to " + png.getAbsolutePath());
    }
}
