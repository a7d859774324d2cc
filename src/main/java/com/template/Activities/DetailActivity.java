package com.template.Activities;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.app.WallpaperManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.template.Adapters.PhotoPagerAdapter;
import com.template.Application.App;
import com.template.Application.AppStatus;
import com.template.Model.Post;
import com.template.R;
import com.template.Utils.Action;
import com.template.Utils.Logger;
import com.template.Utils.RateManager;
import com.template.Utils.Settings;
import com.template.Utils.Utilities;

import io.realm.Realm;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Full-screen pager over the posts passed in by the caller, with like, share, download and
 * set-wallpaper actions on the post being shown.
 */
public class DetailActivity extends AppCompatActivity {

    private static final String TAG = "DetailActivity";

    private Toolbar mToolbar;

    private Tracker mTracker;

    private PhotoPagerAdapter mAdapter;

    private ViewPager mPager;

    private int mPosition;

    private Post mPost;

    private List<Post> mPosts;

    private InterstitialAd mInterstitialAdmobAd;

    private AdView mAdView;

    private ProgressDialog progressDialog;

    private Action mAction;

    public static final int READ_WRITE_STORAGE = 52;

    private boolean isFingerSwipe = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail);

        mAction = new Action(this);

        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        final Typeface font = Typeface.createFromAsset(getAssets(), "fonts/feedsfont.ttf");

        TextView mTextLike = (TextView)findViewById(R.id.like);
        mTextLike.setTypeface(font);

        TextView mTextShare = (TextView)findViewById(R.id.share);
        mTextShare.setTypeface(font);

        TextView mTextDownload = (TextView)findViewById(R.id.download);
        mTextDownload.setTypeface(font);

        TextView mTextSetWallpaper = (TextView)findViewById(R.id.setwallpaper);
        mTextSetWallpaper.setTypeface(font);

        // Bring data from ListActivity and the First Photo ...
        Intent mIntent = getIntent();

        // Throws if the intent has no extras or no ITEM, because the unboxing cast fails on null.
        // It must be a valid index into DATA whenever that list is non-empty.
        mPosition = (int)mIntent.getExtras().get("ITEM");

        // The posts are copied out of the intent, so like and view changes made here live in this
        // list. They reach ListActivity only through the broadcasts and the result.
        mPosts = mIntent.getParcelableArrayListExtra("DATA");

        mTracker = ((App)getApplication()).getDefaultTracker();

        mAdView = (AdView) findViewById(R.id.adView);

        AdRequest mBannerAd = new AdRequest.Builder().build();

        mAdView.loadAd(mBannerAd);

        // With an empty list no pager, adapter or current post is set, and no result is returned.
        // The receivers are still registered below.
        if(mPosts.size() > 0) {
            mPost = mPosts.get(mPosition);

            // The adapter for the pager ...
            mAdapter = new PhotoPagerAdapter(getSupportFragmentManager(), this, mPosts);

            mPager = (ViewPager)findViewById(R.id.pager);

            mPager.setAdapter(mAdapter);

            // The current item is set before the listener is attached, so the opening item sends
            // no broadcast and its view is not counted here.
            mPager.setCurrentItem(mPosition);

            // Callback when user scrolls to change the statistics response ...
            mPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

                @Override
                public void onPageSelected(int position) {

                    // Notify ListActivity to change the stats in each image ....
                    Intent newCurrentItem = new Intent("PostStatsChangeListener");
                    // ListActivity listens on PostStatsChangeListener and updates the stats of the
                    // item at this position.
                    newCurrentItem.putExtra("POSITION", position);

                    LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(newCurrentItem);

                    // Keep mPosition in step with the page, so later lookups by mPosition point at
                    // the visible post.
                    mPosition = position;

                    // Increment the view counter ...
                    incrViews(position);

                    // Keep the actions on the photo being shown ...
                    mPost = mPosts.get(position);

                    // Updates the Like TextView ...
                    TextView mLikeText = (TextView)findViewById(R.id.like);

                    // A non-null result from isLiked means the post is already liked, which shows
                    // the full glyph.
                    Realm realm = Realm.getDefaultInstance();
                    if(mPosts.get(position).isLiked(realm) != null) {
                        mLikeText.setText("\ue800"); // Change to Full Customized Feeds Fonts Like/Unlike Image ....
                    } else {
                        mLikeText.setText("\ue801"); // Change to empty Customized Feeds Fonts Like/Unlike Image ...
                    }
                    realm.close();

                    // GA Tracker ...
                    String mDetailViewLabel = "TouchSwipe";

                    // When the flag is set, only this one page change is labelled FingerSwipe. The
                    // flag is then cleared, and every later change reports TouchSwipe.
                    if(isFingerSwipe) {
                        isFingerSwipe = false;
                        mDetailViewLabel = "FingerSwipe";
                    }

                    // Show a Rating Dialog if it's needed ...
                    RateManager.showDialogIfNeeded(DetailActivity.this, RateManager.RATEUS_SWIPE_ACTION);

                    mTracker.send(new HitBuilders.EventBuilder()
                            .setCategory("UserNavigation")
                            .setAction(mDetailViewLabel)
                            .build());

                    Map<String, String> mAnalytics = new HashMap<>();
                    mAnalytics.put(mDetailViewLabel, "na");
                    Logger.logEvent("UserNavigation", mAnalytics);

                }

                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

                @Override
                public void onPageScrollStateChanged(int state) {}

            });

            // Set the Like Button in the first Photo ...
            if(mPosts.get(mPosition).isLiked(Realm.getDefaultInstance()) != null) {
                mTextLike.setText("\ue800"); // Change to Full Feeds Fonts Like Image ....
            } else {
                mTextLike.setText("\ue801"); // Change to empty Feeds Fonts Unlike Image ...
            }

            // Send the result to ListActivity ....
            setResult(RESULT_OK, new Intent());

        }

        // Open broadcasters ...
        LocalBroadcastManager.getInstance(this).registerReceiver(PhotoLoadedListener,
                new IntentFilter("PhotoLoadedListener"));

        // Both receivers are registered however many posts there are, and onDestroy unregisters
        // both of them.
        LocalBroadcastManager.getInstance(this).registerReceiver(RestartDetailListener,
                new IntentFilter("RestartDetailListener"));

    }

    /** Interstitial Async */
    private void fillInterstitialAd() {
        mInterstitialAdmobAd = new InterstitialAd(DetailActivity.this);
        mInterstitialAdmobAd.setAdUnitId(getString(R.string.admob_interstitial));

        //Add the Listener
        mInterstitialAdmobAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Called when an ad is received.
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                // Called when an ad request failed.
            }

            @Override
            public void onAdOpened() {
                // Called when an ad opens an overlay that covers the screen.
            }

            @Override
            public void onAdLeftApplication() {
                // Called when the user has left the app.
            }

            // Closing the interstitial ends this screen.
            @Override
            public void onAdClosed() {
                finish();
            }
        });

        //Create this ad request
        AdRequest interReq = new AdRequest.Builder().
                addTestDevice("YOUR_TEST_DEVICE_ID").build();

        //Async ad request
        mInterstitialAdmobAd.loadAd(interReq);
    }

    /** Show Interstitial Ad */
    private void showInterstitial() {
        mInterstitialAdmobAd.show();
    }

    /** Receive when the photo is already loaded */
    private BroadcastReceiver PhotoLoadedListener = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
        }
    };

    /** Restart DetailActivity */
    private BroadcastReceiver RestartDetailListener = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            // Any sender of RestartDetailListener closes this screen.
            finish();

        }
    };

    @Override
    protected void onDestroy() {
        // Unregistering pairs with the registrations in onCreate. It must run before
        // super.onDestroy so no broadcast reaches a destroyed activity.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(this.PhotoLoadedListener);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(this.RestartDetailListener);
        super.onDestroy();
    }

    /** Track paused state */
    @Override
    protected void onPause() {
        super.onPause();
        // On Pause is called when user press on home button ...
        // Runs on every pause, including rotation and leaving for the share chooser, not only on
        // the home button.
        new AppStatus(this).execute();
    }

    /** GA Track Screen view */
    @Override
    protected void onResume() {
        super.onResume();

        // If the service crashes or was killed by user, restart it on Splash ...
        SharedPreferences mRestartBoolean = getSharedPreferences("APPSTATUS", MODE_PRIVATE);
        // A missing key counts as true. Until APPSTATUS/restart is written as false, every resume
        // sends the user to the splash screen.
        boolean restartService = mRestartBoolean.getBoolean("restart", true);
        if (restartService) {
            gotoSplash();
        } else {

            // Ask for a rating if the user is interested ...
            RateManager.showDialogIfNeeded(this, RateManager.RATEUS_SCREEN_ACTION);

            // Analytics ...
            mTracker.setScreenName("Screen-DetailActivity");
            mTracker.send(new HitBuilders.ScreenViewBuilder().build());
            mTracker.send(new HitBuilders.EventBuilder()
                                    .setCategory("UserNavigation")
                                    .setAction("DetailView")
                                    .build());

            Map<String, String> mAnalytics = new HashMap<>();
            mAnalytics.put("DetailView", "na");
            Logger.logEvent("UserNavigation", mAnalytics);
        }
    }

    /** Load Splash Activity and kill the current one */
    private void gotoSplash() {
        Intent i = new Intent(getApplicationContext(), SplashActivity.class);
        // CLEAR_TASK with NEW_TASK wipes the whole back stack, this activity included, so the
        // splash screen becomes the only screen in the task.
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(i);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_detail, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Settings.action(this, item);
        return super.onOptionsItemSelected(item);
    }

    /** Actions buttons */
    public void onActionClick(final View v) {

        switch(v.getId()) {
            case R.id.like:
                // The like uses the pager's current item, so it does not depend on mPosition
                // having been updated.
                incrLikes(mPager.getCurrentItem());
                break;
            case R.id.share:
                // The action is stored before the call because a missing permission makes the call
                // return early. The permission callback then replays the stored action.
                mAction.setAction(Action.Actions.SHAREPHOTO);
                shareImage();
                break;
            case R.id.download:
                mAction.setAction(Action.Actions.DOWNLOADPHOTO);
                saveImage();
                break;
            case R.id.setwallpaper:
                mAction.setAction(Action.Actions.SETWALLPAPER);
                setWallpaper();
                break;
        }
    }

    /** Increment the number of views of the current item */
    private void incrViews(int position) {

        // Removing and re-adding at the same index keeps the list order. The adapter is then
        // handed the list and the position that changed.
        Post post = mPosts.get(position);

        // First get the values and increment ...
        post.incrView();

        // Next create the post to replace ...
        mPosts.remove(position);

        // Then update in the list with the new changes ....
        mPosts.add(position, post);

        mAdapter.onDataChanged(mPosts, position);

    }

    /** Increments the number of likes of the current item */
    private void incrLikes(int position) {

        TextView mLikeText = (TextView)findViewById(R.id.like);

        Post post = mPosts.get(position);
        Realm realm = Realm.getDefaultInstance();

        // An already liked post only flips the icon back to empty, and the counter is not
        // decremented. Only a new like increments the counter and shows the message.
        if(post.isLiked(realm) != null) {
            mLikeText.setText("\ue801"); // Change to Empty Customize Feeds Fonts Like Image ....
        } else {
            mLikeText.setText("\ue800"); // Change to Full Customize Feeds Fonts Like Image ...
            post.incrLike(); // Increments to the counter ...
            Utilities.showMessageInScreen(this, getString(R.string.likesaved));
        }

        // Save the like ...
        post.like(this, realm);
        realm.close();

        // Next create the post to replace ...
        mPosts.remove(position);

        // Then update in the list with the new changes ....
        mPosts.add(position, post);

        mAdapter.onDataChanged(mPosts, position);
    }

    /** Save Image Locally */
    @SuppressLint("MissingPermission")
    private void saveImage() {

        // Add required permissions for Android 6.0 and Above ...
        if(requestPermission("android.permission.WRITE_EXTERNAL_STORAGE")) {
            // This only runs when the permission is already granted. Otherwise a request is shown
            // and saveImage is called again from the permission callback.
            showLoading("saving...");
            // First download bitmap and convert to image object
            Utilities.urlImage(mPost.getImage(), new Utilities.OnBitmapListener() {
                @Override
                public void onBitmapReady(Bitmap bitmap) {
                    hideLoading();

                    // Insert the image into the MediaStore. This takes care of notifying
                    // the Photo app of the change. A null result means it was not stored.
                    if(MediaStore.Images.Media.insertImage(getContentResolver(), bitmap,
                            Calendar.getInstance().getTime().toString(), null) != null)
                        showSnackbar(getString(R.string.storeimagetoast));
                    else
                        showSnackbar("Error saving image.");

                }

                @Override
                public void onBitmapFailed() {
                    hideLoading();
                    showSnackbar("Error saving image.");
                }
            });
        }
    }

    /** Share Image */
    @SuppressLint("MissingPermission")
    private void shareImage() {

        // Add required permissions for Android 6.0 and Above ...
        if(requestPermission("android.permission.WRITE_EXTERNAL_STORAGE")) {

            showLoading("sharing...");

            // First download bitmap and convert to image object
            Utilities.urlImage(mPost.getImage(), new Utilities.OnBitmapListener() {
                @Override
                public void onBitmapReady(Bitmap bitmap) {
                    try {

                        hideLoading();

                        // Save Image to device ...
                        String path = MediaStore.Images.Media.insertImage(getContentResolver(), bitmap,
                                Calendar.getInstance().getTime().toString(), null);

                        Intent shareIntent = new Intent(Intent.ACTION_SEND);

                        shareIntent.setType("image/*");

                        shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse(path));

                        // Wrapping the intent in a chooser always shows the app picker, even when
                        // a default app is set for sharing images.
                        startActivity(Intent.createChooser(shareIntent, "Share via"));

                    } catch(Exception e) {
                        hideLoading();
                        showSnackbar("Error sharing image.");
                    }
                }

                @Override
                public void onBitmapFailed() {
                    hideLoading();
                    showSnackbar("Error sharing image.");
                }
            });
        }
    }

    /** Set wallpaper */
    private void setWallpaper() {

        final WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);

        // Create Dialog
        new MaterialDialog.Builder(this)
                .title(R.string.setwallpaper)
                .content(R.string.setwallpaperdialog)
                .positiveText(R.string.positive_dialog_button)
                .onPositive((dialog, action) ->
                                Utilities.urlImage(mPost.getImage(), new Utilities.OnBitmapListener() {
                                    @Override
                                    public void onBitmapReady(Bitmap bitmap) {
                                        try {
                                            // setBitmap can throw IOException. No spinner is shown
                                            // on this path, and hideLoading only dismisses an
                                            // earlier dialog if one exists.
                                            wallpaperManager.setBitmap(bitmap);
                                            showSnackbar(getString(R.string.setwallpapertoast));
                                        } catch(Exception e) {
                                            hideLoading();
                                            showSnackbar("Error setting image as wallpaper.");
                                        }
                                    }

                                    @Override
                                    public void onBitmapFailed() {
                                        hideLoading();
                                        showSnackbar("Error setting image as wallpaper.");
                                    }
                                })
                )
                .negativeText(R.string.negative_dialog_button)
                .onNegative((dialog, action) -> dialog.dismiss())
                .show();
    }

    /** Add required permissions for Android 6.0 and Above ... */
    private boolean requestPermission(String permission) {

        // Returns the state at call time. When it is false, the permission prompt is shown and the
        // caller stops, and the result arrives in onRequestPermissionsResult.
        boolean isGranted = ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED;

        if(!isGranted) {
            ActivityCompat.requestPermissions(this,new String[] {permission},READ_WRITE_STORAGE);
        }

        return isGranted;

    }

    /** Permission callback  */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[], @NonNull int[] grantResults) {

        // Empty results come back when the permission request is interrupted. Nothing is replayed
        // in that case.
        if(grantResults.length > 0) {
            if(requestCode == READ_WRITE_STORAGE) {
                isPermissionGranted(grantResults[0] == PackageManager.PERMISSION_GRANTED, permissions[0]);
            }
        }

    }

    /** Check if user has allowed the permissions to proceed */
    private void isPermissionGranted(boolean isGranted, String permission) {
        if(isGranted) {
            // Replays whichever action was stored last in mAction. A denied permission does
            // nothing.
            switch(mAction.getAction()) {
                case SHAREPHOTO:
                    shareImage();
                    break;
                case DOWNLOADPHOTO:
                    saveImage();
                    break;
                case SETWALLPAPER:
                    setWallpaper();
                    break;
            }
        }
    }

    /** Shows a spinner to notify the service is loading ...*/
    protected void showLoading(@NonNull String message) {
        // Each call makes a new dialog. hideLoading dismisses only the latest one, so calls must
        // not overlap.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(message);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    /** Hide loading spinner */
    protected void hideLoading() {
        // progressDialog stays null until the first showLoading call, which lets hideLoading be
        // called safely from any path.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    /** Shows a submission message in the screen */
    protected void showSnackbar(@NonNull String message) {
        Utilities.showMessageInScreen(this, message);
    }

}
