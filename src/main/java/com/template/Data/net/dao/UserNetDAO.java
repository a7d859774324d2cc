/*
 * Makes two server calls keyed by the device's Settings.Secure.ANDROID_ID. addInstallApp POSTs
 * with no body to base + "/users/" + id and reports a fixed success message or Volley's error
 * message, retrying like the other POST calls. fetchPromotions GETs base + "/promotions/" +
 * category + "/" + language + "/users/" + id and maps the "results" array through
 * PromotionNetMapper into a list for onResponseOk. Both calls send the "App-Number" header through
 * the shared Net queue and use the same tag.
 */
package com.template.Data.net.dao;

import android.content.Context;
import android.provider.Settings;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.template.Data.net.Net;
import com.template.Data.net.mapper.PromotionNetMapper;
import com.template.Listeners.OnPostRequestListener;
import com.template.Listeners.OnPromotionsRequestListener;
import com.template.Model.Promotion;
import com.template.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserNetDAO {

    Context mContext;
    PromotionNetMapper mPromotionNetMapper;

    String TAG = "USER_NET_DAO";

    /**
     * Constructor
     * @param context
     */
    public UserNetDAO(Context context){
        mContext = context;
        mPromotionNetMapper = new PromotionNetMapper();
    }

    public void addInstallApp(final OnPostRequestListener requestListener) {
        // The path ends with the device's ANDROID_ID read from the content resolver, which ties
        // the install record to this device.
        String url_posts_like = mContext.getResources().getString(R.string.URL_BASE) + "/users/" +
                Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url_posts_like, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // The response body is not read; any 2xx reply counts as success.
                        requestListener.onResponseOk("App installed by user!");
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        requestListener.onResponseKo(error.getMessage());
                    }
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

        // A 2500 ms initial timeout with 3 retries, doubling each time under the default
        // multiplier.
        request.setRetryPolicy(new DefaultRetryPolicy(
                2500,
                3,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
        ));
        // fetchPromotions uses the same "USER_NET_DAO" tag, so cancelling by this tag affects both
        // calls.
        request.setTag(TAG);
        Net.getInstance(mContext).addToRequestQueue(request);
    }


    /**
     * Requests the promos list
     * @param requestListener
     */
    public void fetchPromotions(final OnPromotionsRequestListener requestListener) {
        // For example, CATEGORY "news" and LANG "en" give base + "/promotions/news/en/users/" +
        // the ANDROID_ID.
        String url_posts_list = mContext.getResources().getString(R.string.URL_BASE) + "/promotions/"+
                mContext.getResources().getString(R.string.CATEGORY) + "/" +
                mContext.getResources().getString(R.string.LANG) + "/users/" +
                Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url_posts_list, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            JSONArray jArray = response.getJSONArray("results");
                            ArrayList<Promotion> list = mPromotionNetMapper.getList(jArray);
                            requestListener.onResponseOk(list);
                        } catch (JSONException e) {
                            requestListener.onResponseKo(mContext.getResources().getString(R.string.msg_error_fail_connection));
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        requestListener.onResponseKo(error.getMessage());
                    }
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
        // No retry policy is set here, so this GET uses Volley's default.
        request.setTag(TAG);
        Net.getInstance(mContext).addToRequestQueue(request);
    }
}
