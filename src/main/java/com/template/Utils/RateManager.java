/*
 * Decides when to ask the user for a store rating by counting screen and swipe events in a private
 * preferences file named by TAG. showDialogIfNeeded reads the enabled flag and both counters, then
 * either prompts once and switches itself off, or increments the counter for the reported action.
 * The prompt logs analytics events and shows a dialog after a short delay, and the dialog's
 * positive button opens the app's store page.
 */
package com.template.Utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.text.Html;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.template.Application.App;
import com.template.R;

public class RateManager {

    public static final int RATEUS_SCREEN_ACTION = 0;
    public static final int RATEUS_SWIPE_ACTION = 1;
    static final String STATUS = "rateus_status";
    static final String INDEX_SCREENS = "rateus_screens_counter";
    static final String INDEX_SWIPES = "rateus_swipes_counter";
    static final String TAG = "RATEUS";
    static final int MAX_SCREENS = 2;
    static final int MAX_SWIPES = 5;

    /**
     * Counters are compared before they are incremented, so the prompt comes on the call after a
     * limit is reached. Screen calls move the count 0→1→2, and the third call sees 2 and prompts;
     * swipes prompt on the sixth call. Either limit triggers the prompt whatever action is passed,
     * and an unknown action changes nothing.
     */
    public static void showDialogIfNeeded(final Activity activity,
                                          int action) {
        if (!getStatus(activity)) return;

        int screenCount = getCounterScreens(activity);
        int swipesCount = getCounterSwipes(activity);

        if (screenCount == MAX_SCREENS || swipesCount == MAX_SWIPES) {
            // promptUser only schedules the dialog, so the reset and disable below run at once,
            // and the prompt is switched off whatever the user picks.
            promptUser(activity);
            resetCounter(activity);
            disablePrompt(activity);
        } else {
            switch (action) {
                case RATEUS_SCREEN_ACTION:
                    incrementCounterScreens(activity, screenCount);
                    break;
                case RATEUS_SWIPE_ACTION:
                    incrementCounterSwipes(activity, swipesCount);
                    break;
            }
        }
    }

    static void promptUser(final Activity activity) {
        final Tracker tracker = ((App) activity.getApplication()).getDefaultTracker();
        tracker.send(new HitBuilders.EventBuilder().setCategory("RateUs").setAction("promptUser").setLabel("dialog").build());
        // Handler() binds to the calling thread's Looper, so this must be called on a thread that
        // has one, such as the UI thread. The dialog appears 500 milliseconds later.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                new MaterialDialog.Builder(activity)
                        .title(activity.getString(R.string.rateus_dialog_title))
                        .content(Html.fromHtml(activity.getString(R.string.rateus_dialog_body)))
                        .positiveText(R.string.positive_dialog_button)
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                gotoGooglePlay(activity);
                                tracker.send(new HitBuilders.EventBuilder().setCategory("RateUs").setAction("promptUser").setLabel("gotoGooglePlay").build());
                            }
                        })
                        .negativeText(R.string.negative_dialog_button)
                        .onNegative(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                dialog.dismiss();
                                tracker.send(new HitBuilders.EventBuilder().setCategory("RateUs").setAction("promptUser").setLabel("dismissDialog").build());
                            }
                        })
                        .show();
            }
        }, 500);
    }

    /**
     * A missing counter reads as 0.
     */
    static int getCounterScreens(Context context) {
        return context.getSharedPreferences(TAG, Context.MODE_PRIVATE).getInt(INDEX_SCREENS, 0);
    }

    static int getCounterSwipes(Context context) {
        return context.getSharedPreferences(TAG, Context.MODE_PRIVATE).getInt(INDEX_SWIPES, 0);
    }

    static void incrementCounterScreens(Context context, int counter) {
        setCounterValue(context, counter + 1, INDEX_SCREENS);
    }

    static void incrementCounterSwipes(Context context, int counter) {
        setCounterValue(context, counter + 1, INDEX_SWIPES);
    }

    static void resetCounter(Context context) {
        setCounterValue(context, 0, INDEX_SCREENS);
        setCounterValue(context, 0, INDEX_SWIPES);
    }

    static void disablePrompt(Context context) {
        SharedPreferences.Editor edit = context.getSharedPreferences(TAG, Context.MODE_PRIVATE).edit();
        edit.putBoolean(STATUS, false);
        edit.commit();
    }

    /**
     * Each call opens its own editor and commits synchronously, so resetCounter makes two separate
     * writes.
     */
    static void setCounterValue(Context context, int value, String index) {
        SharedPreferences.Editor edit = context.getSharedPreferences(TAG, Context.MODE_PRIVATE).edit();
        edit.putInt(index, value);
        edit.commit();
    }

    static void gotoGooglePlay(Activity activity) {
        final String appName = activity.getPackageName();
        try {
            // The market: scheme opens the store app. When no activity handles it,
            // ActivityNotFoundException leads to the same page on the web.
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appName)));
        } catch (ActivityNotFoundException anfe) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appName)));
        }
    }

    static boolean getStatus(Context context) {
        // A missing flag reads as true, so the prompt stays enabled until disablePrompt stores
        // false, and nothing here sets it back.
        return context.getSharedPreferences(TAG, Context.MODE_PRIVATE).getBoolean(STATUS, true);
    }
}
