/** Stand-in for Google Play services' OnInvitationReceivedListener (not the real library). */
package com.google.android.gms.games.multiplayer;

/**
 * Hears of invitations to the registered player; called on the main thread.
 */
public interface OnInvitationReceivedListener {
    void onInvitationReceived(Invitation invitation);

    void onInvitationRemoved(String invitationId);
}
