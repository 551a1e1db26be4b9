/** Stand-in for Google Play services' games players API (not the real library). */
package com.google.android.gms.games;

import com.google.android.gms.common.api.GoogleApiClient;

public class Players {

    public String getCurrentPlayerId(GoogleApiClient client) {
        return client.playerId;
    }
}
