package com.template;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.template.Activities.SplashActivity;
import com.template.Model.Data;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * Not a test: what `bash stubs/start` runs. It starts the app as Android does, against the backend
 * that the script started, waits until the splash shows a post image, and writes the screen to
 * target/screen-splash.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        ImageView image = splash.findViewById(R.id.splash_image);
        long end = System.currentTimeMillis() + 30000;
        while (!(Data.getInstance(splash).getPosts().size() > 0 && image.getDrawable() instanceof BitmapDrawable)) {
            if (System.currentTimeMillis() > end) throw new AssertionError("The splash did not load its posts and image");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
        // The screen is drawn again until it shows the post image, as a display would after its
        // next frames.
        View screen = splash.getWindow().getDecorView();
        Bitmap post = ((BitmapDrawable) image.getDrawable()).getBitmap();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        for (int frame = 0; frame < 20 && bitmap.getPixel(screen.getWidth() / 2, screen.getHeight() / 4) != post.getPixel(post.getWidth() / 2, post.getHeight() / 2); frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            screen.draw(new Canvas(bitmap));
        }
        File out = new File("target/screen-splash.png").getAbsoluteFile();
        try (FileOutputStream stream = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("Screen of the splash written to " + out);
    }
}
