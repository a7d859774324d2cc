/*
 * Runs the app from its launch screen against the test backend. A normal start makes the config,
 * items, promotions and user requests, shows one post's image, clears the restart flag and lets
 * the button open the list. An empty posts table makes the splash show the bundled imageapp
 * drawable. A stopped backend gives the error toast.
 */
package com.template;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.Button;

import com.android.volley.toolbox.NetworkImageView;
import com.template.Activities.ListActivity;
import com.template.Activities.SplashActivity;
import com.template.Model.Data;
import com.template.Model.Post;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import backend.Backend;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class SplashTest extends AppTestCase {

    @Test
    public void splashFetchesEverythingShowsAPostAndOpensTheList() {
        // The flag starts true, so the later assert shows the splash itself set it to false.
        app.getSharedPreferences("APPSTATUS", Context.MODE_PRIVATE).edit().putBoolean("restart", true).commit();
        SplashActivity splash = launchApp().get();
        Data data = Data.getInstance(app);

        // At least four requests and one post must be in before the individual requests are
        // checked.
        waitFor("the splash's requests", () -> backend.requests().size() >= 4 && data.getPosts().size() > 0);
        List<String> requests = backend.requests();
        assertTrue(requests.contains("GET /config"));
        assertTrue(requests.contains("GET /items"));
        assertTrue(requests.stream().anyMatch(r -> r.matches("GET /promotions/gallery/en/users/.+")));
        assertTrue(requests.stream().anyMatch(r -> r.matches("POST /users/.+")));

        // The splash image is fetched from one of the posts' URLs and shown.
        List<String> images = new ArrayList<>();
        // Only the path of each post image URL is kept, since the backend's log holds method and
        // path.
        for (Post post : data.getPosts()) images.add("GET " + Uri.parse(post.getImage()).getPath());
        NetworkImageView image = splash.findViewById(R.id.splash_image);
        waitFor("the splash image", () -> image.getDrawable() instanceof BitmapDrawable);
        assertTrue(backend.requests().stream().anyMatch(images::contains));
        assertFalse(app.getSharedPreferences("APPSTATUS", Context.MODE_PRIVATE).getBoolean("restart", true));

        // The ad stand-in reports no ad, so the spinner goes and the button is the way on.
        waitFor("the button", () -> splash.findViewById(R.id.progressbar).getVisibility() == View.INVISIBLE);
        ((Button) splash.findViewById(R.id.splash_button)).performClick();
        next(splash, ListActivity.class);
    }

    @Test
    public void splashShowsImageappWhenThereAreNoPosts() throws Exception {
        backend.stop();
        // A fresh data directory gets copies of the promotions and config files and a posts table
        // with only its header row, so /items returns no posts.
        Path data = Files.createTempDirectory("backend");
        for (String file : new String[]{"promotions.tsv", "config.properties"}) {
            Files.copy(Paths.get("stubs/backend/data", file), data.resolve(file));
        }
        Files.writeString(data.resolve("posts.tsv"), "id\tisPremium\n");
        // The new backend uses the app's own base URL, so it takes the place of the stopped one.
        backend = new Backend(app.getString(R.string.URL_BASE), data);
        backend.start();

        SplashActivity splash = launchApp().get();
        waitFor("the posts", () -> backend.requests().contains("GET /items"));
        NetworkImageView image = splash.findViewById(R.id.splash_image);
        waitFor("imageapp", () -> image.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) image.getDrawable()).getBitmap() != null);
        // The drawable must come from the imageapp resource, not from a download.
        assertEquals(R.drawable.imageapp, shadowOf(image.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void splashShowsErrorToastWhenTheBackendIsDown() {
        backend.stop();
        launchApp();
        // With nothing listening, the splash's requests fail and it shows the error toast.
        waitFor("the error toast", () -> app.getString(R.string.errortoast).equals(ShadowToast.getTextOfLatestToast()));
    }
}
