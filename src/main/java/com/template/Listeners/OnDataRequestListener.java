package com.template.Listeners;

import com.template.Model.Post;

import java.util.List;

/**
 * Callback for a posts fetch: the posts on success, a message on failure.
 */
public interface OnDataRequestListener {

    void onResponseOk(List<Post> posts);
    void onResponseKo(String errorMsj);
}
