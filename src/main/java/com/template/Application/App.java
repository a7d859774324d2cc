package com.template.Application;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.template.R;

/**
 * The app's Application: holds the one analytics Tracker that every screen sends its hits to.
 */
public class App extends Application {

    private Tracker mTracker;

    /**
     * Created on first use and kept for the life of the process.
     */
    public synchronized Tracker getDefaultTracker() {
        if (mTracker == null) {
            mTracker = GoogleAnalytics.getInstance(this).newTracker(getString(R.string.ga_trackingId));
        }
        return mTracker;
    }
}
