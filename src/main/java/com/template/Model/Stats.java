/*
 * Keeps a post's like and view counts as doubles and can be written to and read from a Parcel. The
 * increments add one to the local value only.
 */
package com.template.Model;

import android.os.Parcel;
import android.os.Parcelable;

public class Stats implements Parcelable {


    String TAG = "STATS";

    private double mLikes;
    private double mViews;

    public Stats(double likes, double views) {
        this.mLikes = likes;
        this.mViews = views;
    }

    /**
     * Likes are read before views, which is the same order writeToParcel uses.
     */
    protected Stats(Parcel in) {
        mLikes = in.readDouble();
        mViews = in.readDouble();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeDouble(mLikes);
        dest.writeDouble(mViews);
    }

    public static final Creator<Stats> CREATOR = new Creator<Stats>() {
        @Override
        public Stats createFromParcel(Parcel in) {
            return new Stats(in);
        }

        @Override
        public Stats[] newArray(int size) {
            return new Stats[size];
        }
    };

    public double getLikes(){ return mLikes; }
    public double getViews(){ return mViews; }
    /**
     * Because the counts are doubles, a value of 3 becomes 4.0.
     */
    public void incrLike(){ mLikes++; }
    public void incrView(){ mViews++; }
}
