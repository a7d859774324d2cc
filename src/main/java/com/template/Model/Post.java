/*
 * Models a post that can be passed between Android components as a Parcelable, with an unmanaged
 * Realm row that is ready to be stored when the user likes it. like toggles the like: isLiked
 * first trims duplicate rows for the id, and then either stores the row and reports the like over
 * the network, or deletes the stored row. view only reports a view over the network. getUserLikes
 * turns every stored row back into a Post, and those posts carry no stats. Counts live in a
 * separate Stats object, and incrLike and incrView change only the local copy.
 */
package com.template.Model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.template.Data.net.dao.LikeNetDAO;
import com.template.Data.net.dao.ViewNetDAO;
import com.template.Listeners.OnPostRequestListener;
import com.template.Model.realmobject.PostRO;

import io.realm.Realm;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Post implements Parcelable {

    private String TAG = "POST";
    private String mId;
    private String mTitle;
    private String mType;
    private String mImage;
    private String mDescription;
    private Stats stats;
    private String mPubdate;
    private String mTimestamp;

    private PostRO post;

    /**
     * Reads the fields in exactly the order writeToParcel writes them; changing one order without
     * the other shifts every value.
     */
    protected Post(Parcel in) {
        mId = in.readString();
        mTitle = in.readString();
        mDescription = in.readString();
        mImage = in.readString();
        mType= in.readString();
        mPubdate = in.readString();
        mTimestamp = in.readString();
        stats = in.readParcelable(Stats.class.getClassLoader());
        // The stored copy is rebuilt from the read fields, because the Realm object itself is not
        // written to the parcel.
        post = new PostRO(mId, mTitle, mType, mImage, mDescription, mPubdate, mTimestamp);
    }

    /**
     * Built from a stored like: no stats are stored, so stats is null and incrLike and incrView do
     * nothing. It keeps its own copy of the stored row, which can be stored again after an unlike.
     */
    public Post(PostRO post){
        this.mId = post.getId();
        this.mTitle = post.getTitle();
        this.mDescription = post.getDescription();
        this.mImage = post.getContent();
        this.mType = post.getType();
        this.mPubdate = post.getPubdate();
        this.mTimestamp = post.getPubtime();
        this.post = new PostRO(mId, mTitle, mType, mImage, mDescription, mPubdate, mTimestamp);
        this.stats = null;
    }

    /**
     * Stats takes likes first and views second, so the order of the two doubles matters.
     */
    public Post(String id, String title, String type, String image, String pubdate, String timestamp, String description, double likes, double views){
        this.mId = id;
        this.mTitle = title;
        this.mDescription = description;
        this.mImage = image;
        this.mType = type;
        this.mPubdate = pubdate;
        this.mTimestamp = timestamp;
        this.stats = new Stats(likes, views);
        this.post = new PostRO(id, title, type, image, description, pubdate, timestamp);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mId);
        dest.writeString(mTitle);
        dest.writeString(mDescription);
        dest.writeString(mImage);
        dest.writeString(mType);
        dest.writeString(mPubdate);
        dest.writeString(mTimestamp);
        // A null stats is written too, so a post built from a stored like keeps null stats after a
        // round trip.
        dest.writeParcelable(stats, flags);
    }

    public static final Parcelable.Creator<Post> CREATOR = new Parcelable.Creator<Post>() {
        @Override
        public Post createFromParcel(Parcel in) {
            return new Post(in);
        }

        @Override
        public Post[] newArray(int size) {
            return new Post[size];
        }
    };

    public String getTitle(){ return mTitle; }
    public String getId(){ return mId; }
    public String getType() { return mType; }
    public String getImage()  { return mImage; }
    public Stats getStats() { return stats; }

    /**
     * These read stats directly without the null check that incrLike uses.
     */
    public double getLikes() { return stats.getLikes(); }
    public double getViews() { return stats.getViews(); }
    public void incrLike() {
        if(stats != null)
            stats.incrLike();
    }

    public void incrView() {
        if(stats != null)
            stats.incrView();
    }

    /**
     * Only title, id, type and image go into the JSON. If a put fails, the error is logged and the
     * object is returned with the keys added so far.
     */
    public JSONObject toJSONObject(){
        JSONObject post = new JSONObject();
        try{
            post.put("title", getTitle());
            post.put("id", getId());
            post.put("type", getType());
            post.put("image", getImage());
        }catch (JSONException ex){
            Log.e(TAG, "Error parsing Post to JSON");
        }
        return post;
    }

    public void like(Context context, final Realm realm){
        // isLiked opens its own transactions to remove duplicates, so it runs before this one.
        final PostRO liked = isLiked(realm);
        // The transaction covers both branches, so the store or delete commits in one step.
        realm.beginTransaction();
        if (liked==null){
            realm.copyToRealm(post);

            // The like is sent only when a new row is stored; unliking only deletes locally. Both
            // callbacks only log the reply.
            LikeNetDAO likeNetDAO = new LikeNetDAO(context);
            likeNetDAO.postLike(this, new OnPostRequestListener() {
                @Override
                public void onResponseOk(String msj) {
                    Log.d(TAG, "VIEW "+msj);
                }

                @Override
                public void onResponseKo(String msj) {
                    Log.d(TAG, "VIEW "+msj);

                }
            });
        }
        else
            liked.deleteFromRealm();
        realm.commitTransaction();
    }

    /**
     * Returns the remaining stored row for this id, or null when none exists, and leaves at most
     * one row behind.
     */
    public PostRO isLiked (Realm realm){
        RealmResults<PostRO> result = realm.where(PostRO.class).equalTo("id", mId).findAll();
        // Remove duplicated entries, keeping only the first one; from the end, as the results
        // shrink with each delete
        for (int i = result.size() - 1; i > 0; i--){
            PostRO postro = result.get(i);
            realm.beginTransaction();
            postro.deleteFromRealm();
            realm.commitTransaction();
        }

        return result.size() > 0? result.get(0):null;
    }

    /**
     * Fire-and-forget: the server's reply is only logged, and local stats are not changed here.
     */
    public void view(Context context){
        ViewNetDAO viewNetDAO = new ViewNetDAO(context);
        viewNetDAO.postView(this, new OnPostRequestListener() {
            @Override
            public void onResponseOk(String msj) {
                Log.d(TAG, "VIEW "+msj);
            }

            @Override
            public void onResponseKo(String msj) {
                Log.d(TAG, "VIEW "+msj);
            }
        });
    }

     /**
      * Reads every stored row, so the list holds all liked posts, each built without stats.
      */
     public static List<Post> getUserLikes(Realm realm){
        RealmResults<PostRO> userLiked = realm.where(PostRO.class).findAll();
        List<Post> result = new ArrayList<>();
        for (PostRO like: userLiked){
            result.add(new Post(like));
        }
        return result;
    }
}
