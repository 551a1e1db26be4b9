/** Stand-in for Google Play services' AdListener (not the real library). */
package com.google.android.gms.ads;

/**
 * Hears of an ad's events; called on the main thread.
 */
public abstract class AdListener {
    public void onAdClosed() {
    }
}
