/*
 * Holds the app's in-memory post and promotion lists as one shared instance, filled from network
 * DAO calls and the local Realm store of liked posts. fetch hands the downloaded posts to
 * formatArrays, which replaces the full list, rebuilds the likes and views lists and reloads the
 * stored likes before the caller is told. fetchPromotions and setAppToUser follow the same pattern
 * through UserNetDAO. Callers report success with a null message and failure with the DAO's
 * message. Getters return the live lists, so readers see later additions and then stale lists once
 * a fetch swaps in new ones.
 */
package com.template.Model;

import android.content.Context;

import com.template.Data.net.dao.DataNetDAO;
import com.template.Data.net.dao.UserNetDAO;
import com.template.Listeners.OnDataPostsListener;
import com.template.Listeners.OnDataRequestListener;
import com.template.Listeners.OnPostRequestListener;
import com.template.Listeners.OnPromotionsRequestListener;
import com.template.Utils.LikesComparator;
import com.template.Utils.ViewsComparator;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Data {

    /**
     * Creates the instance on the first call only; the context from that call is kept in a static
     * field, and later contexts are ignored.
     */
    public static synchronized Data getInstance(Context context) {
        if (singleton == null)
            singleton = new Data(context);
        return singleton;
    }

    public enum Array {
        LIKES,
        VIEWS;
    }

    private String TAG = "DATA";
    private static Context mContext = null;
    private DataNetDAO mDataNetDAO;
    private UserNetDAO mUserNetDAO;
    private static Data singleton = null;

    /**
     * Every post from the last successful fetch, kept in the order the DAO delivered them.
     */
    private List<Post> mPosts = new ArrayList<>();
    private List<Post> mLikes = new ArrayList<>();
    private List<Post> mViews = new ArrayList<>();
    private List<Post> mUserLikes = new ArrayList<>();
    private List<Promotion> mPromotions = new ArrayList<>();

    private Data(Context context){
        mContext = context;
    }

    public List<Post> getPosts(){
        return mPosts;

    }
    public List<Post> getLikes(){
        return mLikes;
    }

    public List<Post> getViews(){
        return mViews;
    }

    public List<Post> getUserLikes(){ return mUserLikes; }

    public List<Promotion> getPromotion(){
        return mPromotions;
    }

    /**
     * Add a post in the Arraylist specified
     * @param array Array to insert the object
     * @param post Post to add
     */
    public void addPost(Array array, Post post){

        // The enum has only two values, so every call adds to exactly one of the two lists.
        if(array == Array.LIKES)
            mLikes.add(post);
        else if(array == Array.VIEWS)
            mViews.add(post);
    }

    /**
     * Replaces the reference, so the caller's list becomes the shared one.
     */
    public void setUserLikes(List<Post> mUserLikes){
        this.mUserLikes = mUserLikes;
    }

    /**
     * Fetch data from NET
     */
    public void fetch(final OnDataPostsListener listener){
        // A new DAO is built on every call, with the stored context.
        mDataNetDAO = new DataNetDAO(mContext);
        mDataNetDAO.getData(new OnDataRequestListener() {
            @Override
            public void onResponseOk(List<Post> posts) {
                // The lists are rebuilt before the listener runs, so the callback already sees the
                // new data; null means success.
                formatArrays(posts);
                listener.onResponse(null);
            }

            @Override
            public void onResponseKo(String msj) {
                listener.onResponse(msj);
            }
        });
    }

    public void setAppToUser(final OnPostRequestListener listener){
        mUserNetDAO = new UserNetDAO(mContext);
        mUserNetDAO.addInstallApp(new OnPostRequestListener() {
            @Override
            public void onResponseOk(String msj) {
                listener.onResponseOk(msj);
            }

            @Override
            public void onResponseKo(String msj) {
                listener.onResponseKo(msj);
            }
        });
    }

    public void fetchPromotions(final OnDataPostsListener listener){
        mUserNetDAO = new UserNetDAO(mContext);
        mUserNetDAO.fetchPromotions(new OnPromotionsRequestListener() {
            @Override
            public void onResponseOk(List<Promotion> promotions) {
                // Replaces the list reference, so a list obtained earlier from getPromotion keeps
                // the old promotions.
                mPromotions = promotions;
                listener.onResponse(null);}

            @Override
            public void onResponseKo(String msj) {
                listener.onResponse(msj);}
        });
    }

    /**
     * Create array Likes and Views sorted with specific comparator
     * @param posts Array with posts
     */
    private void formatArrays(List<Post> posts) {
        // Filters out posts with zero counts. For example, a post with 3 likes and 0 views goes
        // into the likes list only.
        mPosts = posts;
        List<Post> likesFormatted = new ArrayList<>();
        List<Post> viewsFormatted = new ArrayList<>();

        for (Post post : posts) {
            if (post.getLikes() > 0)
                likesFormatted.add(post);

            if (post.getViews() > 0)
                viewsFormatted.add(post);
        }

        // Sort order comes from the two comparators, which are applied to fresh copies, so mPosts
        // keeps its original order.
        Collections.sort(likesFormatted, new LikesComparator());
        Collections.sort(viewsFormatted, new ViewsComparator());

        mLikes = likesFormatted;
        mViews = viewsFormatted;
        // Reads the liked posts from the default Realm instance, so those posts come from local
        // storage and not from the fetch.
        mUserLikes = fetchUserLikes(Realm.getDefaultInstance());
    }

    public List<Post> fetchUserLikes(Realm realm){
        return Post.getUserLikes(realm);
    }

}
