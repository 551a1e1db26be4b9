/** Stand-in for Google Play services' Multiplayer constants (not the real library). */
package com.google.android.gms.games.multiplayer;

/**
 * Intent extras of the multiplayer screens.
 */
public class Multiplayer {
    /** The room, in the waiting room's result. */
    public static final String EXTRA_ROOM = "room";
    /** Random opponents asked for in the select-opponents result. */
    public static final String EXTRA_MIN_AUTOMATCH_PLAYERS = "min_automatch_players";
    public static final String EXTRA_MAX_AUTOMATCH_PLAYERS = "max_automatch_players";
}
