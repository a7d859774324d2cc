// Stand-in for the OneSignal SDK (not served here; its push server can't be had): keeps the tags
// that are sent and deleted on this device and hands them to getTags, and keeps the subscription
// state. No notification is ever delivered.
package com.onesignal;

import org.json.JSONException;
import org.json.JSONObject;

public final class OneSignal {

    public interface GetTagsHandler {
        void tagsAvailable(JSONObject tags);
    }

    private static final JSONObject sTags = new JSONObject();
    private static boolean sSubscribed = true;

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

    public static synchronized void setSubscription(boolean enable) {
        sSubscribed = enable;
    }
}
