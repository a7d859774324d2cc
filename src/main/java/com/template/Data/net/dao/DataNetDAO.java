/*
 * Loads the item list with a GET to the base URL plus "/items" through the shared Net queue, with
 * the "App-Number" header. DataNetMapper converts the "results" array, and the list goes to
 * onResponseOk. A parse failure and a network error both report the same connection-failure string
 * resource. This request sets no custom retry policy, so Volley's default applies.
 */
package com.template.Data.net.dao;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;
import com.template.Data.net.Net;
import com.template.Data.net.mapper.DataNetMapper;
import com.template.Listeners.OnDataRequestListener;
import com.template.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class DataNetDAO {

    Context mContext;
    String API_URL_GET_DATA_LIST = "/items";
    DataNetMapper mDataNetMapper;

    String TAG = "DATA_NET_DAO";

    /**
     * Constructor
     *
     * @param context
     */
    public DataNetDAO(Context context) {
        mContext = context;
        mDataNetMapper = new DataNetMapper();
    }


    /**
     * Requests the data list
     *
     * @param requestListener
     */
    public void getData(final OnDataRequestListener requestListener) {
        // Without a context the URL and messages cannot be built, so the failure goes to the
        // listener and nothing is queued.
        if (mContext == null) {
            requestListener.onResponseKo("Invalid context.");
            return;
        }

        String url_posts_list = mContext.getResources().getString(R.string.URL_BASE) + API_URL_GET_DATA_LIST;
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url_posts_list, null,
                response -> {
                    try {
                        JSONArray jArray = response.getJSONArray("results");
                        requestListener.onResponseOk(mDataNetMapper.getList(jArray));
                    } catch (JSONException e) {
                        // If "results" is missing or is not an array, the user sees the same
                        // message as a network failure.
                        requestListener.onResponseKo(mContext.getResources().getString(R.string.msg_error_fail_connection));
                    }
                },
                error -> {
                    // Volley's error details are dropped here, unlike the other DAOs, which
                    // forward error.getMessage().
                    requestListener.onResponseKo(mContext.getResources().getString(R.string.msg_error_fail_connection));
                }
        ) {
            /**
             * Passing some request headers
             */
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("App-Number", mContext.getResources().getString(R.string.APP_NUMBER));
                return headers;
            }
        };
        request.setTag(TAG);
        Net.getInstance(mContext).addToRequestQueue(request);
    }
}
