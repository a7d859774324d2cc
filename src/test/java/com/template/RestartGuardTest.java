/*
 * Checks the flag stored under restart in the APPSTATUS preferences. AppStatus runs as a
 * background task. It writes false while the app's process is in the foreground and true when the
 * process is cached. The list, detail and free-apps screens each send the user to the splash in a
 * new, cleared task while the flag is true or absent.
 */
package com.template;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;

import com.template.Activities.DetailActivity;
import com.template.Activities.FreeAppsActivity;
import com.template.Activities.ListActivity;
import com.template.Activities.SplashActivity;
import com.template.Application.AppStatus;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Collections;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class RestartGuardTest extends AppTestCase {

    /**
     * Returns null when the key is absent, so the tests can tell an unset flag from false.
     */
    private Boolean restart() {
        return app.getSharedPreferences("APPSTATUS", Context.MODE_PRIVATE).contains("restart")
                ? app.getSharedPreferences("APPSTATUS", Context.MODE_PRIVATE).getBoolean("restart", false) : null;
    }

    @Test
    public void appStatusRecordsWhetherTheAppIsInTheForeground() {
        ActivityManager manager = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo();
        process.processName = app.getPackageName();
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
        // The shadow ActivityManager reports a single process with the app's package name, and its
        // importance decides what AppStatus writes.
        shadowOf(manager).setProcesses(Collections.singletonList(process));
        new AppStatus(app).execute();
        waitFor("the status", () -> Boolean.FALSE.equals(restart()));

        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        new AppStatus(app).execute();
        waitFor("the status", () -> Boolean.TRUE.equals(restart()));
    }

    @Test
    public void listDetailAndFreeAppsGoBackToTheSplashWhileRestartIsSetOrMissing() {
        // The detail screen needs an item index and a data list in its intent, here an empty one.
        Intent detailIntent = new Intent(app, DetailActivity.class).putExtra("ITEM", 0)
                .putParcelableArrayListExtra("DATA", new ArrayList<>());
        for (Class<? extends Activity> screen : new Class[]{ListActivity.class, DetailActivity.class, FreeAppsActivity.class}) {
            for (Boolean restart : new Boolean[]{null, true}) {
                if (restart == null) app.getSharedPreferences("APPSTATUS", 0).edit().clear().commit();
                else app.getSharedPreferences("APPSTATUS", 0).edit().putBoolean("restart", true).commit();
                Intent intent = screen == DetailActivity.class ? detailIntent : new Intent(app, screen);
                Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
                Intent splash = shadowOf(activity).getNextStartedActivity();
                // The screen's name is the message, so a failure names the screen that did not
                // redirect.
                assertEquals(screen.getSimpleName(), SplashActivity.class.getName(), splash.getComponent().getClassName());
                // The flags must be exactly new task plus clear task, with nothing else set.
                assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, splash.getFlags());
            }
        }
    }
}
