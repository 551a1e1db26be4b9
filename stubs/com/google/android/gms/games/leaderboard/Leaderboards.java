/**
 * Stand-in for Google Play services' leaderboards API: records what it is given (not the real
 * library).
 */
package com.google.android.gms.games.leaderboard;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Submitted scores per leaderboard id, in order; tests may read or clear them.
 */
public class Leaderboards {
    public final Map<String, List<Long>> scores = new ConcurrentHashMap<>();

    public void submitScore(GoogleApiClient client, String id, long score) {
        scores.computeIfAbsent(id, k -> new CopyOnWriteArrayList<Long>()).add(score);
    }

    /**
     * Intent for Play Games' leaderboards screen.
     */
    public Intent getAllLeaderboardsIntent(GoogleApiClient client) {
        return new Intent("com.google.android.gms.games.SHOW_LEADERBOARDS");
    }
}
