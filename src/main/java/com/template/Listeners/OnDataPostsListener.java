package com.template.Listeners;

/**
 * Callback for a fetch into Data: null on success, else the error message.
 */
public interface OnDataPostsListener {

    void onResponse(String error);
}
