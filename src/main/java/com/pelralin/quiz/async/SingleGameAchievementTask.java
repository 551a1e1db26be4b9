package com.pelralin.quiz.async;

import android.os.AsyncTask;
import android.util.Log;

import com.pelralin.quiz.BaseToolbarActivity;
import com.pelralin.quiz.R;
import com.pelralin.quiz.game.GameResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;

/**
 * Async task to check and update achievements related to a single game result
 */
public class SingleGameAchievementTask extends AsyncTask<Void, Void, Void> {
    private static final String TAG = SingleGameAchievementTask.class.getSimpleName();
    GoogleApiClient apiClient;
    BaseToolbarActivity activity;
    GameResult result;

    /**
     * Creates the task with the necessary member variables
     *
     * @param apiClient active connection client of Google Play
     * @param activity  activity
     * @param result    game result to use for calculating achievements
     */
    public SingleGameAchievementTask(GoogleApiClient apiClient, BaseToolbarActivity activity, GameResult result) {
        this.apiClient = apiClient;
        this.activity = activity;
        this.result = result;
    }

    @Override
    protected Void doInBackground(Void... params) {
        Log.d(TAG, "Checking achievements for a game result");
        // A perfect game means every answer is correct. A result with zero answers also matches,
        // since 0 equals 0.
        if (result.getCorrectAnswers() == result.getTotalAnswers()) {
            Games.Achievements.unlock(apiClient,
                    activity.getResources().getString(R.string.achievement_perfect_score_id));

            // Nested, so the quick achievement can only unlock on a perfect game. The limit of 60
            // is inclusive.
            if (result.getTotalTime() <= 60) {
                Games.Achievements.unlock(apiClient,
                        activity.getResources().getString(R.string.achievement_quickster));
            }
        }
        return null;
    }
}
