/** Stand-in for Google Play services' InvitationBuffer (not the real library). */
package com.google.android.gms.games.multiplayer;

import java.util.List;

/**
 * Loaded invitations.
 */
public class InvitationBuffer {
    private final List<Invitation> invitations;

    public InvitationBuffer(List<Invitation> invitations) {
        this.invitations = invitations;
    }

    public int getCount() {
        return invitations.size();
    }

    /**
     * Gives the loaded invitations back; the buffer is empty from then on.
     */
    public void release() {
        invitations.clear();
    }
}
