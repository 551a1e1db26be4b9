/*
 * Holds one player's multiplayer outcome: the other players' ids and scores in parallel arrays,
 * and how many of them this player outscored. It is built from raw scores or read from a Bundle,
 * saved back with write, patched per participant, and turned into ParticipantResult rows by id.
 */
package com.pelralin.quiz.multiplayer;

import android.os.Bundle;

import com.google.android.gms.games.multiplayer.Participant;

import java.util.Arrays;

public class MultiplayerResult {

    String OTHER_SCORES = "com.pelralin.quiz.multiplayer.OtherPlayerScores";
    String OTHER_IDS = "com.pelralin.quiz.multiplayer.OtherPlayerIDs";
    String PLAYERS_BEATEN = "com.pelralin.quiz.multiplayer.PlayersBeaten";
    int playersBeaten;
    int[] otherPlayersScores;
    String[] otherPlayerIDs;

    /**
     * Reads the three keys that write stores; missing keys leave the arrays null and playersBeaten
     * at zero.
     */
    public MultiplayerResult(Bundle source) {
        otherPlayersScores = source.getIntArray(OTHER_SCORES);
        otherPlayerIDs = source.getStringArray(OTHER_IDS);
        playersBeaten = source.getInt(PLAYERS_BEATEN);
    }

    public MultiplayerResult(int[] otherPlayersScores, String[] otherPlayerIDs, int totalPoints) {
        this.otherPlayersScores = otherPlayersScores.clone();
        // Counting uses the sorted copy only, and ties do not count as beaten. Example: scores
        // {30, 10, 20} with totalPoints 20 beat only 10, so playersBeaten is 1 and the bonus is 5.
        Arrays.sort(this.otherPlayersScores);
        playersBeaten = 0;
        for (int score : this.otherPlayersScores) {
            if (totalPoints > score) {
                playersBeaten++;
            }
        }
        // The field then refers to the caller's own array in its original order, which keeps index
        // i aligned with otherPlayerIDs[i].
        this.otherPlayersScores = otherPlayersScores;
        this.otherPlayerIDs = otherPlayerIDs;
    }

    public void write(Bundle destination) {
        destination.putIntArray(OTHER_SCORES, otherPlayersScores);
        destination.putStringArray(OTHER_IDS, otherPlayerIDs);
        destination.putInt(PLAYERS_BEATEN, playersBeaten);
    }

    public int getMultiplayerBonus() {
        return playersBeaten * 5;
    }

    /**
     * Overwrites the score for every matching id but leaves playersBeaten as first counted.
     */
    public void updateParticipantResult(String participantId, int participantPoints) {
        for (int i = 0; i < otherPlayerIDs.length; i++) {
            if (otherPlayerIDs[i].equals(participantId)) {
                otherPlayersScores[i] = participantPoints;
            }
        }
    }

    /**
     * Returns null when the participant's id is not among the stored ids.
     */
    public ParticipantResult getParticipantResult(Participant participant) {
        for (int i = 0; i < otherPlayerIDs.length; i++) {
            if (otherPlayerIDs[i].equals(participant.getParticipantId())) {
                return new ParticipantResult(participant.getDisplayName(), otherPlayersScores[i]);
            }
        }
        return null;
    }
}
