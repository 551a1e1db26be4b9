/** Stand-in for Google Play services' RoomUpdateListener (not the real library). */
package com.google.android.gms.games.multiplayer.realtime;

/**
 * Hears how the player's own create, join and leave calls went; called on the main thread.
 */
public interface RoomUpdateListener {
    void onRoomCreated(int statusCode, Room room);

    void onJoinedRoom(int statusCode, Room room);

    void onLeftRoom(int statusCode, String roomId);

    void onRoomConnected(int statusCode, Room room);
}
