/*
 * Reports achievements to Google Play Games in the background after a game. When the client is
 * connected, it loads a class named after the app package plus ".AchievementChecker" by
 * reflection. That checker says which achievements to unlock and which to increment, by how many
 * steps, for the GameResult and PlayerScore. Each one is sent through Games.Achievements. The
 * Boolean result is true only when all of this ran without an exception.
 */
package com.pelralin.quiz.async;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.pelralin.quiz.database.entities.PlayerScore;
import com.pelralin.quiz.game.AchievementCheckerBase;
import com.pelralin.quiz.game.GameResult;
import com.pelralin.quiz.game.IncrementBox;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;

public class CheckAchievementsTask extends AsyncTask<Void, Void, Boolean> {
    private static final String TAG = CheckAchievementsTask.class.getSimpleName();

    Context context;
    GoogleApiClient apiClient;
    GameResult gameResult;
    PlayerScore playerScore;

    public CheckAchievementsTask(Context context, GoogleApiClient apiClient,
                                 GameResult gameResult, PlayerScore playerScore) {
        this.context = context;
        this.apiClient = apiClient;
        this.gameResult = gameResult;
        this.playerScore = playerScore;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        boolean result;

        if (apiClient.isConnected()) {
            try {
                // The class name comes from the running package, so the checker found depends on
                // the app. It must extend AchievementCheckerBase and have an accessible
                // no-argument constructor for newInstance to succeed.
                Class achievementCheckerClass = Class.forName(context.getPackageName() + ".AchievementChecker");
                AchievementCheckerBase achievementChecker = (AchievementCheckerBase) achievementCheckerClass.newInstance();

                int[] unlockedAchievements = achievementChecker.getUnlockedAchievements(gameResult, playerScore);
                // The checker returns string resource ids, and the string each id resolves to is
                // the achievement id sent to Play Games.
                for (int achievementId : unlockedAchievements) {
                    Games.Achievements.unlock(apiClient, context.getResources().getString(achievementId));
                }

                IncrementBox[] incrementedAchievements = achievementChecker.getIncrementedAchievements(gameResult, playerScore);
                for (IncrementBox incrementBox : incrementedAchievements) {
                    Games.Achievements.increment(apiClient, context.getResources().getString(incrementBox.achievementId), incrementBox.stepsToIncrease);
                }

                result = true;
            } catch (Exception e) {
                Log.e(TAG, "Cannot find valid \"AchievementChecker\" class: " + e.getMessage() + ". Not checking achievements");
                result = false;
            }
        } else {
            result = false;
        }

        return result;
    }
}
