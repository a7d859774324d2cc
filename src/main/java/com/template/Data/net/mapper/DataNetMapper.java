/*
 * Turns network JSON into Post objects and lists of them, split by the isPremium flag. getItem
 * keeps only non-premium entries and getPremiumItem only premium ones. getList and getPremiumList
 * turn each array element back into a string and pass it to the matching single-item method. A
 * JSON error inside one item drops just that item, but an element that is not an object fails the
 * whole list.
 */
package com.template.Data.net.mapper;

import android.support.annotation.Nullable;

import com.template.Model.Post;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DataNetMapper {

    /**
     * Returns null when isPremium is true, when it is missing, or when any read below throws. An
     * info object lacking title, url or description throws, which discards the whole post. A
     * missing id, type, pubdate or timestamp becomes null, and a missing social object gives 0
     * likes and 0 views.
     */
    public Post getItem(String serializedItem) {

        try {

            JSONObject data = new JSONObject(serializedItem);

            if (data.getBoolean("isPremium")) return null;

            return new Post(
                    data.has("id")? data.getString("id"):null,
                    data.has("info")? data.getJSONObject("info").getString("title"):null,
                    data.has("type")? data.getString("type"):null,
                    data.has("info")? data.getJSONObject("info").getString("url"):null,
                    data.has("pubdate")? data.getString("pubdate"):null,
                    data.has("timestamp")? data.getString("timestamp"):null,
                    data.has("info")? data.getJSONObject("info").getString("description"):null,
                    data.has("social")? data.getJSONObject("social").getDouble("likes"):0,
                    data.has("social")? data.getJSONObject("social").getDouble("views"):0
            );

        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * Same reads as getItem with the flag test inverted, so a missing isPremium also yields null
     * here.
     */
    public Post getPremiumItem(String serializedItem) {

        try {

            JSONObject data = new JSONObject(serializedItem);

            if (!data.getBoolean("isPremium")) return null;

            return new Post(
                    data.has("id")? data.getString("id"):null,
                    data.has("info")? data.getJSONObject("info").getString("title"):null,
                    data.has("type")? data.getString("type"):null,
                    data.has("info")? data.getJSONObject("info").getString("url"):null,
                    data.has("pubdate")? data.getString("pubdate"):null,
                    data.has("timestamp")? data.getString("timestamp"):null,
                    data.has("info")? data.getJSONObject("info").getString("description"):null,
                    data.has("social")? data.getJSONObject("social").getDouble("likes"):0,
                    data.has("social")? data.getJSONObject("social").getDouble("views"):0
            );

        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * An empty array gives an empty list, and items rejected by getItem are skipped. An element
     * that is not a JSON object makes the whole result null.
     */
    @Nullable
    public ArrayList<Post> getList(JSONArray jsonArray) {

        ArrayList<Post> items = new ArrayList<>();

        try {

            for (int i = 0; i < jsonArray.length(); i++) {

                Post item = getItem(jsonArray.getJSONObject(i).toString());

                if (item != null) items.add(item);
            }

            return items;

        } catch (JSONException e) {
            return null;
        }
    }

    public ArrayList<Post> getPremiumList(JSONArray premiumArray) {

        ArrayList<Post> items = new ArrayList<>();

        try {

            for (int i = 0; i < premiumArray.length(); i++) {

                Post item = getPremiumItem(premiumArray.getJSONObject(i).toString());

                if (item != null) items.add(item);
            }

            return items;

        } catch (JSONException e) {
            return null;
        }
    }
}
