package com.template;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.os.Looper;
import android.os.Parcel;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;

import com.template.Activities.DetailActivity;
import com.template.Activities.ListActivity;
import com.template.Activities.SplashActivity;
import com.onesignal.OneSignal;
import com.squareup.picasso.Picasso;
import com.template.Application.App;
import com.template.Config.Config;
import com.template.Data.net.Net;
import com.template.Model.Data;
import com.template.Model.Post;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import backend.Backend;
import io.realm.Realm;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the backend stand-in on URL_BASE for each test, and clears the app's process-wide state
 * (singletons, the Realm and OneSignal stand-ins) that a new process would not have.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    protected App app;
    protected Backend backend;
    protected ActivityController<ListActivity> list;
    private Intent opened;

    @Before
    public void startBackend() throws Exception {
        app = (App) RuntimeEnvironment.getApplication();
        clearStatic(Data.class, "singleton");
        clearStatic(Config.class, "singleton");
        clearStatic(Net.class, "singleton");
        clearStatic(Picasso.class, "singleton");
        clearStatic(LocalBroadcastManager.class, "mInstance");
        ((List<?>) staticField(Realm.class, "sStore")).clear();
        JSONObject tags = (JSONObject) staticField(OneSignal.class, "sTags");
        List<String> keys = new ArrayList<>();
        tags.keys().forEachRemaining(keys::add);
        keys.forEach(tags::remove);
        // Android creates the manifest's content providers (Picasso's) when the process starts.
        for (ProviderInfo provider : app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS).providers) {
            Robolectric.setupContentProvider(Class.forName(provider.name).asSubclass(ContentProvider.class), provider.authority);
        }
        backend = new Backend(app.getString(R.string.URL_BASE), Paths.get("stubs/backend/data"));
        backend.start();
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    /** Starts the app as Android does: the launcher activity of the manifest. */
    protected ActivityController<SplashActivity> launchApp() {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return Robolectric.buildActivity(SplashActivity.class, launch).setup();
    }

    /** Starts the app, waits for the splash's posts and promotions, and taps its button. */
    protected ActivityController<ListActivity> openListController() {
        SplashActivity splash = launchApp().get();
        Data data = Data.getInstance(app);
        waitFor("posts and promotions", () -> data.getPosts().size() > 0 && data.getPromotion().size() > 0);
        splash.findViewById(R.id.splash_button).performClick();
        list = next(splash, ListActivity.class);
        shadowOf(Looper.getMainLooper()).idle();
        return list;
    }

    protected ListActivity openList() {
        return openListController().get();
    }

    /**
     * Opens the detail screen of the second Recent cell (p2) from the list (opened first if need
     * be), as a user would; the list stops behind it.
     */
    protected ActivityController<DetailActivity> openDetail() {
        if (list == null) openListController();
        return openDetail(list.get().findViewById(R.id.recycler_view), 1);
    }

    /** Opens the detail screen of a cell of the given grid of the list. */
    protected ActivityController<DetailActivity> openDetail(RecyclerView grid, int position) {
        waitFor("the grid", () -> grid.findViewHolderForAdapterPosition(position) != null);
        grid.findViewHolderForAdapterPosition(position).itemView.performClick();
        opened = shadowOf(list.get()).peekNextStartedActivity();
        list.pause();
        ActivityController<DetailActivity> detail = next(list.get(), DetailActivity.class);
        list.stop();
        windowStopped(list.get(), true);
        return detail;
    }

    /** Leaves the detail screen for the list, which gets the detail's result. */
    protected void backToList(ActivityController<DetailActivity> detail) {
        detail.pause();
        shadowOf(list.get()).receiveResult(opened, Activity.RESULT_OK, new Intent());
        windowStopped(list.get(), false);
        list.restart().resume();
        detail.stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** As Android does for a stopped activity, its window is no longer laid out. */
    private static void windowStopped(Activity activity, boolean stopped) {
        Object root = ReflectionHelpers.callInstanceMethod(activity.getWindow().getDecorView(), "getViewRootImpl");
        ReflectionHelpers.callInstanceMethod(root, "setWindowStopped", ReflectionHelpers.ClassParameter.from(boolean.class, stopped));
    }

    protected static List<String> ids(List<Post> posts) {
        List<String> ids = new ArrayList<>();
        for (Post post : posts) ids.add(post.getId());
        return ids;
    }

    /**
     * Runs the main looper until the condition holds, while the network threads work; the clock
     * goes on with them, for the libraries' delayed messages.
     */
    protected static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) return;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("Timed out waiting for " + what);
    }

    /** Builds the activity that the given one started last, as Android would. */
    protected static <T extends Activity> ActivityController<T> next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null || !intent.getComponent().getClassName().equals(type.getName())) {
            fail("Expected " + type.getSimpleName() + " to start, got " + intent);
        }
        // Android hands the intent over in a parcel, so the new screen gets its own copies.
        Parcel parcel = Parcel.obtain();
        intent.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Intent delivered = Intent.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        delivered.setExtrasClassLoader(type.getClassLoader());
        return Robolectric.buildActivity(type, delivered).setup();
    }

    private static Object staticField(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(null);
    }

    private static void clearStatic(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
    }
}
