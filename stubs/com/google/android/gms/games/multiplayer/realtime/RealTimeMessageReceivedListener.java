/** Stand-in for Google Play services' RealTimeMessageReceivedListener (not the real library). */
package com.google.android.gms.games.multiplayer.realtime;

public interface RealTimeMessageReceivedListener {
    void onRealTimeMessageReceived(RealTimeMessage message);
}
