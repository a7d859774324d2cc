// Stand-in for the OneSignal SDK (not served here; its push server can't be had): keeps the tags
// that are sent and deleted on this device and hands them to getTags. No notification is ever
// delivered, so the subscription setting changes nothing here.
package com.onesignal;

import org.json.JSONException;
import org.json.JSONObject;

public final class OneSignal {

    public interface GetTagsHandler {
        void tagsAvailable(JSONObject tags);
    }

    private static final JSONObject sTags = new JSONObject();

    private OneSignal() {
    }

    public static synchronized void sendTag(String key, String value) {
        try {
            sTags.put(key, value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public static synchronized void deleteTag(String key) {
        sTags.remove(key);
    }

    public static void getTags(GetTagsHandler handler) {
        JSONObject copy;
        synchronized (OneSignal.class) {
            try {
                copy = new JSONObject(sTags.toString());
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
        handler.tagsAvailable(copy);
    }

    public static void setSubscription(boolean enable) {
    }
}
