/*
 * Holds the totals of a finished game and derives stars and crowns from them. Stars are the answer
 * points plus the time and success bonuses, plus the multiplayer bonus for a multiplayer game;
 * crowns are stars divided by 50. write stores only the inputs in a Bundle, and the Bundle
 * constructor reads them back and computes stars and crowns again. Both therefore use the same
 * keys, and the multiplayer flag decides whether a MultiplayerResult is also written and read.
 */
package com.pelralin.quiz.game;

import android.os.Bundle;

import com.pelralin.quiz.multiplayer.MultiplayerResult;

public class GameResult {

    /**
     * These Bundle keys are shared by write and the Bundle constructor, so changing one breaks
     * reading results that were already saved.
     */
    private final String ANSWERS = "com.pelralin.quiz.game.Answers";

    private final String CORRECT_ANSWERS = "com.pelralin.quiz.game.CorrectAnswers";

    private final String ANSWER_POINTS = "com.pelralin.quiz.game.AnswerPoints";

    private final String TIME_BONUS = "com.pelralin.quiz.game.TimeBonus";

    private final String SUCCESS_BONUS = "com.pelralin.quiz.game.SuccessBonus";

    private final String TOTAL_TIME = "com.pelralin.quiz.game.TotalTime";

    private final String KEY_MULTIPLAYER = "com.pelralin.quiz.game.Multiplayer";

    int totalAnswers;

    int correctAnswers;

    int answerPoints;

    int timeBonus;

    int successBonus;

    int totalTime;

    boolean multiplayer;

    MultiplayerResult multiplayerResult;

    int stars;

    int crowns;

    /**
     * When multiplayer is true, multiplayerResult must be non-null, since its bonus is added to
     * stars.
     */
    public GameResult(int answers, int correctAnswers, int pointsFromAnswers, int timeBonus,
                      int successBonus, int totalTime, boolean multiplayer, MultiplayerResult multiplayerResult) {
        this.totalAnswers = answers;
        this.correctAnswers = correctAnswers;
        this.answerPoints = pointsFromAnswers;
        this.timeBonus = timeBonus;
        this.successBonus = successBonus;
        this.totalTime = totalTime;
        this.multiplayer = multiplayer;
        this.multiplayerResult = multiplayerResult;

        stars = answerPoints + this.timeBonus + this.successBonus;
        if (multiplayer) {
            stars += multiplayerResult.getMultiplayerBonus();
        }
        crowns = computeCrowns(stars);
    }

    public GameResult(Bundle bundle) {
        totalAnswers = bundle.getInt(ANSWERS);
        correctAnswers = bundle.getInt(CORRECT_ANSWERS);
        answerPoints = bundle.getInt(ANSWER_POINTS);
        timeBonus = bundle.getInt(TIME_BONUS);
        successBonus = bundle.getInt(SUCCESS_BONUS);
        totalTime = bundle.getInt(TOTAL_TIME);
        stars = answerPoints + timeBonus + successBonus;
        multiplayer = bundle.getBoolean(KEY_MULTIPLAYER);
        if (multiplayer) {
            // The multiplayer part is read from the same Bundle that write handed to
            // MultiplayerResult.write.
            multiplayerResult = new MultiplayerResult(bundle);
            stars += multiplayerResult.getMultiplayerBonus();
        } else {
            multiplayerResult = null;
        }

        crowns = computeCrowns(stars);
    }

    /**
     * Integer division drops the remainder: 137 stars give 2 crowns, and 49 give none.
     */
    private int computeCrowns(int stars) {
        // TODO get magic number out
        return stars / 50;
    }

    public int getStars() {
        return stars;
    }

    public int getCrowns() {
        return crowns;
    }

    public int getTotalAnswers() {
        return totalAnswers;
    }

    public int getCorrectAnswers() {
        return correctAnswers;
    }

    public int getAnswerPoints() {
        return answerPoints;
    }

    public int getTimeBonus() {
        return timeBonus;
    }

    public int getSuccessBonus() {
        return successBonus;
    }

    public int getTotalTime() {
        return totalTime;
    }

    /**
     * Stars and crowns are not stored; the reading constructor derives them again from these
     * values.
     */
    public void write(Bundle bundle) {
        bundle.putInt(ANSWERS, totalAnswers);
        bundle.putInt(CORRECT_ANSWERS, correctAnswers);
        bundle.putInt(ANSWER_POINTS, answerPoints);
        bundle.putInt(TIME_BONUS, timeBonus);
        bundle.putInt(SUCCESS_BONUS, successBonus);
        bundle.putInt(TOTAL_TIME, totalTime);
        bundle.putBoolean(KEY_MULTIPLAYER, multiplayer);
        if (multiplayer) {
            multiplayerResult.write(bundle);
        }
    }

    public boolean isMultiplayer() {
        return multiplayer;
    }

    public MultiplayerResult getMultiplayerResult() {
        return multiplayerResult;
    }
}
