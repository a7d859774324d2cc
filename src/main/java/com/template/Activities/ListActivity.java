/*
 * Shows posts in a tabbed pager, with three fixed tabs and a fourth when the user has liked posts,
 * and opens a detail screen for a tapped post. onResume either sends the user back to
 * SplashActivity when the "restart" flag in the APPSTATUS preferences is true, or on the first
 * passing resume builds the views with loadView and fills them with fillView, fetching first when
 * no posts are held. A tap goes through onItemTabSelected, which opens a promotion link or raises
 * the post's view count and reaches gotoDetail, after an interstitial when one is loaded. Realm
 * changes and two local broadcasts feed like and view bookkeeping, re-sort the likes and views
 * lists, or rebuild the screen through loadView and fillView.
 */
package com.template.Activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.support.design.widget.TabLayout;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.template.Adapters.ViewPagerAdapter;
import com.template.Application.App;
import com.template.Application.AppStatus;
import com.template.Listeners.OnClickItemTabListener;
import com.template.Model.Data;
import com.template.Model.Post;
import com.template.Model.Promotion;
import com.template.R;
import com.template.UI.MaterialProgressBar;
import com.template.Utils.LikesComparator;
import com.template.Utils.Logger;
import com.template.Utils.Settings;
import com.template.Utils.Utilities;
import com.template.Utils.ViewsComparator;

import io.realm.Realm;
import io.realm.RealmChangeListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ListActivity extends AppCompatActivity {
    private static final String TAG = "LISTACTIVITY";

    private Data mData;
    private Realm mRealm;
    private RealmChangeListener mRealmListener;
    /**
     * Index of the tapped post within mListToView, sent to the detail screen as "ITEM".
     */
    private int mPosition;

    // Ads
    private AdView mAdView;
    private InterstitialAd mInterstitialAdmobAd;

    private Tracker mTracker;

    /**
     * Post most recently opened or reported by broadcast; the like and view listeners update its
     * counts and lists.
     */
    private Post mPostToView;
    /**
     * Starts empty and is replaced only when a post is tapped, so PostStatsChangeListener reads an
     * empty list as nothing opened yet.
     */
    private List<Post> mListToView = new ArrayList<>();
    /**
     * Request code that onActivityResult matches to refresh after the detail screen returns.
     */
    private static final int DETAILKEY = 123;

    private MaterialProgressBar mProgressbar;
    private Toolbar mToolbar;
    private ViewPagerAdapter mAdapter;
    private ViewPager mPager;
    /**
     * Keeps loadView and fillView to the first resume that passes the restart check; later resumes
     * only send analytics.
     */
    private boolean wasFilled  = false;
    /**
     * Reset to the three fixed titles on each loadView; setTabs adds or removes the fourth.
     */
    private List<String> mTabTitles = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list);
    }

    private void loadView(){
        mProgressbar = (MaterialProgressBar) findViewById(R.id.progressbar);
        mTabTitles.clear();
        mTabTitles.add(getString(R.string.tab1));
        mTabTitles.add(getString(R.string.tab2));
        mTabTitles.add(getString(R.string.tab3));

        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        mAdapter = new ViewPagerAdapter(getSupportFragmentManager(), mTabTitles, mTabTitles.size(), new OnClickItemTabListener() {
            @Override
            public void onClickItemTabListener(int tab, int position) {
                // The pair (-1, -1) is a signal from the adapter for the more-apps screen rather
                // than a real tab and item.
                if(tab == -1 && position == -1){
                    gotoMoreApps();
                    return;
                }
                onItemTabSelected(tab, position);
            }

            @Override
            public int describeContents() {
                return 0;
            }

            @Override
            public void writeToParcel(Parcel dest, int flags) {

            }
        });
        mPager = (ViewPager) findViewById(R.id.pager);
        mPager.setAdapter(mAdapter);
        // The pager stays hidden behind the progress bar until setDataInView swaps them once data
        // is in place.
        mPager.setVisibility(View.INVISIBLE);
        mProgressbar.setVisibility(View.VISIBLE);
        TabLayout tabLayout = (TabLayout) findViewById(R.id.tabLayout);
        tabLayout.setupWithViewPager(mPager);

        mData = Data.getInstance(this);
        // A rebuild first drops the previous instance and its listener.
        if(mRealm != null){
            mRealm.removeChangeListener(mRealmListener);
            mRealm.close();
        }
        mRealm = Realm.getDefaultInstance();
        // Any change committed through this Realm instance runs the like bookkeeping.
        mRealmListener = realm -> OnLikeChangeListener();
        mRealm.addChangeListener(mRealmListener);

        // These receivers are removed in onDestroy, and here before a rebuild registers them again.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(PostStatsChangeListener);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(RestartGridListener);
        // The filter actions equal the receiver field names, so senders must broadcast exactly
        // these strings.
        LocalBroadcastManager.getInstance(this).registerReceiver(PostStatsChangeListener, new IntentFilter("PostStatsChangeListener"));
        LocalBroadcastManager.getInstance(this).registerReceiver(RestartGridListener, new IntentFilter("RestartGridListener"));

        mTracker = ((App) getApplication()).getDefaultTracker();

        mAdView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        // The interstitial is loaded ahead of time so showInterstitial can show it at the first
        // tap.
        fillInterstitialAd();
    }

    private void fillView(){
        // With no posts held, data is fetched first; on a fetch error only a toast appears, so the
        // progress bar stays visible and the pager hidden.
        if(mData.getPosts().size() == 0){
            mData.fetch(error -> {
                if(error != null){
                    Utilities.showMessageInScreen(this, getString(R.string.errortoast));
                    return;
                }
                setDataInView();
            });
        }else{
            setDataInView();
        }
    }

    private void setDataInView(){
        // Tabs are set before the adapter gets the data, so the user-likes tab count matches what
        // it shows.
        setTabs();
        mAdapter.onDataChanged(mData);
        mPager.setVisibility(View.VISIBLE);
        mProgressbar.setVisibility(View.INVISIBLE);
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(PostStatsChangeListener);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(RestartGridListener);
        // If loadView never ran, for example when onResume went to the splash, mRealm is null and
        // a default instance is opened so close() has something to close.
        if(mRealm == null)
            mRealm = Realm.getDefaultInstance();
        if(mRealmListener != null)
            mRealm.removeChangeListener(mRealmListener);
        mRealm.close();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        new AppStatus(this).execute();
    }


    @Override
    protected void onResume() {
        super.onResume();
        // The default is true, so with no stored value the user is sent to the splash, which
        // writes false.
        if(getSharedPreferences("APPSTATUS", MODE_PRIVATE).getBoolean("restart", true)) {
            gotoSplash();
        }else{
            if(!wasFilled) {
                wasFilled = true;
                loadView();
                fillView();
            }
            mTracker.setScreenName("Screen-" + TAG);
            mTracker.send(new HitBuilders.ScreenViewBuilder().build());
            mTracker.send(new HitBuilders.EventBuilder()
                    .setCategory("UserNavigation")
                    .setAction("ListView")
                    .build());

            Map<String, String> params = new HashMap<>();
            params.put("ListView", "na");
            Logger.logEvent("UserNavigation", params);

        }
    }

    @Override public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_list, menu);
        return true;
    }

    @Override public boolean onOptionsItemSelected(MenuItem item) {
        // The five listed menu items are all handled by Settings.action; any other item goes to
        // the superclass.
        switch (item.getItemId()) {
            case R.id.action_share:
            case R.id.action_rate:
            case R.id.action_more:
            case R.id.action_nots:
            case R.id.action_privacy:
                Settings.action(this, item);
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void onItemTabSelected(int tab, int position){
        // Tab 3, the user's likes, never shows a promotion; in tabs 0 to 2 position 0 opens the
        // first promotion when any exist. Example: tab 1, position 0, one promotion gives event
        // name "MostLiked" and opens that promotion's link.
        if(tab != 3 && position == 0 && mData.getPromotion().size() > 0){
            Promotion promotion = mData.getPromotion().get(position);
            // Stripping the store URL prefix leaves the package id for tracking; a link in another
            // form is kept whole.
            String packageName = promotion.getLink().replace("https://play.google.com/store/apps/details?id=", "");
            String eventName = "";
            switch (tab){
                case 0 : eventName = "Recent";break;
                case 1 : eventName = "MostLiked";break;
                case 2 : eventName = "MostViewed";break;
            }
            mTracker.send(new HitBuilders.EventBuilder()
                    .setCategory("CrossPromotion::2::" + eventName)
                    .setAction(packageName + "::" + position)
                    .build());

            Map<String, String> params = new HashMap<>();
            params.put(packageName, "" + position);
            Logger.logEvent("CrossPromotion::2::" + eventName, params);

            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(promotion.getLink())));
        }else{
            mListToView = new ArrayList<>();
            switch (tab){
                case 0 : mListToView = mData.getPosts();break;
                case 1 : mListToView = mData.getLikes();break;
                case 2 : mListToView = mData.getViews();break;
                case 3 : mListToView = mData.getUserLikes();break;
            }
            mPostToView = mListToView.get(position);
            // The count is raised at tap time, so OnViewChangeListener sees 1 after a post's first
            // view: a post with 0 views becomes 1 and enters the VIEWS list.
            mPostToView.incrView();
            mPosition = position;
            // gotoDetail runs at once when no ad is loaded, otherwise from onAdClosed.
            showInterstitial();
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    OnViewChangeListener();
                }
            };
            // The view bookkeeping and re-sorting run on the UI thread, which also reads these lists.
            runOnUiThread(runnable);
        }
    }

    private void gotoSplash(){
        Intent intent = new Intent(getApplicationContext(), SplashActivity.class);
        // CLEAR_TASK with NEW_TASK empties the task, so this activity is finished and the splash
        // becomes the root.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    private void gotoDetail(){
        Intent intent = new Intent(this, DetailActivity.class);
        intent.putExtra("ITEM", mPosition);
        // The whole source list goes with the index, so the detail screen can move through the
        // same tab's posts.
        intent.putParcelableArrayListExtra("DATA", (ArrayList) mListToView);
        startActivityForResult(intent, DETAILKEY);
    }

    private void gotoMoreApps(){
        Intent intent = new Intent(this, FreeAppsActivity.class);
        // "3" matches the "::3::" in the tracked category below.
        intent.putExtra("FROM", "3");
        startActivity(intent);
        overridePendingTransition(R.anim.slide_up, R.anim.stay);

        mTracker.send(new HitBuilders.EventBuilder()
                .setCategory("CrossPromotion::3::floatingbutton")
                .build());

        Logger.logEvent("CrossPromotion::3::floatingbutton", null);
    }

    @Override
    public void onActivityResult(int req, int res, Intent data){
        super.onActivityResult(req, res, data);
        if(req == DETAILKEY){
            try{
                // Any exception while refreshing the adapter falls back to a full rebuild of views
                // and data.
                mAdapter.onDataChanged(mData);
            }catch (Exception e){
                loadView();
                fillView();
            }
        }
    }

    private void setTabs(){
        // With user likes the fourth tab is added to the titles and adapter; without them it is
        // removed and adapter tab index 3 deleted.
        if(mData.getUserLikes().size() > 0) {
            mTabTitles.add(getString(R.string.tab4));
            mAdapter.addTab(getString(R.string.tab4));
        }else {
            mTabTitles.remove(getString(R.string.tab4));
            mAdapter.deleteTab(3);
        }
        // Binding the TabLayout to the pager again makes its tab strip follow the adapter's
        // changed tab count.
        TabLayout tabLayout = (TabLayout) findViewById(R.id.tabLayout);
        tabLayout.setupWithViewPager(mPager);
    }

    // Likes
    private void OnLikeChangeListener(){
        List<Post> postsLiked = mData.fetchUserLikes(mRealm);
        // More liked posts in Realm than held means a like was added; the opened post joins the
        // LIKES list only while its recorded like count is still zero.
        if(postsLiked.size() > mData.getUserLikes().size()) {
            if(mPostToView != null &&
                    mPostToView.getStats() != null &&
                    mPostToView.getLikes() == 0){
                mData.addPost(Data.Array.LIKES, mPostToView);
            }
        }
        // A post liked in Realm that was not among the user's likes before this change was just
        // liked, so its like count is raised once per like.
        boolean wasLiked = false;
        for(Post post : mData.getUserLikes())
            wasLiked = wasLiked || (mPostToView != null && post.getId().equals(mPostToView.getId()));
        if(!wasLiked && mPostToView != null && mPostToView.isLiked(mRealm) != null)
            mPostToView.incrLike();

        // Stored only after the loop above, which must compare against the previous likes.
        mData.setUserLikes(postsLiked);
        setTabs();

        // Re-sorting keeps the most-liked tab in order after counts change.
        Collections.sort(mData.getLikes(), new LikesComparator());
    }

    // Views
    private void OnViewChangeListener(){
        if(mPostToView != null){
            // A view count of exactly 1, just raised by incrView, marks a first view, so the post
            // is added to VIEWS once.
            if(mPostToView.getStats() != null &&
               mPostToView.getViews() == 1){
                mData.addPost(Data.Array.VIEWS, mPostToView);
            }
            mPostToView.view(this);
        }
        // Re-sorting keeps the most-viewed tab in order after counts change.
        Collections.sort(mData.getViews(), new ViewsComparator());
    }

    // BroadCast Receivers
    private BroadcastReceiver PostStatsChangeListener = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(mListToView.size() == 0){
                loadView();
                fillView();
            }else{
                // POSITION indexes the list last opened; a missing extra gives -1 and nothing is
                // updated.
                int position = intent.getIntExtra("POSITION", -1);
                if(position != -1){
                    mPostToView = mListToView.get(position);
                    mPostToView.incrView();
                    OnViewChangeListener();
                }
            }
        }
    };

    private BroadcastReceiver RestartGridListener = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Any broadcast on this action rebuilds views and refetches when no posts are held.
            loadView();
            fillView();
        }
    };

    // Ads
    private void fillInterstitialAd(){
        // A new ad object is made on each call, since onAdClosed reloads here after each close.
        mInterstitialAdmobAd = new InterstitialAd(this);
        mInterstitialAdmobAd.setAdUnitId(getString(R.string.admob_interstitial));
        mInterstitialAdmobAd.setAdListener(new AdListener(){
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdFailedToLoad(int i) {
            }

            @Override
            public void onAdOpened() {
            }

            @Override
            public void onAdLeftApplication() {
            }

            @Override
            public void onAdClosed() {
                // Closing the ad opens the detail, then a new ad loads for the next tap.
                gotoDetail();
                fillInterstitialAd();
            }
        });

        // Requests from the listed test device get test ads instead of live ones.
        AdRequest interstitialRequest = new AdRequest.Builder()
                .addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
                .build();
        mInterstitialAdmobAd.loadAd(interstitialRequest);
    }

    private void showInterstitial(){
        // If no ad has loaded yet, including after a failed load whose callback does nothing, the
        // detail opens directly.
        if(mInterstitialAdmobAd.isLoaded()){
            mInterstitialAdmobAd.show();
        }
        else{
            gotoDetail();
        }
    }
}
