/*
 * Plays multiplayer games end to end between GameActivity instances that are started from home
 * screens in one process, using the rooms and invitations kept in Games.RealTimeMultiplayer and
 * Games.Invitations. Helpers build the screens (home, launchedWith, started, game), answer Play
 * Games' screens by request code (screen, invite, start), and play questions (answer, round, play)
 * before assertRecap checks the final ranking. An UpdateServer answers the version check, so most
 * tests call serve first, and the @After stops it and clears the proxy settings. The other tests
 * cover invitations from the banner, the inbox and the launch intent, invitations of another quiz
 * app, the error dialogs and the variant that carries a game's setup.
 */
package com.pelralin.quiz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.games.Games;
import com.google.android.gms.games.multiplayer.Invitation;
import com.google.android.gms.games.multiplayer.Participant;
import com.google.android.gms.games.multiplayer.realtime.Room;
import com.pelralin.quiz.database.entities.Question;
import com.pelralin.quiz.fragments.RecapFragment;
import com.pelralin.quiz.multiplayer.MessageType;
import com.pelralin.quiz.utils.MultiplayerUtils;

import example.updates.UpdateServer;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * Jobs 12-15: players, each a GameActivity started from a home screen, play each other; the
 * invitations' ways in; the multiplayer troubles.
 */
public class MultiplayerTest extends AppTest {
    /**
     * The four answer views of the game screen, in the order answer() tries them.
     */
    private static final int[] ANSWERS = {R.id.text_answer1, R.id.text_answer2, R.id.text_answer3,
            R.id.text_answer4};
    /**
     * Package of another quiz app; versions() lists it, and the invitation tests with variant 11
     * send the player to it.
     */
    private static final String MOVIES = "com.pelralin.quiz.movies";

    /**
     * Started by serve and stopped after each test, so no server outlives its test.
     */
    private UpdateServer server;

    @After
    public void stopUpdateServer() {
        if (server != null) {
            server.stop();
        }
        // Clearing the proxy properties once the server has stopped keeps later tests' HTTP
        // traffic away from it.
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    /** Serves the versions file, by default the stand-in's own. */
    private void serve(String versions) throws IOException {
        // A second serve call in the same test replaces the running server.
        if (server != null) {
            server.stop();
        }
        // A null argument serves the default versions file.
        server = UpdateServer.start(versions == null ? UpdateServer.defaultVersions() : versions);
        server.useAsProxy();
    }

    /** A versions file that lists another quiz app before this one. */
    private static String versions(int music) {
        // The argument is the music app's version: in playersLeftThenUpdateNeeded, 12 lets a quick
        // match start and 11 brings up the update request.
        return "<versions><version packageName=\"" + MOVIES + "\">9</version>"
                + "<version packageName=\"com.pelralin.quiz.music\">" + music + "</version></versions>";
    }

    /** A home screen whose player is signed in. */
    static HomeActivity home() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // The quick-match button is enabled after sign-in, so it is used as the signal that
        // sign-in is done.
        waitFor("sign-in", () -> home.findViewById(R.id.button_multiplayer_quick).isEnabled());
        return home;
    }

    /** The home screen that the launcher activity opens when started with the invitation. */
    static HomeActivity launchedWith(Invitation invitation) {
        InitActivity init = Robolectric.buildActivity(InitActivity.class,
                new Intent().putExtra("invitation", invitation)).setup().get();
        // Waits for InitActivity to finish before reading what it started.
        waitFor("home", init::isFinishing);
        // The home screen gets the very intent InitActivity started, so the invitation extra
        // reaches it.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class,
                shadowOf(init).getNextStartedActivity()).setup().get();
        idle();
        return home;
    }

    /** Builds the GameActivity that the activity started. */
    static ActivityController<GameActivity> started(Activity from) {
        // Takes the next started intent of the activity, so each call uses up one start.
        return Robolectric.buildActivity(GameActivity.class, shadowOf(from).getNextStartedActivity())
                .setup();
    }

    static GameActivity next(Activity from) {
        return started(from).get();
    }

    static GameActivity game(Activity from, int button) {
        from.findViewById(button).performClick();
        return next(from);
    }

    /**
     * Waits until Play Games' screen for the request code is opened; its intent. Robolectric keeps
     * one list, newest first, of what all activities started.
     */
    static Intent screen(Activity activity, int request) {
        // Entries with other request codes are dropped, so a screen opened earlier cannot satisfy
        // a later wait.
        waitFor("screen " + request, () -> {
            ShadowActivity.IntentForResult next;
            while ((next = shadowOf(activity).peekNextStartedActivityForResult()) != null
                    && next.requestCode != request) {
                shadowOf(activity).getNextStartedActivityForResult();
            }
            return next != null;
        });
        // Removes and returns the matching entry that the wait left at the front.
        return shadowOf(activity).getNextStartedActivityForResult().intent;
    }

    /** The inviter picks "Hard" and "Pop & rock" and invites the home screen's player. */
    static GameActivity invite(HomeActivity inviterHome, HomeActivity inviteeHome) {
        GameActivity inviter = game(inviterHome, R.id.button_multiplayer_invite);
        // The setup's play button exists only once the setup screen is shown.
        waitFor("game setup", () -> inviter.findViewById(R.id.button_play) != null);
        ((ListView) inviter.findViewById(R.id.list_difficulty)).performItemClick(null, 2, 0);
        ((ListView) inviter.findViewById(R.id.list_category)).performItemClick(null, 1, 0);
        // Play asks Play Games for players; the result below answers that request with the
        // invitee's id, as the player picker would.
        inviter.findViewById(R.id.button_play).performClick();
        Intent pick = screen(inviter, GameActivity.RC_SELECT_PLAYERS);
        shadowOf(inviter).receiveResult(pick, Activity.RESULT_OK, new Intent().putStringArrayListExtra(
                Games.EXTRA_PLAYER_IDS, new ArrayList<>(List.of(inviteeHome.apiClient.playerId))));
        // Lets the inviter's game create the room and send the invitation.
        idle();
        return inviter;
    }

    /** Lets the players through the waiting room to the first question. */
    static void start(GameActivity... players) {
        Intent room = null; // the waiting room answers with the room it was given
        for (GameActivity player : players) {
            // Every player has to reach the waiting room before any result comes back; room ends
            // up as the last player's intent.
            room = screen(player, GameActivity.RC_WAITING_ROOM);
        }
        idle();
        for (GameActivity player : players) {
            // Each player gets that same room intent back as an OK result, which starts the game.
            shadowOf(player).receiveResult(room, Activity.RESULT_OK, room);
        }
        for (GameActivity player : players) {
            // The progress view exists only once the question screen is shown, so it is checked
            // for null first.
            waitFor("first question", () -> player.findViewById(R.id.text_progress) != null
                    && "1/10".equals(text(player, R.id.text_progress)));
        }
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The message of the dialog on show, or null. */
    static String dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A dismissed dialog can still be the latest one, so isShowing decides whether a message
        // is returned.
        return dialog == null || !dialog.isShowing() ? null
                : ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    /** Presses OK on the dialog on show: the player's game closes, and no room holds the player. */
    static void ok(GameActivity player) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE)
                .performClick();
        // Runs the dismissal, which finishes the game and takes the player out of the room.
        idle();
        assertTrue(player.isFinishing());
        // Every room is checked: the player may still be listed, but never with joined status.
        for (Room room : Games.RealTimeMultiplayer.rooms.values()) {
            for (Participant p : room.getParticipants()) {
                assertFalse(p.getStatus() == Participant.STATUS_JOINED
                        && p.getPlayerId().equals(player.apiClient.playerId));
            }
        }
    }

    /** Clicks a right or a wrong answer of the question on show. */
    static void answer(GameActivity player, boolean right) throws Exception {
        String question = text(player, R.id.text_question);
        String correct = null;
        // Looks up the correct answer by the question's text; if several questions share that
        // text, the last match wins.
        for (Question q : player.getHelper().getDao(Question.class).queryForAll()) {
            if (q.getQuestion().equals(question)) {
                correct = q.getAnswerCorrect();
            }
        }
        for (int id : ANSWERS) {
            View view = player.findViewById(id);
            // Clicks the first visible answer whose match with the correct one agrees with right;
            // if none agrees, nothing is clicked.
            if (view.getVisibility() == View.VISIBLE && text(player, id).equals(correct) == right) {
                view.performClick();
                return;
            }
        }
    }

    /**
     * One question: the winner answers right, then the loser wrong; both move on. Taps while the
     * question waits for the next are not taken.
     */
    static void round(GameActivity winner, GameActivity loser) throws Exception {
        answer(winner, true);
        idle();
        answer(loser, false);
        idle();
        // This second tap comes while the question waits for the next, and must not score again.
        answer(winner, true);
        loser.findViewById(R.id.button_next).performClick();
        idle();
        // Lets 1.5 seconds pass so that both players reach the next question.
        advance(1500);
    }

    /**
     * Plays the game to the recap, checking the positions after the first question. The away
     * player, if any, leaves the game screen while the last question waits, and comes back once
     * the others are on the recap.
     */
    static void play(GameActivity winner, GameActivity loser, ActivityController<GameActivity> away)
            throws Exception {
        round(winner, loser);
        // After the first question both players are on question 2 of 10.
        assertEquals("2/10", text(winner, R.id.text_progress));
        assertEquals("2/10", text(loser, R.id.text_progress));
        // Answering right ranks the winner first of two.
        assertEquals("1/2", text(winner, R.id.text_multiplayer_position));
        assertEquals("2/2", text(loser, R.id.text_multiplayer_position));
        String lead = text(winner, R.id.text_multiplayer_relation);
        assertTrue(lead.startsWith("(+"));
        // The loser's relation mirrors the winner's lead with a minus sign.
        assertEquals("(-" + lead.substring(2), text(loser, R.id.text_multiplayer_relation));
        // Questions 2 to 9 make eight more rounds; the tenth is answered below without moving on.
        for (int q = 2; q <= 9; q++) {
            round(winner, loser);
        }
        answer(winner, true);
        idle();
        answer(loser, false);
        idle();
        if (away != null) {
            // Pausing while the last question waits checks that a player away from the game screen
            // still reaches the recap.
            away.pause();
        }
        // the totals go round, then the recap
        advance(1500);
        idle();
        // Two 1.5-second steps: the totals come first, then the recap.
        advance(1500);
        if (away != null) {
            away.resume();
        }
        idle();
        // Only the winner gets the +5 bonus, and both recaps rank the winner before the loser.
        assertRecap(winner, "+5", winner, loser);
        assertRecap(loser, "+0", winner, loser);
    }

    /** The recap shows the bonus and the ranking with each player's total, first to last. */
    static void assertRecap(GameActivity player, String bonus, GameActivity... ranking) {
        // The recap replaces the question screen in the container.
        assertTrue(player.getSupportFragmentManager().findFragmentById(R.id.container)
                instanceof RecapFragment);
        assertEquals(bonus, text(player, R.id.text_multiplayer_bonus_number));
        ViewGroup rows = player.findViewById(R.id.layout_multiplayer_scores);
        assertEquals(ranking.length, rows.getChildCount());
        for (int i = 0; i < ranking.length; i++) {
            View row = rows.getChildAt(i);
            assertEquals(String.valueOf(i + 1),
                    ((TextView) row.findViewById(R.id.text_user_position)).getText().toString());
            assertEquals(ranking[i].apiClient.playerName,
                    ((TextView) row.findViewById(R.id.text_user_name)).getText().toString());
            // Each row's score, with a plus sign added, has to equal that player's own total on
            // their screen.
            assertEquals(text(ranking[i], R.id.text_total_result_number),
                    "+" + ((TextView) row.findViewById(R.id.text_user_score)).getText());
        }
    }

    @Test
    public void quickMatchWholeGame() throws Exception {
        serve(null);
        HomeActivity home = home();
        // Both games start from one home screen; the second keeps its controller so that play can
        // pause and resume it.
        GameActivity first = game(home, R.id.button_multiplayer_quick);
        home.findViewById(R.id.button_multiplayer_quick).performClick();
        ActivityController<GameActivity> second = started(home);
        start(first, second.get());
        play(first, second.get(), second);
    }

    @Test
    public void unknownQuestionFromTheMasterEndsTheGameWithTheErrorDialog() throws Exception {
        serve(null);
        HomeActivity home = home();
        GameActivity first = game(home, R.id.button_multiplayer_quick);
        GameActivity second = game(home, R.id.button_multiplayer_quick);
        start(first, second);
        // A master whose questions hold one that this player's database lacks.
        ByteBuffer ids = ByteBuffer.allocate(49).put(MessageType.QUESTION_IDS.getValue()).putInt(1)
                .putInt(1).putInt(999);
        for (int id = 2; id <= 10; id++) {
            ids.putInt(id);
        }
        // Sent as if from the first player, the master, to the second player's id in the same
        // room.
        Games.RealTimeMultiplayer.sendReliableMessage(first.apiClient, null, ids.array(),
                first.mRoomId, second.mMyId);
        waitFor("error dialog", () -> "The multiplayer game could not be started.".equals(dialog()));
        // The receiving player shows the error and leaves the room on OK.
        ok(second);
    }

    @Test
    public void inviteWithSetupAcceptedFromBannerWholeGame() throws Exception {
        serve(null);
        HomeActivity inviteeHome = home();
        // The inviter comes from a second home screen.
        GameActivity inviter = invite(home(), inviteeHome);
        // The invitation reaches the invitee's home screen as a banner naming the inviter.
        assertEquals(View.VISIBLE, inviteeHome.findViewById(R.id.layout_invitation).getVisibility());
        assertEquals(inviter.apiClient.playerName + " invites you to a game",
                text(inviteeHome, R.id.text_invitation));
        GameActivity invitee = game(inviteeHome, R.id.button_accept_invitation);
        // Accepting hides the banner.
        assertEquals(View.GONE, inviteeHome.findViewById(R.id.layout_invitation).getVisibility());
        start(inviter, invitee);
        // "Hard" (3) and the second category travel in the room's variant
        assertEquals(1023, Games.RealTimeMultiplayer.rooms.values().iterator().next().getVariant());
        assertEquals("Pop & rock", text(inviter, R.id.text_category));
        assertEquals("Pop & rock", text(invitee, R.id.text_category));
        // This time the invitee wins, so the result does not rest on who sent the invitation.
        play(invitee, inviter, null);
    }

    @Test
    public void acceptFromInboxThenFromLaunchIntentOnceGone() throws Exception {
        serve(null);
        HomeActivity inviteeHome = home();
        GameActivity inviter = invite(home(), inviteeHome);
        // The inviter is waiting in its room, so the invitation is pending.
        screen(inviter, GameActivity.RC_WAITING_ROOM);
        Invitation invitation = Games.Invitations.pending.values().iterator().next();
        inviteeHome.findViewById(R.id.button_show_invitations).performClick();
        Intent inbox = screen(inviteeHome, HomeActivity.RC_INVITATION_INBOX);
        // The inbox result carries the chosen invitation under the "invitation" extra.
        shadowOf(inviteeHome).receiveResult(inbox, Activity.RESULT_OK,
                new Intent().putExtra("invitation", invitation));
        GameActivity invitee = next(inviteeHome);
        screen(invitee, GameActivity.RC_WAITING_ROOM);
        // Accepting from the inbox raises no error.
        assertNull(dialog());
        // A reconnect of the home screen accepts no invitation of its banner by itself.
        inviteeHome.apiClient.disconnect();
        inviteeHome.apiClient.connect();
        idle();
        for (Intent started; (started = shadowOf(inviteeHome).getNextStartedActivity()) != null; ) {
            assertNull(started.getComponent()); // Play Games' screens only, no game of this app
        }

        // The launch intent still holds the invitation, which was accepted meanwhile.
        GameActivity late = next(launchedWith(invitation));
        // That invitation was already accepted, so this game cannot start and shows the error
        // dialog.
        waitFor("error dialog", () -> "The multiplayer game could not be started.".equals(dialog()));
        ok(late);
    }

    @Test
    public void invitationOfOtherQuizOpensItsStorePageOrLaunchesIt() throws Exception {
        HomeActivity home = home();
        Invitation movies = new Invitation("invitation-movies", 11,
                new Participant("p1", "friend", "Friend", Participant.STATUS_JOINED), "room-movies",
                home.apiClient.playerId);
        home.findViewById(R.id.button_show_invitations).performClick();
        Intent inbox = screen(home, HomeActivity.RC_INVITATION_INBOX);
        shadowOf(home).receiveResult(inbox, Activity.RESULT_OK,
                new Intent().putExtra("invitation", movies));
        // The other app has no launch intent here, so its store page opens instead.
        assertEquals("market://details?id=" + MOVIES,
                shadowOf(home).getNextStartedActivity().getDataString());

        ComponentName launcher = new ComponentName(MOVIES, "com.pelralin.quiz.InitActivity");
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        // Registering a launcher activity for that package gives it a launch intent, so from now
        // on the app is launched instead.
        shadowOf(home.getPackageManager()).addActivityIfNotPresent(launcher);
        shadowOf(home.getPackageManager()).addIntentFilterForActivity(launcher, filter);
        HomeActivity launched = launchedWith(movies);
        Intent started = shadowOf(launched).getNextStartedActivity();
        assertEquals(launcher, started.getComponent());
        // The invitation goes along to the other app as a parcelable under "invitation".
        assertEquals("invitation-movies",
                ((Invitation) started.getParcelableExtra("invitation")).getInvitationId());
    }

    @Test
    public void invitationIntentWhileSignedInGoesToItsAppOnce() {
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        HomeActivity home = controller.get();
        // Waits for sign-in, so the new intents are handled while connected.
        waitFor("sign-in", home::isConnected);
        Participant friend = new Participant("p1", "friend", "Friend", Participant.STATUS_JOINED);
        controller.newIntent(new Intent().putExtra("invitation", new Invitation("invitation-movies",
                11, friend, "room-movies", home.apiClient.playerId)));
        // An invitation of the other app sends the player to its store page.
        assertEquals("market://details?id=" + MOVIES,
                shadowOf(home).getNextStartedActivity().getDataString());

        controller.newIntent(new Intent().putExtra("invitation", new Invitation("invitation-music",
                MultiplayerUtils.getVariant(home), friend, "room-music", home.apiClient.playerId)));
        // An invitation with this app's own variant starts a game that carries the invitation's
        // id.
        assertEquals("invitation-music", shadowOf(home).getNextStartedActivity()
                .getStringExtra("com.pelralin.quiz.ExtraInvitationId"));
        // A later reconnect accepts it no more.
        home.apiClient.disconnect();
        home.apiClient.connect();
        idle();
        assertTrue(home.isConnected());
        // No activity starts after the reconnect, so each invitation intent is acted on only once.
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void playersLeftThenUpdateNeeded() throws Exception {
        // With music version 12 the quick match goes ahead.
        serve(versions(12));
        HomeActivity home = home();
        GameActivity stayer = game(home, R.id.button_multiplayer_quick);
        home.findViewById(R.id.button_multiplayer_quick).performClick();
        ActivityController<GameActivity> leaver = started(home);
        start(stayer, leaver.get());
        // One player backs out and its activity is destroyed, so the other is left alone in the
        // room.
        leaver.get().onBackPressed();
        leaver.pause().stop().destroy();
        waitFor("players left dialog", () -> "The other players left the game.".equals(dialog()));
        // Twenty seconds on, the stayer is still at question 1: the game stays put until the
        // dialog's OK.
        advance(20000);
        assertEquals("1/10", text(stayer, R.id.text_progress));
        ok(stayer);

        // The server answers before sign-in: no room is set up behind the update dialog.
        int rooms = Games.RealTimeMultiplayer.rooms.size();
        // With music version 11 the app now asks for an update.
        serve(versions(11));
        home.findViewById(R.id.button_multiplayer_quick).performClick();
        // Only created, not started, so the version check can finish before sign-in.
        ActivityController<GameActivity> outdated = Robolectric.buildActivity(GameActivity.class,
                shadowOf(home).getNextStartedActivity()).create();
        waitFor("version check", () -> outdated.get().databaseVersionTask.getStatus()
                == AsyncTask.Status.FINISHED);
        // Started afterwards, the game shows the update dialog and sets up no room.
        outdated.start().resume();
        String update = outdated.get().getString(R.string.dialog_request_update_message);
        waitFor("update dialog", () -> update.equals(dialog()));
        assertEquals(rooms, Games.RealTimeMultiplayer.rooms.size());
        ok(outdated.get());
    }

    @Test
    public void variantPacksDifficultyCategoryAndQuizApp() {
        Context context = RuntimeEnvironment.getApplication();
        // Packing difficulty 3 and category 12 gives 1123, and both values come back out of it.
        int variant = MultiplayerUtils.getVariant(context, 3, 12);
        assertEquals(1123, variant);
        assertEquals(3, MultiplayerUtils.getDifficulty(variant));
        assertEquals(12, MultiplayerUtils.getCategory(variant));
        assertTrue(MultiplayerUtils.isSameApp(context, variant));
        // 2011 belongs to another app, which getPackageFromVariant names as the sports quiz, while
        // 3011 maps to no app.
        assertFalse(MultiplayerUtils.isSameApp(context, 2011));
        assertEquals("com.pelralin.quiz.sports", MultiplayerUtils.getPackageFromVariant(context, 2011));
        assertNull(MultiplayerUtils.getPackageFromVariant(context, 3011));
    }
}
