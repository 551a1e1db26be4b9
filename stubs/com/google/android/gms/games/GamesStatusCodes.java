/** Stand-in for Google Play services' games status codes (not the real library). */
package com.google.android.gms.games;

public class GamesStatusCodes {
    public static final int STATUS_OK = 0;
    /** Joining failed: the invitation is unknown or no longer pending. */
    public static final int STATUS_INVITATION_NOT_FOUND = 6002;
}
