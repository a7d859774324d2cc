/*
 * Fetches the remote configuration with a GET to the base URL resource plus "/config" through the
 * shared Net queue, sending the app number in an "App-Number" header. The "results" object of a
 * response is passed to ConfigMapper, and the resulting map, which may be null, goes to
 * onResponseOk. If "results" is missing or is not an object, the listener gets onResponseKo with a
 * parse message. Network errors go to onResponseKo with Volley's message.
 */
package com.template.Config.dao;

import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.template.Config.listener.ConfigRequestListener;
import com.template.Config.mapper.ConfigMapper;
import com.template.Data.net.Net;
import com.template.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ConfigDAO {

    private final String API_URL_CONFIG = "/config";
    private static String RESULTSKEY = "results";
    Context mContext;
    ConfigMapper mConfigMapper;


    String TAG = "CONFIG_DAO";

    /**
     * Constructor
     * @param context
     */
    public ConfigDAO(Context context){
        mContext = context;
        mConfigMapper = new ConfigMapper();
    }

    public void request(ConfigRequestListener requestListener){
        String url_config = mContext.getResources().getString(R.string.URL_BASE)+API_URL_CONFIG;
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url_config, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jResponse) {
                        try {
                            JSONObject jsonResults = jResponse.getJSONObject(RESULTSKEY);
                            HashMap map = mConfigMapper.getData(mContext, jsonResults);
                            // The map is null when the mapper finds no "ads" object; Config.fetch
                            // handles that case.
                            requestListener.onResponseOk(map);
                        } catch (JSONException e) {
                            requestListener.onResponseKo("Error parsing JSON");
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
                // The same "App-Number" header is built fresh for each request.
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("App-Number", mContext.getResources().getString(R.string.APP_NUMBER));
                return headers;
            }
        };

        // Starts with a 2500 ms timeout and allows 3 retries. With Volley's default multiplier of
        // 1, each timeout doubles: 2500, 5000, 10000 and then 20000 ms, over at most four
        // attempts.
        request.setRetryPolicy(new DefaultRetryPolicy(
                2500,
                3,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
        ));
        // The tag groups this request so it can be cancelled by tag through the queue.
        request.setTag(TAG);
        Net.getInstance(mContext).addToRequestQueue(request);
    }

}
