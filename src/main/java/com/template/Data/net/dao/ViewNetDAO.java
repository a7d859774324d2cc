/*
 * Records a view of a post by POSTing the post's own JSON, from toJSONObject, to the base URL +
 * "/" + post id + "/view". It goes through the shared Net queue with the "App-Number" header and
 * the same retry policy as likes. The response body is ignored: success reports a fixed message,
 * and errors pass Volley's message to onResponseKo.
 */
package com.template.Data.net.dao;

import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.template.Data.net.Net;
import com.template.Listeners.OnPostRequestListener;
import com.template.Model.Post;
import com.template.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ViewNetDAO {

    Context mContext;

    String TAG = "VIEW_NET_DAO";

    /**
     * Constructor
     * @param context
     */
    public ViewNetDAO(Context context){
        mContext = context;
    }

    public void postView(Post post, final OnPostRequestListener requestListener) {
        // For example, post id 7 gives base + "/7/view"; post must not be null.
        String url_posts_view = mContext.getResources().getString(R.string.URL_BASE) + "/" +post.getId()+ "/view";
        // Unlike the like request, the post itself is sent as the JSON body.
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url_posts_view, post.toJSONObject(),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        requestListener.onResponseOk("view posted!");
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

        // A 2500 ms initial timeout and 3 retries, so the same view body may be resent after a
        // timeout.
        request.setRetryPolicy(new DefaultRetryPolicy(
                2500,
                3,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
        ));
        // The "VIEW_NET_DAO" tag keeps view requests separately cancellable.
        request.setTag(TAG);
        Net.getInstance(mContext).addToRequestQueue(request);
    }
}
