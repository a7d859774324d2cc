/*
 * Records a like for a post by POSTing with no body to the base URL + "/" + post id + "/like"
 * through the shared Net queue. It sends the "App-Number" header and uses the same retry policy as
 * the config request. The response body is ignored: any success reports a fixed message, and any
 * Volley error passes its message to onResponseKo.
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

public class LikeNetDAO {

    Context mContext;

    String TAG = "LIKE_NET_DAO";

    /**
     * Constructor
     * @param context
     */
    public LikeNetDAO(Context context){ mContext = context;
    }

    public void postLike(Post post, final OnPostRequestListener requestListener) {
        // For example, post id 42 gives base + "/42/like"; post must not be null.
        String url_posts_like = mContext.getResources().getString(R.string.URL_BASE) + "/" +post.getId()+ "/like";

        // The null body sends the POST without content; the server identifies the post only from
        // the URL.
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url_posts_like, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        requestListener.onResponseOk("like posted!");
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

        // A 2500 ms initial timeout with 3 retries. A retry resends the same POST after a timeout.
        request.setRetryPolicy(new DefaultRetryPolicy(
                2500,
                3,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
        ));
        // The tag is "LIKE_NET_DAO", separate from the other DAOs, so likes can be cancelled on
        // their own.
        request.setTag(TAG);
        Net.getInstance(mContext).addToRequestQueue(request);
    }
}
