/*
 * Startup screen that starts fetching config, posts, promotions and a user registration, shows a
 * random post's image, and tries to show an interstitial. ListActivity opens when the ad closes,
 * or when the user taps the button that slides in if the ad fails to load; navigation doesn't wait
 * for the data fetches. It also stores "restart" as false in the APPSTATUS preferences, which
 * ListActivity reads on resume to decide whether to send the user back here.
 */
package com.template.Activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.template.Application.App;
import com.template.Config.Config;
import com.template.Data.net.Net;
import com.template.Listeners.OnDataPostsListener;
import com.template.Listeners.OnPostRequestListener;
import com.template.Model.Data;
import com.template.Model.Post;
import com.template.R;
import com.template.UI.MaterialProgressBar;
import com.template.Utils.Logger;
import com.template.Utils.Utilities;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

public class SplashActivity extends AppCompatActivity {

    private static final String TAG = "SPLASHACTIVITY";

    private Data mData;
    private Context mContext;

    private Config mConfig;
    
    private NetworkImageView mImage;
    private Button mButton;
    private MaterialProgressBar mProgressbar;

    // Ads
    private InterstitialAd mInterstitialAdmobAd;

    private Tracker mTracker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        // Kept as a field so the anonymous callbacks below can reach the activity.
        mContext = this;

        mProgressbar = (MaterialProgressBar) findViewById(R.id.progressbar);
        mImage = (NetworkImageView) findViewById(R.id.splash_image);
        mButton = (Button) findViewById(R.id.splash_button);
        mButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gotoList();
            }
        });

        mConfig = Config.getInstance(mContext);
        mConfig.fetch();

        mData = Data.getInstance(mContext);
        mData.fetch(new OnDataPostsListener() {
            @Override
            public void onResponse(String error) {
                // On a fetch error only a toast appears; the image keeps whatever it already
                // shows.
                if(error != null){
                    Utilities.showMessageInScreen(mContext, mContext.getString(R.string.errortoast));
                    return;
                }

                // With no posts, the default image is shown. nextInt(0) below would throw
                // IllegalArgumentException. A new default is only drawn on the view's next load,
                // so it is set as the image too.
                if(mData.getPosts().size() == 0){
                    mImage.setDefaultImageResId(R.drawable.imageapp);
                    mImage.setImageResource(R.drawable.imageapp);
                    return;
                }

                ImageLoader mImageLoader = Net.getInstance(mContext).getImageLoader();
                // Picks one post uniformly: with 5 posts nextInt(5) yields an index from 0 to 4.
                Post post = mData.getPosts().get(new Random().nextInt(mData.getPosts().size()));
                // While loading no placeholder is set (0); on a load error the app drawable is
                // shown.
                mImageLoader.get(post.getImage(), ImageLoader.getImageListener(mImage, 0, R.drawable.imageapp));
                mImage.setImageUrl(post.getImage(), mImageLoader);
            }
        });

        // The result only matters for logging; errors from either branch are logged and the screen
        // goes on.
        mData.setAppToUser(new OnPostRequestListener() {
            @Override
            public void onResponseOk(String error) {
                if(error != null){
                    Log.i(TAG, error);
                }
            }

            @Override
            public void onResponseKo(String error) {
                if(error != null){
                    Log.e(TAG, error);
                }
            }
        });

        // Promotion errors are only logged; this screen doesn't use the result.
        mData.fetchPromotions(new OnDataPostsListener() {
            @Override
            public void onResponse(String error) {
                if(error != null){
                    Log.e(TAG, error);
                }
            }
        });

        // Ads
        mInterstitialAdmobAd = new InterstitialAd(mContext);
        mInterstitialAdmobAd.setAdUnitId(mContext.getString(R.string.admob_interstitial));
        mInterstitialAdmobAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // The ad is shown as soon as it loads, so the splash ends when the user closes it.
                mInterstitialAdmobAd.show();
            }

            @Override
            public void onAdFailedToLoad(int i) {
                // On a failed load the user gets the button instead of waiting for an ad.
                showButton();
            }

            @Override
            public void onAdOpened() {}

            @Override
            public void onAdLeftApplication() {}

            @Override
            public void onAdClosed() {
                gotoList();
            }
        });

        AdRequest interstitialRequest = new AdRequest.Builder()
                .addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
                .build();
        mInterstitialAdmobAd.loadAd(interstitialRequest);

        SharedPreferences sharedPreferences = mContext.getSharedPreferences("APPSTATUS", MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("restart", false);
        // commit writes synchronously, so the flag is stored before ListActivity can read it.
        editor.commit();

        mTracker = ((App) getApplication()).getDefaultTracker();

        mTracker.send(new HitBuilders.EventBuilder()
                .setCategory("UserNavigation")
                .setAction("SplashView")
                .build());

        Map<String, String> params = new HashMap<>();
        params.put("SplashView", "na");
        Logger.logEvent("UserNavigation", params);

    }

    private void showButton(){
        mProgressbar.setVisibility(View.INVISIBLE);
        Display display = ((WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

        DisplayMetrics displayMetrics = new DisplayMetrics();
        display.getMetrics(displayMetrics);

        int height = displayMetrics.heightPixels;
        // Slides the button up by a ninth of the screen height while fading it in over 300 ms:
        // 1920 px gives 1920 / 9 = 213 px.
        mButton.animate().translationY(-(height / 9)).alpha(1f).setDuration(300);
    }

    private void gotoList(){
        // The splash is not finished here, so it stays beneath the list on the back stack.
        startActivity(new Intent(mContext, ListActivity.class));
    }
}
