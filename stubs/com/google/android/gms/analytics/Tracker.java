/** Stand-in for Google Play services' analytics Tracker: logs each hit (not the real library). */
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

/**
 * Logs hits with the tag "Tracker": "screen NAME" or "event CATEGORY ACTION".
 */
public class Tracker {
    private String screenName;

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public void send(Map<String, String> hit) {
        if ("event".equals(hit.get("type"))) {
            Log.i("Tracker", "event " + hit.get("category") + " " + hit.get("action"));
        } else {
            Log.i("Tracker", "screen " + screenName);
        }
    }
}
