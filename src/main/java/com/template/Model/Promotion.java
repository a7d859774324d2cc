/*
 * Holds one promotion's id, title, link and image, set once at construction and read through
 * getters only.
 */
package com.template.Model;

public class Promotion {
    private String TAG = "PROMOTION";
    private String mId;
    private String mTitle;
    private String mLink;
    private String mImage;

    public Promotion(String id, String title, String link, String image){
        this.mId = id;
        this.mTitle = title;
        this.mLink = link;
        this.mImage = image;
    }

    public String getTitle(){ return mTitle; }
    public String getId(){ return mId; }
    public String getLink() { return mLink; }
    public String getImage()  { return mImage; }
}
