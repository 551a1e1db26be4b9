/** Stand-in for Google Play services' multiplayer Invitation (not the real library). */
package com.google.android.gms.games.multiplayer;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An invitation of one player (the invitee) to a room, from the room creator's participant.
 */
public class Invitation implements Parcelable {
    private final String invitationId;
    private final int variant;
    private final Participant inviter;
    private final String roomId;
    private final String inviteeId;

    /**
     * This stub lets code build an Invitation directly through a public constructor, unlike Play
     * Games services, where Invitation is an interface and the library supplies its objects.
     */
    public Invitation(String invitationId, int variant, Participant inviter, String roomId,
                      String inviteeId) {
        this.invitationId = invitationId;
        this.variant = variant;
        this.inviter = inviter;
        this.roomId = roomId;
        this.inviteeId = inviteeId;
    }

    public String getInvitationId() {
        return invitationId;
    }

    public int getVariant() {
        return variant;
    }

    public Participant getInviter() {
        return inviter;
    }

    public String getRoomId() {
        return roomId;
    }

    /** The invited player's id. */
    public String getInviteeId() {
        return inviteeId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(invitationId);
        out.writeInt(variant);
        inviter.writeToParcel(out, flags);
        out.writeString(roomId);
        out.writeString(inviteeId);
    }

    public static final Creator<Invitation> CREATOR = new Creator<Invitation>() {
        @Override
        public Invitation createFromParcel(Parcel in) {
            return new Invitation(in.readString(), in.readInt(), Participant.CREATOR.createFromParcel(in),
                    in.readString(), in.readString());
        }

        @Override
        public Invitation[] newArray(int size) {
            return new Invitation[size];
        }
    };
}
