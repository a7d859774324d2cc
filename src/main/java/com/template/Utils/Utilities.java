/*
 * Static helpers for compact number formatting, a toast placed near the bottom, screen size in
 * pixels, and loading an image URL into a callback through Picasso. urlImage keeps each Picasso
 * target in a static set until one of its callbacks fires.
 */
package com.template.Utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.widget.Toast;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.HashSet;
import java.util.Set;

public class Utilities {

    public interface OnBitmapListener {
        void onBitmapReady(Bitmap b);

        void onBitmapFailed();
    }

    /**
     * Below 10000 the value is shown as a whole number, e.g. 9876 → "9876". Above that it gets one
     * decimal and a suffix: 12345 → "12.3K", 2500000 → "2.5M", 3.2e9 → "3.2B". The decimal
     * separator follows the default locale.
     */
    public static String formatStat(double input) {
        String out;
        if (input < 10000) {
            out = String.format("%.0f", input);
        } else if (input > 1e9) {
            out = String.format("%.1f", input / 1e9) + "B";
        } else if (input > 1e6) {
            out = String.format("%.1f", input / 1e6) + "M";
        } else {
            out = String.format("%.1f", input / 1000) + "K";
        }
        return out;
    }

    public static void showMessageInScreen(Context context, String message) {
        Toast toast = Toast.makeText(context, message, Toast.LENGTH_LONG);
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        // The offset is 120 density-independent pixels converted to pixels, e.g. 240 px above the
        // bottom at density 2.
        toast.setGravity(Gravity.BOTTOM, 0, (int) (120 * displayMetrics.density));
        toast.show();
    }

    public static int getScreenHeight(Activity context) {
        DisplayMetrics metrics = new DisplayMetrics();
        context.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return metrics.heightPixels;
    }


    public static int getScreenWidth(Activity context) {
        DisplayMetrics metrics = new DisplayMetrics();
        context.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return metrics.widthPixels;
    }

    /**
     * Picasso holds a Target only weakly, so each one is kept here until it is called back.
     */
    private static final Set<Target> sTargets = new HashSet<>();

    public static void urlImage(String url, final OnBitmapListener listener) {
        Target target = new Target() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom loadedFrom) {
                // The target is removed from the set before the listener is notified, so it can
                // then be collected. The listener must not be null.
                sTargets.remove(this);
                listener.onBitmapReady(bitmap);
            }

            @Override
            public void onBitmapFailed(Exception e, Drawable errorDrawable) {
                sTargets.remove(this);
                listener.onBitmapFailed();
            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {

            }
        };
        // The target is added before the load starts, so it stays reachable for the whole request.
        // Each call creates a new anonymous Target, so each request gets its own entry.
        sTargets.add(target);
        Picasso.get()
                .load(url)
                .into(target);
    }

}
