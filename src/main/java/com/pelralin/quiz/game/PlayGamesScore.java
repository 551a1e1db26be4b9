/*
 * Holds a player's saved totals, which are games, stars, crowns and three powerup counts, and
 * converts them to and from a semicolon-separated text record. The String constructor reads that
 * record and getData writes it. The add and load methods merge a PlayerScore's gains into the
 * totals and pass the totals on to the PlayerScore.
 */
package com.pelralin.quiz.game;

import android.util.Log;

import com.pelralin.quiz.database.entities.PlayerScore;

public class PlayGamesScore {

    private static final String TAG = PlayGamesScore.class.getSimpleName();

    int gamesPlayed;

    int stars;

    int crowns;

    int fiftyPowerups;

    int doubleTimePowerups;

    int doubleAnswerPowerups;

    /**
     * The field order is games, stars, crowns, fifty, double-answer, double-time. The six-field
     * parser reads indexes 4 and 5 in the same order, so the two must change together.
     */
    public byte[] getData() {
        String dataString = String.format("%d;%d;%d;%d;%d;%d",
                gamesPlayed, stars, crowns, fiftyPowerups, doubleAnswerPowerups, doubleTimePowerups);
        return dataString.getBytes();
    }

    /**
     * A fresh profile starts with 50 crowns and 5 of each powerup, while an unreadable record
     * falls back to all zeros.
     */
    public PlayGamesScore() {
        gamesPlayed = 0;
        stars = 0;
        crowns = 50;
        fiftyPowerups = 5;
        doubleTimePowerups = 5;
        doubleAnswerPowerups = 5;
    }

    public PlayGamesScore(String rawString) {
        if (rawString != null && !rawString.equals("")) {
            String[] rawStats = rawString.split(";");
            if (rawStats.length == 6) {
                // this is the current format
                try {
                    gamesPlayed = Integer.parseInt(rawStats[0]);
                    stars = Integer.parseInt(rawStats[1]);
                    crowns = Integer.parseInt(rawStats[2]);
                    fiftyPowerups = Integer.parseInt(rawStats[3]);
                    doubleAnswerPowerups = Integer.parseInt(rawStats[4]);
                    doubleTimePowerups = Integer.parseInt(rawStats[5]);
                } catch (NumberFormatException e) {
                    // If any field is not a number, every total is reset to zero, including fields
                    // that were already parsed.
                    Log.w(TAG, "wrong format when parsing from saved data");
                    gamesPlayed = 0;
                    stars = 0;
                    crowns = 0;
                    fiftyPowerups = 0;
                    doubleTimePowerups = 0;
                    doubleAnswerPowerups = 0;
                }
            } else if (rawStats.length == 3) {
                // older format without powerups
                Log.d(TAG, "loaded old version of saved file, setting profile powerups to zero");
                try {
                    gamesPlayed = Integer.parseInt(rawStats[0]);
                    stars = Integer.parseInt(rawStats[1]);
                    crowns = Integer.parseInt(rawStats[2]);
                    fiftyPowerups = 0;
                    doubleTimePowerups = 0;
                    doubleAnswerPowerups = 0;
                } catch (NumberFormatException e) {
                    Log.w(TAG, "wrong format when parsing from saved data");
                    gamesPlayed = 0;
                    stars = 0;
                    crowns = 0;
                    fiftyPowerups = 0;
                    doubleTimePowerups = 0;
                    doubleAnswerPowerups = 0;
                }
            } else {
                // A record with any other field count, such as 5;100, is discarded and every total
                // is set to zero.
                Log.w(TAG, "wrong number of integers in raw string when parsing from saved data");
                gamesPlayed = 0;
                stars = 0;
                crowns = 0;
                fiftyPowerups = 0;
                doubleTimePowerups = 0;
                doubleAnswerPowerups = 0;
            }
        } else { // invalid
            Log.w(TAG, "raw string invalid when parsing from saved data");
            gamesPlayed = 0;
            stars = 0;
            crowns = 0;
            fiftyPowerups = 0;
            doubleTimePowerups = 0;
            doubleAnswerPowerups = 0;
        }
    }

    /**
     * Adds only the games, stars and crowns gains, ignoring powerup gains, and passes nothing back
     * to the PlayerScore.
     */
    public void addLocalScore(PlayerScore localScore) {
        gamesPlayed += localScore.getGamesGained();
        stars += localScore.getStarsGained();
        crowns += localScore.getCrownsGained();
    }

    /**
     * Adds all six gains, then passes the new totals to updateStats. For example, 10 stored stars
     * plus 5 gained passes 15.
     */
    public void addAndUpdateLocalScore(PlayerScore playerScore) {
        gamesPlayed += playerScore.getGamesGained();
        stars += playerScore.getStarsGained();
        crowns += playerScore.getCrownsGained();
        fiftyPowerups += playerScore.getPowerupFiftyGained();
        doubleTimePowerups += playerScore.getPowerupDoubleTimeGained();
        doubleAnswerPowerups += playerScore.getPowerupDoubleAnswersGained();
        playerScore.updateStats(stars, crowns, gamesPlayed, fiftyPowerups, doubleTimePowerups, doubleAnswerPowerups);
    }

    /**
     * Passes the stored totals to the PlayerScore without adding any gains.
     */
    public void loadIntoScore(PlayerScore playerScore) {
        playerScore.updateStats(stars, crowns, gamesPlayed, fiftyPowerups, doubleTimePowerups, doubleAnswerPowerups);
    }

    public int getStars() {
        return stars;
    }
}
