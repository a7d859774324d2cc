/*
 * Forwards an analytics event and its string parameters unchanged to FlurryAgent.
 */
package com.template.Utils;

import com.flurry.android.FlurryAgent;

import java.util.Map;

public class Logger {

    public static void logEvent(String event, Map<String, String> params) {
        FlurryAgent.logEvent(event, params);
    }
}
