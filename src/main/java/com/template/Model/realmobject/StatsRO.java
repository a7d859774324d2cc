/*
 * Defines a Realm row that holds a like count and a view count as ints.
 */
package com.template.Model.realmobject;

import io.realm.RealmObject;

public class StatsRO extends RealmObject {
    private int views;
    private int likes;

    /**
     * Realm needs this no-argument constructor.
     */
    public StatsRO(){}

    /**
     * Likes are passed before views.
     */
    public StatsRO(int likes, int views){
        this.likes = likes;
        this.views = views;
    }

    public int getLikes() {
        return likes;
    }

    public void setLikes(int likes) {
        this.likes = likes;
    }

    public int getViews() {
        return views;
    }

    public void setViews(int views) {
        this.views = views;
    }
}
