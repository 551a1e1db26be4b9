/*
 * Saves a finished game's score to Google Play Games on a background thread. It opens two
 * saved-game snapshots, one named by save_game_name and one by save_game_global_name, and waits
 * for each with await(). Their text is parsed into PlayGamesModuleScore and PlayGamesScore, and
 * the given PlayerScore is added to both. The task then sends achievement and leaderboard updates
 * and writes and commits both snapshots. The Boolean result goes to the activity on the main
 * thread, and to the optional callback as well.
 */
package com.pelralin.quiz.async;

import android.os.AsyncTask;
import android.util.Log;

import com.pelralin.quiz.BaseToolbarActivity;
import com.pelralin.quiz.R;
import com.pelralin.quiz.database.entities.PlayerScore;
import com.pelralin.quiz.fragments.OnConnectedCallback;
import com.pelralin.quiz.game.PlayGamesModuleScore;
import com.pelralin.quiz.game.PlayGamesScore;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;
import com.google.android.gms.games.snapshot.Snapshots;

import java.io.IOException;

/**
 * Asynchronous task that will do all the "associated load" when saving the score into play Games
 */
public class ScoreSaveTask extends AsyncTask<Void, Void, Boolean> {
    private static final String TAG = ScoreSaveTask.class.getSimpleName();
    BaseToolbarActivity activity;
    PlayerScore score;
    GoogleApiClient apiClient;
    /**
     * Optional listener, read only in onPostExecute, so it has to be set before the task finishes;
     * when it is null only the activity is told.
     */
    OnConnectedCallback callback;

    /**
     * Creates a task with the necessary member variables
     *
     * @param activity  activity validating and displaying the progress
     * @param score     score being saved
     * @param apiClient active connection client of Google Play
     */
    public ScoreSaveTask(final BaseToolbarActivity activity, final PlayerScore score, final GoogleApiClient apiClient) {
        this.activity = activity;
        this.score = score;
        this.apiClient = apiClient;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        Log.d(TAG, "Saving score into Google Play Games");
        // The true argument lets Games.Snapshots.open create the snapshot if it does not exist
        // yet; await() blocks, which is why this runs in doInBackground and never on the main
        // thread.
        Snapshots.OpenSnapshotResult openSnapshotResult =
                Games.Snapshots.open(apiClient, activity.getResources().getString(R.string.save_game_name), true).await();

        Snapshots.OpenSnapshotResult openGlobalSnapshotResult =
                Games.Snapshots.open(apiClient, activity.getResources().getString(R.string.save_game_global_name), true).await();

        Boolean result;
        // Both snapshots must open, since the module and global data are always updated together.
        if (openSnapshotResult.getStatus().isSuccess() &&
                openGlobalSnapshotResult.getStatus().isSuccess()) {
            Snapshot snapshot = openSnapshotResult.getSnapshot();
            Snapshot globalSnapshot = openGlobalSnapshotResult.getSnapshot();
            byte[] data = null;
            try {
                data = snapshot.getSnapshotContents().readFully();
                // Bytes become text with the platform default charset.
                String dataString = new String(data);

                // Read global scores
                data = globalSnapshot.getSnapshotContents().readFully();
                String globalDataString = new String(data);

                // Update game data
                PlayGamesModuleScore moduleScore;
                PlayGamesScore globalScore;
                // An empty snapshot, such as one just created by open, starts from a fresh score
                // object instead of being parsed.
                if (!dataString.equals("")) {
                    moduleScore = new PlayGamesModuleScore(dataString);
                } else {
                    moduleScore = new PlayGamesModuleScore();
                }
                if (!globalDataString.equals("")) {
                    globalScore = new PlayGamesScore(globalDataString);
                } else {
                    globalScore = new PlayGamesScore();
                }

                // Update achievements
                if (score.getGamesGained() > 0) {
                    Games.Achievements.increment(apiClient,
                            activity.getResources().getString(R.string.achievement_beginner_id),
                            score.getGamesGained());

                    Games.Achievements.increment(apiClient,
                            activity.getResources().getString(R.string.achievement_frequent_quizzer_id),
                            score.getGamesGained());

                    Games.Achievements.increment(apiClient,
                            activity.getResources().getString(R.string.achievement_no_life_id),
                            score.getGamesGained());
                }

                // Only a positive star gain counts as an improvement, and this flag alone decides
                // whether the two total leaderboards get a submission.
                boolean scoreImproved = false;
                if (score.getStarsGained() > 0) {
                    scoreImproved = true;
                }

                // Both score objects hold the merged data in memory until getData() is written
                // into the snapshots below.
                moduleScore.addAndUpdateLocalScore(score);
                globalScore.addAndUpdateLocalScore(score);

                if (score.getStars() >= 1000) {
                    Games.Achievements.unlock(apiClient,
                            activity.getResources().getString(R.string.achievement_the_star_id));
                }

                Log.d(TAG, "Star achievements");
                // setSteps sets an absolute step count, one step per ten stars with integer
                // division; for example, 1234 stars gives 123 steps, and fewer than 10 stars gives
                // 0, so the calls are skipped.
                if (score.getStars() / 10 > 0) {
                    Games.Achievements.setSteps(apiClient,
                            activity.getResources().getString(R.string.achievement_big_star),
                            score.getStars() / 10);

                    Games.Achievements.setSteps(apiClient,
                            activity.getResources().getString(R.string.achievement_superstar),
                            score.getStars() / 10);
                    Games.Achievements.setSteps(apiClient,
                            activity.getResources().getString(R.string.achievement_supernova),
                            score.getStars() / 10);

                }

                // Save Leaderboard entries
                if (scoreImproved) {
                    Games.Leaderboards.submitScore(apiClient,
                            activity.getResources().getString(R.string.leaderboard_total_scores_id),
                            score.getStars());

                    // The module leaderboard gets the local star count and the total leaderboard
                    // gets the overall count.
                    Games.Leaderboards.submitScore(apiClient,
                            activity.getResources().getString(R.string.leaderboard_total_scores_module_id),
                            score.getStarsLocal());
                }

                // Best-game leaderboards are updated only when a positive best score exists, and
                // the same value goes to both.
                if (score.getBestScore() > 0) {
                    Games.Leaderboards.submitScore(apiClient,
                            activity.getResources().getString(R.string.leaderboard_best_games_id),
                            score.getBestScore());
                    Games.Leaderboards.submitScore(apiClient,
                            activity.getResources().getString(R.string.leaderboard_best_games_module_id),
                            score.getBestScore());
                }

                // The snapshot contents only change here, after every achievement and leaderboard
                // call has been made.
                snapshot.getSnapshotContents().writeBytes(moduleScore.getData());
                globalSnapshot.getSnapshotContents().writeBytes(globalScore.getData());

// Save the snapshot.
                Snapshots.CommitSnapshotResult commitSnapshotResult =
                        Games.Snapshots.commitAndClose(apiClient, snapshot,
                                SnapshotMetadataChange.EMPTY_CHANGE).await();

                // The global snapshot is committed even if the first commit failed; both results
                // are checked together afterwards.
                Snapshots.CommitSnapshotResult commitGlobalSnapshotResult =
                        Games.Snapshots.commitAndClose(apiClient, globalSnapshot,
                                SnapshotMetadataChange.EMPTY_CHANGE).await();

                // A failed commit returns false, but the achievement and leaderboard calls already
                // made stay in place.
                if (!commitSnapshotResult.getStatus().isSuccess() ||
                        !commitGlobalSnapshotResult.getStatus().isSuccess()) {
                    Log.w(TAG, "Failed to commit Snapshot.");
                    return false;
                }
            } catch (IOException e) {
                e.printStackTrace();
                // Nothing was committed: both snapshots are closed unchanged, and the save failed.
                Games.Snapshots.discardAndClose(apiClient, snapshot);
                Games.Snapshots.discardAndClose(apiClient, globalSnapshot);
                return false;
            }

            // Only reached when both reads and both commits succeed.
            result = true;
        } else {
            Log.w(TAG, "Could not open Snapshot for update.");
            // The one that did open is closed unchanged.
            if (openSnapshotResult.getStatus().isSuccess()) {
                Games.Snapshots.discardAndClose(apiClient, openSnapshotResult.getSnapshot());
            }
            if (openGlobalSnapshotResult.getStatus().isSuccess()) {
                Games.Snapshots.discardAndClose(apiClient, openGlobalSnapshotResult.getSnapshot());
            }
            result = false;
        }
        return result;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        // Runs on the main thread, so the activity can update its views directly.
        super.onPostExecute(result);
        Log.d(TAG, "Score saved with result " + result);
        // The activity is always told the result; the callback gets only the score, not whether
        // the save worked.
        activity.scoreSaved(result, score);
        if (callback != null) {
            callback.scoreSaved(score);
        }
    }

    public void setCallback(OnConnectedCallback callback) {
        this.callback = callback;
    }
}
