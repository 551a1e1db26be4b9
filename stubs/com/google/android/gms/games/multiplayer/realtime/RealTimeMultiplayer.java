/**
 * Stand-in for Google Play services' real-time multiplayer API: a game's server, here rooms in
 * this process (not the real library).
 */
package com.google.android.gms.games.multiplayer.realtime;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesStatusCodes;
import com.google.android.gms.games.multiplayer.Invitation;
import com.google.android.gms.games.multiplayer.Multiplayer;
import com.google.android.gms.games.multiplayer.OnInvitationReceivedListener;
import com.google.android.gms.games.multiplayer.Participant;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Rooms of the players of this process. Every listener call is posted on the main thread.
 * A room connects once all invitees joined and it holds the auto-match minimum plus one players.
 */
public class RealTimeMultiplayer {

    /** Rooms by id; tests may read or clear it. */
    public final Map<String, Room> rooms = new ConcurrentHashMap<>();

    private final AtomicInteger ids = new AtomicInteger();

    public interface ReliableMessageSentCallback {
        void onRealTimeMessageSent(int statusCode, String recipientParticipantId);
    }

    /**
     * Without invitees the player joins an open room of the same variant, or opens a new one.
     * With invitees a new room is made, and each invitee gets an invitation.
     */
    public void create(GoogleApiClient client, final RoomConfig config) {
        Room found = null;
        if (config.invitees.isEmpty()) {
            for (Room room : rooms.values()) {
                if (room.open && room.getVariant() == config.variant) {
                    found = room;
                }
            }
        }
        if (found == null) {
            found = new Room("room" + ids.incrementAndGet(), config.variant);
            found.open = config.invitees.isEmpty();
            found.needed = config.autoMatchCriteria == null ? 1
                    : config.autoMatchCriteria.getInt(Multiplayer.EXTRA_MIN_AUTOMATCH_PLAYERS) + 1;
            rooms.put(found.getRoomId(), found);
        }
        final Room room = found;
        Participant creator = room.add(client.playerId, client.playerName, Participant.STATUS_JOINED);
        for (String playerId : config.invitees) {
            room.add(playerId, playerId, Participant.STATUS_INVITED);
            final Invitation invitation = new Invitation("invitation" + ids.incrementAndGet(),
                    room.getVariant(), creator, room.getRoomId(), playerId);
            Games.Invitations.pending.put(invitation.getInvitationId(), invitation);
            final OnInvitationReceivedListener listener = Games.Invitations.listeners.get(playerId);
            if (listener != null) {
                post(() -> listener.onInvitationReceived(invitation));
            }
        }
        post(() -> config.updateListener.onRoomCreated(GamesStatusCodes.STATUS_OK, room));
        joined(room, creator, config);
    }

    /**
     * The player takes the invited slot of the config's invitation.
     */
    public void join(GoogleApiClient client, final RoomConfig config) {
        final Invitation invitation = Games.Invitations.pending.remove(config.invitationId);
        if (invitation == null) {
            post(() -> config.updateListener.onJoinedRoom(
                    GamesStatusCodes.STATUS_INVITATION_NOT_FOUND, null));
            return;
        }
        final Room room = rooms.get(invitation.getRoomId());
        Participant slot = null;
        for (Participant p : room.getParticipants()) {
            if (p.getStatus() == Participant.STATUS_INVITED
                    && p.getPlayerId().equals(invitation.getInviteeId())) {
                slot = p;
            }
        }
        slot.setPlayer(client.playerId, client.playerName);
        slot.setStatus(Participant.STATUS_JOINED);
        final OnInvitationReceivedListener listener =
                Games.Invitations.listeners.get(invitation.getInviteeId());
        if (listener != null) {
            post(() -> listener.onInvitationRemoved(invitation.getInvitationId()));
        }
        post(() -> config.updateListener.onJoinedRoom(GamesStatusCodes.STATUS_OK, room));
        joined(room, slot, config);
    }

    /**
     * Tells the members of the newcomer, and connects the room once it is complete.
     */
    private void joined(final Room room, Participant newcomer, RoomConfig config) {
        final List<String> joined = Collections.singletonList(newcomer.getParticipantId());
        for (final RoomConfig member : room.members.values()) {
            post(() -> member.statusListener.onPeerJoined(room, joined));
        }
        room.members.put(newcomer.getParticipantId(), config);
        for (Participant p : room.getParticipants()) {
            if (p.getStatus() == Participant.STATUS_INVITED) {
                return;
            }
        }
        if (room.members.size() >= room.needed) {
            room.open = false;
            room.connected = true;
            for (final RoomConfig member : room.members.values()) {
                post(() -> {
                    member.statusListener.onConnectedToRoom(room);
                    member.updateListener.onRoomConnected(GamesStatusCodes.STATUS_OK, room);
                });
            }
        }
    }

    public void sendReliableMessage(GoogleApiClient client, final ReliableMessageSentCallback callback,
                                    byte[] messageData, String roomId,
                                    final String recipientParticipantId) {
        deliver(client, messageData, roomId, recipientParticipantId);
        if (callback != null) {
            post(() -> callback.onRealTimeMessageSent(GamesStatusCodes.STATUS_OK,
                    recipientParticipantId));
        }
    }

    public void sendUnreliableMessage(GoogleApiClient client, byte[] messageData, String roomId,
                                      String recipientParticipantId) {
        deliver(client, messageData, roomId, recipientParticipantId);
    }

    /**
     * Hands the message to the recipient's listener while the recipient is a member.
     */
    private void deliver(GoogleApiClient client, byte[] messageData, String roomId,
                         String recipientParticipantId) {
        Room room = rooms.get(roomId);
        final RoomConfig recipient = room.members.get(recipientParticipantId);
        if (recipient != null) {
            final RealTimeMessage message = new RealTimeMessage(room.getParticipantId(client.playerId),
                    messageData.clone());
            post(() -> recipient.messageListener.onRealTimeMessageReceived(message));
        }
    }

    /**
     * The player's participant leaves; the others hear of it, and the last one left in a
     * connected room is disconnected.
     */
    public void leave(GoogleApiClient client, final RoomUpdateListener listener, final String roomId) {
        final Room room = rooms.get(roomId);
        String leaverId = null;
        for (Participant p : room.getParticipants()) {
            if (p.getStatus() == Participant.STATUS_JOINED && p.getPlayerId().equals(client.playerId)) {
                p.setStatus(Participant.STATUS_LEFT);
                leaverId = p.getParticipantId();
            }
        }
        room.members.remove(leaverId);
        post(() -> listener.onLeftRoom(GamesStatusCodes.STATUS_OK, roomId));
        final List<String> left = Collections.singletonList(leaverId);
        for (final RoomConfig member : room.members.values()) {
            post(() -> {
                member.statusListener.onPeerLeft(room, left);
                member.statusListener.onPeersDisconnected(room, left);
            });
        }
        if (room.connected && room.members.size() == 1) {
            final RoomConfig last = room.members.values().iterator().next();
            post(() -> last.statusListener.onDisconnectedFromRoom(room));
        }
        if (room.members.isEmpty()) {
            room.open = false;
        }
    }

    /**
     * Intent for Play Games' waiting room; its OK result carries the room under
     * Multiplayer.EXTRA_ROOM.
     */
    public Intent getWaitingRoomIntent(GoogleApiClient client, Room room, int minParticipantsToStart) {
        return new Intent("com.google.android.gms.games.SHOW_WAITING_ROOM")
                .putExtra(Multiplayer.EXTRA_ROOM, room);
    }

    /**
     * Intent for Play Games' select-opponents screen; its OK result carries Games.EXTRA_PLAYER_IDS.
     */
    public Intent getSelectOpponentsIntent(GoogleApiClient client, int minPlayers, int maxPlayers) {
        return new Intent("com.google.android.gms.games.SELECT_OPPONENTS");
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
