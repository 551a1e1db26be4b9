/*
 * Achievement rules for the music variant: both checks return empty arrays, so no achievement is
 * unlocked or incremented whatever the game result or stored score.
 */
package com.pelralin.quiz.music;

import android.util.Log;

import com.pelralin.quiz.database.entities.PlayerScore;
import com.pelralin.quiz.game.AchievementCheckerBase;
import com.pelralin.quiz.game.GameResult;
import com.pelralin.quiz.game.IncrementBox;

public class AchievementChecker extends AchievementCheckerBase {

    private static final String TAG = AchievementChecker.class.getSimpleName();

    @Override
    public int[] getUnlockedAchievements(GameResult gameResult, PlayerScore playerScore) {
        // A debug log line is the only effect of this check.
        Log.d(TAG, "Checking MUSIC achievements");
        return new int[0];
    }

    @Override
    public IncrementBox[] getIncrementedAchievements(GameResult gameResult, PlayerScore playerScore) {
        return new IncrementBox[0];
    }
}
