/*
 * Shows a grid of promoted apps and opens the chosen app's link, logging each click to both Google
 * Analytics and Logger. onCreate shows the spinner, then either waits for the shared Data instance
 * to fetch promotions or fills the grid at once. Both paths end with the spinner hidden. onResume
 * sends the user to SplashActivity when the APPSTATUS "restart" flag is set, and otherwise records
 * the screen view; onPause runs AppStatus each time the screen is left.
 */
package com.template.Activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.GridView;
import android.widget.ProgressBar;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.template.Adapters.PromotedAppsAdapter;
import com.template.Application.App;
import com.template.Application.AppStatus;
import com.template.Model.Data;
import com.template.Model.Promotion;
import com.template.R;
import com.template.Utils.Logger;
import com.template.Utils.Utilities;

import java.util.HashMap;
import java.util.Map;

public class FreeAppsActivity extends AppCompatActivity {

    private static final String TAG = "FREEAPPSACTIVITY";

    private Tracker mTracker;

    private Data mData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_free_apps);

        showSpinner();

        final Toolbar mToolbar = (Toolbar)findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setDisplayShowHomeEnabled(false);

        mData = Data.getInstance(this);

        mTracker = ((App)getApplication()).getDefaultTracker();

        // An empty list means promotions were not loaded yet, so they are fetched first; a
        // non-empty list is reused as is.
        if(mData.getPromotion().size() == 0) {

            // Request link of free apps
            mData.fetchPromotions(error -> {
                hideSpinner();
                // On error the grid stays empty and only a message is shown.
                if(error != null) {
                    Utilities.showMessageInScreen(this, getString(R.string.errortoast));
                } else {
                    fillView();
                }
            });

        } else {
            fillView();
        }

    }

    /** Fill the views */
    void fillView() {

        // Who called? main or splash ...
        Intent mIntent = getIntent();

        // Stays "1" when the intent has no extras, because getExtras() then returns null and the
        // throw is swallowed. If extras exist without "FROM", getString returns null and the label
        // becomes "CrossPromotion::null".
        String mFrom = "1";

        try {
            mFrom = mIntent.getExtras().getString("FROM");
        } catch(Exception e) {}

        GridView gridviewPackages = (GridView)findViewById(R.id.gridview);

        gridviewPackages.setAdapter(new PromotedAppsAdapter(this, mData.getPromotion()));

        // A final copy is needed because mFrom is reassigned and so cannot be captured by the
        // lambda.
        final String fReferrer = mFrom;

        gridviewPackages.setOnItemClickListener((parent, v, position, id) -> {

            Promotion mPromo = mData.getPromotion().get(position);

            // Strips the Play Store prefix to leave the package id, e.g.
            // "...details?id=com.example.app" gives "com.example.app". A link without that prefix
            // is kept whole.
            String mPackage = mPromo.getLink().replace("https://play.google.com/store/apps/details?id=", "");

            // The category is "CrossPromotion::" plus the caller tag, and the action is the
            // package plus the grid position, e.g. "com.example.app::3".
            mTracker.send(new HitBuilders.EventBuilder()
                    .setCategory("CrossPromotion::"+fReferrer)
                    .setAction(mPackage+"::"+position)
                    .build());

            Map<String, String> mAnalytics = new HashMap<>();
            mAnalytics.put(mPackage, ""+position);
            Logger.logEvent("CrossPromotion::" + fReferrer, mAnalytics);

            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(mPromo.getLink())));
        });

        hideSpinner();
    }

    /** GA Track Screen view */
    @Override
    protected void onResume() {
        super.onResume();

        // If the service crashes or was killed by user, restart it on Splash ...
        SharedPreferences mRestartBoolean = getSharedPreferences("APPSTATUS", MODE_PRIVATE);
        // A missing key defaults to true, so without a stored flag the user is always sent to
        // Splash.
        boolean restartService = mRestartBoolean.getBoolean("restart", true);
        if (restartService) {
            gotoSplash();
        } else {
            // Analytics ...
            mTracker.setScreenName("Screen-" + TAG);
            mTracker.send(new HitBuilders.ScreenViewBuilder().build());
            mTracker.send(new HitBuilders.EventBuilder()
                    .setCategory("UserNavigation")
                    .setAction("FreeAppsView")
                    .build());

            Map<String, String> mAnalytics = new HashMap<>();
            mAnalytics.put("FreeAppsView", "na");
            Logger.logEvent("UserNavigation", mAnalytics);
        }
    }

    /** Track paused state */
    @Override
    protected void onPause() {
        super.onPause();
        // On Pause is called when user press on home button ...
        new AppStatus(this).execute();
        // Applied here so that the slide-down animation plays as this screen leaves.
        overridePendingTransition(R.anim.stay, R.anim.slide_down);
    }

    /** Load Splash Activity and kill the current one */
    private void gotoSplash() {
        Intent i = new Intent(getApplicationContext(), SplashActivity.class);
        // NEW_TASK with CLEAR_TASK empties the task, so Splash ends up as its only activity and
        // this one goes with it.
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(i);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_freeapps, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        // Only the dismiss item is handled here; every other item falls through to the default
        // handling.
        switch(id) {
            case R.id.action_dismiss:
                finish();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /** Hide spinner */
    private void hideSpinner() {
        ProgressBar loadingSpinner = (ProgressBar)findViewById(R.id.loading);
        loadingSpinner.setVisibility(View.GONE);
    }

    /** Show spinner */
    private void showSpinner() {
        ProgressBar loadingSpinner = (ProgressBar)findViewById(R.id.loading);
        loadingSpinner.setVisibility(View.VISIBLE);
    }

}
