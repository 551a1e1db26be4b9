/** Stand-in for Google Play services' real-time Room (not the real library). */
package com.google.android.gms.games.multiplayer.realtime;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.games.multiplayer.Participant;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A room of participants. Only the id, variant and participants go into a Parcel; the rest is
 * RealTimeMultiplayer's state of the live room.
 */
public class Room implements Parcelable {
    private final String roomId;
    private final int variant;
    private final ArrayList<Participant> participants;

    /** The joined members' configs (their listeners) by participant id. */
    final Map<String, RoomConfig> members = new LinkedHashMap<>();
    /** Joined players needed to connect. */
    int needed;
    /** Open to auto-matching. */
    boolean open;
    boolean connected;

    Room(String roomId, int variant) {
        this(roomId, variant, new ArrayList<Participant>());
    }

    private Room(String roomId, int variant, ArrayList<Participant> participants) {
        this.roomId = roomId;
        this.variant = variant;
        this.participants = participants;
    }

    public String getRoomId() {
        return roomId;
    }

    public int getVariant() {
        return variant;
    }

    public ArrayList<Participant> getParticipants() {
        return participants;
    }

    /**
     * The id of the player's participant, or null when the player is not in the room.
     */
    public String getParticipantId(String playerId) {
        for (Participant p : participants) {
            if (p.getPlayerId().equals(playerId)) {
                return p.getParticipantId();
            }
        }
        return null;
    }

    /**
     * Adds a participant slot with the next id ("p1", "p2", ...).
     */
    Participant add(String playerId, String displayName, int status) {
        Participant p = new Participant("p" + (participants.size() + 1), playerId, displayName, status);
        participants.add(p);
        return p;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(roomId);
        out.writeInt(variant);
        out.writeTypedList(participants);
    }

    public static final Creator<Room> CREATOR = new Creator<Room>() {
        @Override
        public Room createFromParcel(Parcel in) {
            return new Room(in.readString(), in.readInt(), in.createTypedArrayList(Participant.CREATOR));
        }

        @Override
        public Room[] newArray(int size) {
            return new Room[size];
        }
    };
}
