/** Stand-in for Google Play services' RealTimeMessage (not the real library). */
package com.google.android.gms.games.multiplayer.realtime;

/**
 * A message from one participant of a room to another.
 */
public class RealTimeMessage {
    private final String senderParticipantId;
    private final byte[] messageData;

    public RealTimeMessage(String senderParticipantId, byte[] messageData) {
        this.senderParticipantId = senderParticipantId;
        this.messageData = messageData;
    }

    public String getSenderParticipantId() {
        return senderParticipantId;
    }

    public byte[] getMessageData() {
        return messageData;
    }
}
