/** Stand-in for Google Play services' analytics entry point (not the real library). */
package com.google.android.gms.analytics;

import android.content.Context;

public class GoogleAnalytics {

    public static GoogleAnalytics getInstance(Context context) {
        return new GoogleAnalytics();
    }

    /**
     * A tracker configured by an XML resource; the stand-in's trackers only log.
     */
    public Tracker newTracker(int configResId) {
        return new Tracker();
    }
}
