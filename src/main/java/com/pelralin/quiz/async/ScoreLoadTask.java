/*
 * Loads the player's saved scores from two Google Play Games snapshots in the background and
 * merges them into the given PlayerScore. The snapshots are named by save_game_name and
 * save_game_global_name. Both are opened with blocking await calls, so this must run off the main
 * thread. Their contents are parsed and applied with loadIntoScore, and both snapshots are then
 * discarded without writing. The outcome goes to activity.scoreLoaded and, if one is set, to the
 * OnConnectedCallback.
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
import com.google.android.gms.games.snapshot.Snapshots;

import java.io.IOException;

public class ScoreLoadTask extends AsyncTask<Void, Void, Boolean> {
    private static final String TAG = ScoreLoadTask.class.getSimpleName();

    BaseToolbarActivity activity;
    PlayerScore score;
    GoogleApiClient apiClient;
    OnConnectedCallback callback;

    public ScoreLoadTask(BaseToolbarActivity activity, PlayerScore score, GoogleApiClient apiClient) {
        this.activity = activity;
        this.score = score;
        this.apiClient = apiClient;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        Log.d(TAG, "Loading score from Google Play Games");

        // Passing true lets Play Games create the snapshot if it is missing. A new snapshot has
        // empty contents, which is the empty-string case handled below.
        Snapshots.OpenSnapshotResult openLocalResult = Games.Snapshots.open(apiClient,
                activity.getResources().getString(R.string.save_game_name), true).await();

        Snapshots.OpenSnapshotResult openGlobalResult = Games.Snapshots.open(apiClient,
                activity.getResources().getString(R.string.save_game_global_name), true).await();

        Boolean result;
        if (openLocalResult.getStatus().isSuccess() && openGlobalResult.getStatus().isSuccess()) {
            Snapshot snapshotLocal = openLocalResult.getSnapshot();
            Snapshot snapshotGlobal = openGlobalResult.getSnapshot();
            try {
                byte[] dataLocal = snapshotLocal.getSnapshotContents().readFully();
                // new String decodes the bytes with the platform default charset.
                String dataStringLocal = new String(dataLocal);

                byte[] dataGlobal = snapshotGlobal.getSnapshotContents().readFully();
                String dataStringGlobal = new String(dataGlobal);

                PlayGamesModuleScore playGamesModuleScore = null;
                // An empty local snapshot contributes nothing, but an empty global one still
                // applies a default PlayGamesScore. The local data is applied before the global
                // data.
                if (!dataStringLocal.equals("")) {
                    playGamesModuleScore = new PlayGamesModuleScore(dataStringLocal);
                }
                PlayGamesScore playGamesScore;
                if (!dataStringGlobal.equals("")) {
                    playGamesScore = new PlayGamesScore(dataStringGlobal);
                } else {
                    playGamesScore = new PlayGamesScore();
                }
                if (playGamesModuleScore != null) {
                    playGamesModuleScore.loadIntoScore(score);
                }
                playGamesScore.loadIntoScore(score);
            } catch (IOException e) {
                e.printStackTrace();
                // Nothing was applied, so the load failed.
                return false;
            } finally {
                // Both were only read: they are closed unchanged.
                Games.Snapshots.discardAndClose(apiClient, snapshotLocal);
                Games.Snapshots.discardAndClose(apiClient, snapshotGlobal);
            }

            // This is reached only after both snapshots were read and applied without an
            // IOException.
            result = true;
        } else {
            // Either snapshot can fail alone. The score is left unchanged and the result is false.
            Log.w(TAG, "Could not open Snapshot for update.");
            // The one that did open is closed unchanged.
            if (openLocalResult.getStatus().isSuccess()) {
                Games.Snapshots.discardAndClose(apiClient, openLocalResult.getSnapshot());
            }
            if (openGlobalResult.getStatus().isSuccess()) {
                Games.Snapshots.discardAndClose(apiClient, openGlobalResult.getSnapshot());
            }

            result = false;
        }

        return result;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        Log.d(TAG, "Score loaded with result " + result);
        activity.scoreLoaded(result, score);

        // The callback is optional and is read only here, so setCallback can be called any time
        // before the task finishes.
        if (callback != null) {
            callback.scoreLoaded(score);
        }
    }

    public void setCallback(OnConnectedCallback callback) {
        this.callback = callback;
    }
}
