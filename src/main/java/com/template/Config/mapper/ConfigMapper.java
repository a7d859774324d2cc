/*
 * Converts the config "results" JSON into a map holding the two ad settings under Config's key
 * names. A missing single key falls back to its numeric string resource. A missing "ads" object or
 * a non-integer value makes getData return null rather than a partial map.
 */
package com.template.Config.mapper;

import android.content.Context;
import android.support.annotation.Nullable;

import com.template.Config.Config;
import com.template.R;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ConfigMapper {

    @Nullable
    public HashMap getData(Context context, JSONObject jsonObject) {
        HashMap map = new HashMap();
        try {
            JSONObject jsonObjectAds = jsonObject.getJSONObject("ads");
            // For example, if "ads" is {"adgridview":4}, grid is 4 and detail comes from its
            // resource default.
            int adGridView      = (jsonObjectAds.has(Config.ADGRIDVIEWKEY)    ? jsonObjectAds.getInt(Config.ADGRIDVIEWKEY) : Integer.parseInt(context.getString(R.string.adsdefault_gridview)));
            int adDetailView    = (jsonObjectAds.has(Config.ADDETAILVIEWKEY)  ? jsonObjectAds.getInt(Config.ADDETAILVIEWKEY) : Integer.parseInt(context.getString(R.string.adsdefault_detailview)));
            map.put(Config.ADGRIDVIEWKEY, adGridView);
            map.put(Config.ADDETAILVIEWKEY, adDetailView);
        } catch (JSONException e) {
            map = null;
        }

        return map;
    }
}
