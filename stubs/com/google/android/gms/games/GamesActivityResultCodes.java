/** Stand-in for Google Play services' games activity result codes (not the real library). */
package com.google.android.gms.games;

/**
 * Result codes of the games screens, apart from RESULT_OK and RESULT_CANCELED.
 */
public class GamesActivityResultCodes {
    public static final int RESULT_RECONNECT_REQUIRED = 10001;
    public static final int RESULT_LEFT_ROOM = 10005;
}
