/**
 * Stand-in for Google Play services' invitations API: invitations kept in this process (not the
 * real library).
 */
package com.google.android.gms.games.multiplayer;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Pending invitations by id and invitation listeners by player id. RealTimeMultiplayer adds and
 * removes the invitations; tests may read or clear both maps.
 */
public class Invitations {
    public final Map<String, Invitation> pending = new ConcurrentHashMap<>();
    public final Map<String, OnInvitationReceivedListener> listeners = new ConcurrentHashMap<>();

    public interface LoadInvitationsResult extends Result {
        InvitationBuffer getInvitations();
    }

    /**
     * The listener hears of invitations to the client's player from now on.
     */
    public void registerInvitationListener(GoogleApiClient client,
                                           OnInvitationReceivedListener listener) {
        listeners.put(client.playerId, listener);
    }

    /**
     * The pending invitations to the client's player.
     */
    public PendingResult<LoadInvitationsResult> loadInvitations(GoogleApiClient client) {
        final List<Invitation> mine = new ArrayList<>();
        for (Invitation invitation : pending.values()) {
            if (invitation.getInviteeId().equals(client.playerId)) {
                mine.add(invitation);
            }
        }
        return new PendingResult<LoadInvitationsResult>(new LoadInvitationsResult() {
            @Override
            public InvitationBuffer getInvitations() {
                return new InvitationBuffer(mine);
            }

            @Override
            public Status getStatus() {
                return new Status(0);
            }
        });
    }

    /**
     * Intent for Play Games' invitation inbox; its result carries the chosen Invitation under
     * "invitation".
     */
    public Intent getInvitationInboxIntent(GoogleApiClient client) {
        return new Intent("com.google.android.gms.games.SHOW_INVITATIONS");
    }
}
