/*
 * Runs one launch against the local wallpaper server from App.startServer. It waits first for the
 * counter text and then for the real image. It then prints the title, drawer entries and counter,
 * and writes the drawn decor view as a PNG. The server is stopped in finally, so its port is freed
 * even when a wait times out.
 */
package com.wp.smilee;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app in its host here, Robolectric: mvn test -Dtest=SmileeLauncher. Prints what the
 * screen shows and saves it as target/smilee.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SmileeLauncher {

    @Test
    public void run() throws Exception {
        HttpServer server = App.startServer();
        try {
            MainActivity activity = App.start();
            TextView txtCount = (TextView) activity.findViewById(R.id.txtCount);
            // Non-empty counter text is taken as the sign that the wallpaper list has arrived;
            // waitFor fails after ten seconds.
            App.waitFor(() -> txtCount.getText().length() > 0);
            // The loading placeholder is 1 pixel wide; wait for the wallpaper itself.
            ImageView imageView = (ImageView) activity.findViewById(R.id.imageView);
            App.waitFor(() -> imageView.getDrawable().getIntrinsicWidth() > 1);
            // Lets Picasso's fade-in finish.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

            System.out.println("Title: " + activity.getActionBar().getTitle());
            ListView drawerList = (ListView) activity.findViewById(R.id.drawerList);
            for (int i = 0; i < drawerList.getCount(); i++) {
                System.out.println("Drawer: " + drawerList.getItemAtPosition(i));
            }
            System.out.println("Counter: " + txtCount.getText());

            View screen = activity.getWindow().getDecorView();
            // The bitmap takes the decor view's laid-out size; in NATIVE graphics mode, draw fills
            // it with real pixels.
            Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(),
                    Bitmap.Config.ARGB_8888);
            screen.draw(new Canvas(bitmap));
            // The path is relative to the working directory, and FileOutputStream throws if target
            // does not exist there.
            try (FileOutputStream out = new FileOutputStream("target/smilee.png")) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screen: target/smilee.png");
        } finally {
            // A delay of 0 makes stop close the server without waiting for open exchanges.
            server.stop(0);
        }
    }
}
