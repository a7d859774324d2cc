/*
 * Maps JSON promotion entries into Promotion objects: getList turns each array element back into a
 * string, hands it to getItem and collects the non-null results.
 */
package com.template.Data.net.mapper;

import android.support.annotation.Nullable;

import com.template.Model.Promotion;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PromotionNetMapper {

    /**
     * There is no flag filter here. Each of id, title, link and icon is null when absent, and only
     * unparseable text returns null.
     */
    public Promotion getItem(String serializedItem) {

        try {

            JSONObject data = new JSONObject(serializedItem);

            return new Promotion(
                    data.has("id") ? data.getString("id") : null,
                    data.has("title") ? data.getString("title") : null,
                    data.has("link") ? data.getString("link") : null,
                    data.has("icon") ? data.getString("icon") : null
            );

        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * A non-object element makes the whole list null rather than being skipped.
     */
    @Nullable
    public ArrayList<Promotion> getList(JSONArray jsonArray) {

        ArrayList<Promotion> items = new ArrayList<>();

        try {

            for (int i = 0; i < jsonArray.length(); i++) {

                Promotion item = getItem(jsonArray.getJSONObject(i).toString());

                if (item != null) items.add(item);
            }

            return items;

        } catch (JSONException e) {
            return null;
        }
    }
}
