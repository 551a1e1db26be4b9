/*
 * Drives the account screen, which HomeActivity shows at drawer position 3, and checks its stars,
 * local stars and crowns against the saved-game snapshots held in Games.Snapshots.saved. Tests
 * seed or read those snapshots by resource name, open the screen with openAccount, then poll
 * shown() with waitFor until the asynchronous load or save lands. Sign-out and sign-in go through
 * the screen's buttons. With an unsaved score, sign-out first saves both snapshots and keeps the
 * connection until that save ends or fails. The last test saves a game, deletes the local score
 * row and checks that the progress comes back from the snapshots.
 */
package com.pelralin.quiz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.games.Games;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.pelralin.quiz.database.SQLiteHelper;
import com.pelralin.quiz.database.entities.PlayerScore;
import com.pelralin.quiz.game.GameResult;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * Job 7, the account screen (drawer position 3), and job 8, the progress kept in two snapshots.
 */
public class AccountTest extends AppTest {

    /**
     * Kept so a test can run the activity through pause, stop and destroy; openAccount sets it and
     * must run first.
     */
    private ActivityController<HomeActivity> controller;
    private HomeActivity home;

    private void openAccount() {
        controller = Robolectric.buildActivity(HomeActivity.class).setup();
        home = controller.get();
        ((ListView) home.findViewById(R.id.list_drawer)).performItemClick(null, 3, 0);
        // Runs the drawer click's switch to the account screen on the main thread before any view
        // is read.
        idle();
    }

    private String text(int id) {
        return ((TextView) home.findViewById(id)).getText().toString();
    }

    /** Stars, local stars and crowns as the account screen shows them. */
    private String shown() {
        // Joined with slashes, so the global snapshot "3;120;70;..." and the music snapshot "2;80"
        // from the first test show as "120/80/70".
        return text(R.id.text_total_stars) + "/" + text(R.id.text_total_stars_local) + "/"
                + text(R.id.text_total_crowns);
    }

    private static String saved(int name) {
        // Snapshots are keyed by the resource string's value; with nothing saved under that key
        // this returns null, otherwise the bytes as text.
        byte[] bytes = Games.Snapshots.saved.get(RuntimeEnvironment.getApplication().getString(name));
        return bytes == null ? null : new String(bytes);
    }

    @Test
    public void accountShowsThePlayerAndSignsOutAndIn() {
        Games.Snapshots.saved.put("music_progress", "2;80".getBytes());
        Games.Snapshots.saved.put("global_progress", "3;120;70;4;5;6".getBytes());
        openAccount();
        String name = home.apiClient.playerName;
        // The player's name and progress arrive asynchronously after sign-in, so the test polls
        // until both are on screen.
        waitFor("the player", () -> text(R.id.text_user_name).equals(name)
                && shown().equals("120/80/70"));
        assertTrue(home.findViewById(R.id.layout_logged_in).isShown());
        assertNotNull(((BitmapDrawable) ((ImageView) home.findViewById(R.id.image_user_icon))
                .getDrawable()).getBitmap());

        home.findViewById(R.id.button_logout).performClick();
        assertTrue(home.findViewById(R.id.layout_logged_out).isShown());
        assertFalse(home.findViewById(R.id.layout_logged_in).isShown());
        assertFalse(home.isConnected());
        // Signing out clears the shown progress to zeros at once.
        assertEquals("0/0/0", shown());

        home.findViewById(R.id.button_login).performClick();
        // Signing in again loads the same progress back from the snapshots.
        waitFor("the player again", () -> text(R.id.text_user_name).equals(name)
                && shown().equals("120/80/70"));
        assertTrue(home.findViewById(R.id.layout_logged_in).isShown());

        // Closing the screen ends its connection.
        controller.pause().stop().destroy();
        assertFalse(home.isConnected());
    }

    @Test
    public void logoutWithUnsavedProgressSavesItFirst() {
        openAccount();
        // A fresh database shows no stars and 50 crowns; waiting for this makes sure the first
        // load is done before the score changes.
        waitFor("the first load", () -> shown().equals("0/0/50"));
        // A finished game of 150 stars and 3 crowns, not yet saved.
        home.getHelper().getUpdatedScore(new GameResult(10, 10, 100, 20, 30, 40, false, null));

        home.findViewById(R.id.button_logout).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // With unsaved progress, sign-out shows a progress dialog and switches to the signed-out
        // layout at once, but stays connected until the save ends.
        assertTrue(dialog instanceof ProgressDialog && dialog.isShowing());
        assertTrue(home.findViewById(R.id.layout_logged_out).isShown());
        assertTrue(home.isConnected());

        waitFor("the save", () -> !dialog.isShowing());
        // Both snapshots get the 150 stars, and the crowns go from 50 to 53 in the global one.
        assertEquals("1;150", saved(R.string.save_game_name));
        assertEquals("1;150;53;5;5;5", saved(R.string.save_game_global_name));
        assertFalse(home.isConnected());
        // Only after the save does the sign-out finish: zeros on screen and a reset local score.
        assertEquals("0/0/0", shown());
        assertEquals(0, home.getHelper().getScore().getStars());
    }

    @Test
    public void logoutWaitsWhileTheSaveFails() {
        openAccount();
        waitFor("the first load", () -> shown().equals("0/0/50"));
        home.getHelper().getUpdatedScore(new GameResult(10, 10, 100, 20, 30, 40, false, null));
        // Marking the global snapshot unreadable makes the save fail.
        Games.Snapshots.unreadable.add(home.getString(R.string.save_game_global_name));

        home.findViewById(R.id.button_logout).performClick();
        KvizApplication app = (KvizApplication) home.getApplication();
        // This failure shows no dialog to watch, so the application's saving flag tells when the
        // attempt is over.
        waitFor("the save", () -> !app.isSaving());
        // A failed save keeps the player signed in and the 150 stars unsaved, so no progress is
        // thrown away.
        assertTrue(home.isConnected());
        assertEquals(150, home.getHelper().getScore().getStars());
        assertFalse(home.getHelper().getScore().isSaved());
    }

    @Test
    public void finishedGameIsSavedToBothSnapshotsAndLoadedBack() {
        // The same helper the activity will use, since the helper is kept for the whole process
        // until AppTest releases it.
        SQLiteHelper helper = OpenHelperManager.getHelper(RuntimeEnvironment.getApplication(),
                SQLiteHelper.class);
        // A finished game recorded before any activity exists; HomeActivity's setup then saves it.
        helper.getUpdatedScore(new GameResult(10, 8, 80, 10, 20, 50, false, null));
        Robolectric.buildActivity(HomeActivity.class).setup();
        waitFor("the save", () -> helper.getScore().isSaved());
        // 110 stars go to the music snapshot, and 52 crowns to the global one.
        assertEquals("1;110", saved(R.string.save_game_name));
        assertEquals("1;110;52;5;5;5", saved(R.string.save_game_global_name));

        // A new start on a fresh database shows the saved progress on the account screen.
        RuntimeExceptionDao<PlayerScore, Integer> scores =
                helper.getRuntimeExceptionDao(PlayerScore.class);
        // Deleting the score row with id 1 leaves the database as if freshly installed, so the
        // next load must come from the snapshots.
        scores.deleteById(1);
        // The drawer-position extra opens the account screen straight away.
        home = Robolectric.buildActivity(HomeActivity.class,
                new Intent().putExtra("com.pelralin.quiz.ExtraDrawerPosition", 3)).setup().get();
        waitFor("the load", () -> shown().equals("110/110/52"));
        PlayerScore score = helper.getScore();
        // Loading also restores the games count and power-ups and marks the score as saved.
        assertEquals(1, score.getGames());
        assertEquals(5, score.getPowerupFifty());
        assertTrue(score.isSaved());
    }
}
