/*
 * Holds a games-played count and a star count, and converts them to and from a semicolon-separated
 * text record. Parsing the text fills the two counts. addAndUpdateLocalScore adds a PlayerScore's
 * gains and writes the totals back into it, while loadIntoScore writes the stored totals back
 * unchanged.
 */
package com.pelralin.quiz.game;

import android.util.Log;

import com.pelralin.quiz.database.entities.PlayerScore;

public class PlayGamesModuleScore {

    private static final String TAG = PlayGamesModuleScore.class.getSimpleName();

    int gamesPlayed;

    int stars;

    /**
     * Writes the record as games;stars, so 12 games and 340 stars become 12;340, the form the
     * String constructor parses.
     */
    public byte[] getData() {
        String dataString = String.format("%d;%d", gamesPlayed, stars);
        return dataString.getBytes();
    }

    /**
     * Null, empty, wrongly sized or non-numeric input each leave both counts at zero after a log
     * warning.
     */
    public PlayGamesModuleScore(String rawString) {
        if (rawString != null && !rawString.equals("")) {
            String[] rawStats = rawString.split(";");
            if (rawStats.length == 2) {
                try {
                    gamesPlayed = Integer.parseInt(rawStats[0]);
                    stars = Integer.parseInt(rawStats[1]);
                } catch (NumberFormatException e) {
                    Log.w(TAG, "wrong format when parsing from saved module data");
                    gamesPlayed = 0;
                    stars = 0;
                }
            } else { // wrong length
                Log.w(TAG, "wrong number of integers in raw string when parsing from saved module data");
                gamesPlayed = 0;
                stars = 0;
            }
        } else { // invalid
            Log.w(TAG, "raw string invalid when parsing from saved module data");
            gamesPlayed = 0;
            stars = 0;
        }
    }


    public PlayGamesModuleScore() {
        gamesPlayed = 0;
        stars = 0;
    }

    public void addAndUpdateLocalScore(PlayerScore playerScore) {
        gamesPlayed += playerScore.getGamesGained();
        stars += playerScore.getStarsGained();
        playerScore.updateLocalStats(stars, gamesPlayed);
    }

    public void loadIntoScore(PlayerScore playerScore) {
        playerScore.updateLocalStats(stars, gamesPlayed);
    }

}
