/*
 * Contract for deriving, from a finished game and the player's score, which achievements to unlock
 * and which to advance by steps.
 */
package com.pelralin.quiz.game;

import com.pelralin.quiz.database.entities.PlayerScore;

public abstract class AchievementCheckerBase {

    public abstract int[] getUnlockedAchievements(GameResult gameResult, PlayerScore playerScore);

    public abstract IncrementBox[] getIncrementedAchievements(GameResult gameResult, PlayerScore playerScore);

}
