/*
 * Defines the Realm row that records a liked post, with one string column for each field that Post
 * keeps apart from the counts. Post stores its image in content and its timestamp in pubtime, and
 * it reads them back the same way. The field name id is used in Realm queries, so renaming it
 * changes which rows those queries match.
 */
package com.template.Model.realmobject;

import io.realm.RealmObject;

public class PostRO extends RealmObject {

    private String id;
    private String title;
    private String type;
    private String content;
    private String description;
    private String pubdate;
    private String pubtime;

    /**
     * Realm needs a public no-argument constructor to create managed instances.
     */
    public PostRO(){}

    /**
     * The argument order is id, title, type, content, description, pubdate, pubtime, and Post's
     * constructors pass their arguments in that order.
     */
    public PostRO(String id, String title, String type, String content, String description, String pubdate, String pubtime){
        this.id = id;
        this.title = title;
        this.type = type;
        this.content = content;
        this.description = description;
        this.pubdate = pubdate;
        this.pubtime = pubtime;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getPubdate() {
        return pubdate;
    }

    public void setPubdate(String pubdate) {
        this.pubdate = pubdate;
    }

    public String getPubtime() {
        return pubtime;
    }

    public void setPubtime(String pubtime) {
        this.pubtime = pubtime;
    }
}
