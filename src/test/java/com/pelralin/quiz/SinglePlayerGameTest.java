/*
 * Plays single-player games from Home's start button through the game screen to the recap. The
 * tests share static helpers. open starts the game screen, play picks difficulty and category and
 * presses Play, shown finds the question on screen in the database, answer picks a visible right
 * or wrong button, and moveOn advances the clock until the progress text changes. The long test
 * checks powerups, scoring, the stored history, sounds and tracking. The others check the recap
 * buttons, pausing, the Next button without auto-next, and skipped or late answers.
 */
package com.pelralin.quiz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.graphics.drawable.AnimationDrawable;
import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.pelralin.quiz.database.SQLiteHelper;
import com.pelralin.quiz.database.entities.AnsweredQuestion;
import com.pelralin.quiz.database.entities.PlayerScore;
import com.pelralin.quiz.database.entities.Question;
import com.pelralin.quiz.database.entities.Quiz;
import com.pelralin.quiz.fragments.GameSetupFragment;
import com.pelralin.quiz.fragments.QuizHistoryFragment;
import com.pelralin.quiz.fragments.ShopFragment;
import com.pelralin.quiz.utils.Constants;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

/**
 * Jobs 3, 4, 16, 17 (banners) and 18: a single-player game from Home's start button to the recap.
 */
public class SinglePlayerGameTest extends AppTest {

    /**
     * The four answer buttons in screen order, scanned by answer.
     */
    private static final int[] ANSWERS = {R.id.text_answer1, R.id.text_answer2, R.id.text_answer3,
            R.id.text_answer4};

    /**
     * NATIVE graphics lays text out with real widths, which the powerup-count width check needs.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void wholeGameEndsOnTheRecapWithScoreAndHistory() {
        List<ShadowMediaPlayer> players = new ArrayList<>();
        // ShadowMediaPlayer rejects a source it has no media info for, so an empty MediaInfo is
        // given for every source and the game's sounds can load. The create listener collects each
        // player in the order they are made.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        assertBanner(home);
        KvizApplication app = (KvizApplication) home.getApplication();
        waitFor("the cloud progress", () -> !app.isLoading());
        SQLiteHelper db = home.getHelper();
        PlayerScore score = db.getScore();
        // Adds five of each pack to the loaded ones, so the fifty-fifty count reads 10x when first
        // used below. With 50 crowns after the load, three packs at 10 leave 20, and the 3 gained
        // make the recap's total of 23.
        score.buyPowerupFifty(5, 10);
        score.buyPowerupDoubleAnswers(5, 10);
        score.buyPowerupDoubleTime(5, 10);
        db.update(score);

        GameActivity game = open(home).get();
        assertBanner(game);
        // Difficulty position 3 with category 0 gives the hard classical set named below.
        play(game, 3, 0);
        // Real text sizes: on the 320 dp screen each powerup's count has its room.
        for (int count : new int[] {R.id.text_powerup_doubletime, R.id.text_powerup_two_answers,
                R.id.text_powerup_fifty}) {
            TextView t = game.findViewById(count);
            assertTrue(t.getWidth() >= t.getPaint().measureText(t.getText().toString()));
        }
        // Hard, classical: the five questions of difficulty 4 and the five of 3, ids 11 to 20.
        Set<Integer> seen = new TreeSet<>();
        for (int n = 1; n <= 10; n++) {
            assertEquals(n + "/10", text(game, R.id.text_progress));
            int id = shown(game).getId();
            seen.add(id);
            // Question 12 takes a wrong answer and 14 gets none, so 8 of 10 end right. Questions
            // 15, 16 and 17 each use one powerup, leaving 9 of each.
            if (id == 12) {
                answer(game, false).performClick();
            } else if (id == 15) {
                assertEquals("10x", text(game, R.id.text_powerup_fifty));
                game.findViewById(R.id.powerup_fifty).performClick();
                assertEquals("9x", text(game, R.id.text_powerup_fifty));
                int visible = 0;
                for (int a : ANSWERS) {
                    visible += game.findViewById(a).getVisibility() == View.VISIBLE ? 1 : 0;
                }
                // Fifty-fifty hides two wrong answers, leaving the right one and one wrong one.
                assertEquals(2, visible);
                answer(game, true).performClick();
            } else if (id == 16) {
                game.findViewById(R.id.powerup_two_answers).performClick();
                // With two answers allowed, the wrong tap does not end the question, and the right
                // tap is the one stored, as the history check below confirms.
                answer(game, false).performClick();
                answer(game, true).performClick();
            } else if (id == 17) {
                game.findViewById(R.id.powerup_doubletime).performClick();
                idle();
                ViewGroup bar = game.findViewById(R.id.segmented_progress);
                // The time powerup doubles the bar to 30 segments, twice the 15 ticks after which
                // question 14 is stored as timed out.
                assertEquals(30, bar.getChildCount());
                answer(game, true).performClick();
            } else if (id != 14) { // 14 times out
                answer(game, true).performClick();
            }
            moveOn(game);
        }
        assertEquals(Set.of(11, 12, 13, 14, 15, 16, 17, 18, 19, 20), seen);

        // 8 right at tick 1: 3 x 14 (difficulty 3) + 5 x 17 (difficulty 4) = 127; success bonus
        // 0.5 x 24 = 12; time bonus ceil(141 / 145 x 24) = 24, so 163 stars, 3 crowns.
        assertEquals("8", text(game, R.id.text_correct_answers));
        assertEquals("/10", text(game, R.id.text_total_answers));
        assertEquals("+127", text(game, R.id.text_basic_result_number));
        assertEquals("+12", text(game, R.id.text_success_bonus_number));
        assertEquals("+24", text(game, R.id.text_time_bonus_number));
        assertEquals("+163", text(game, R.id.text_total_result_number));
        assertEquals("+3", text(game, R.id.text_gained_crowns));
        // Both totals equal what this game brought, apart from the crowns left from buying packs,
        // since this is the account's first game.
        assertEquals("(Total 163)", text(game, R.id.text_account_score));
        assertEquals("(Total 23)", text(game, R.id.text_account_crowns));
        assertBanner(game);
        assertOwl(game, R.drawable.owl_success_1);
        // The first player created plays the result sound and has started.
        assertEquals(R.raw.result1, players.get(0).getSourceResId());
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());

        // An after of 0 accepts any saved quiz; the wait also needs its ten answers stored.
        Quiz quiz = saved(db, 0);
        waitFor("the cloud save", () -> !app.isSaving());
        score = db.getScore();
        assertEquals(163, score.getStars());
        assertEquals(23, score.getCrowns());
        assertEquals(1, score.getGames());
        assertEquals(9, score.getPowerupFifty());
        assertEquals(9, score.getPowerupDoubleAnswers());
        assertEquals(9, score.getPowerupDoubleTime());
        assertEquals(1, db.getQuizes().size());
        assertEquals(163, quiz.getTotalScore());
        // Total time is the sum of the answer ticks: nine answers at 1 and question 14 at its
        // limit of 15 give 24.
        assertEquals(24, quiz.getQuizTotalTime());
        List<AnsweredQuestion> answered = db.getAnsweredQuestions(quiz);
        assertEquals(10, answered.size());
        for (AnsweredQuestion a : answered) {
            Question q = db.getQuestion(a.getAnsweredQuestion().getId());
            int id = q.getId();
            assertEquals(id == 14 ? 15 : 1, a.getAnswerTime());
            if (id == 14) {
                assertNull(a.getAnswer());
            } else {
                // Only question 12 holds a wrong answer; 16 stored its right one despite the wrong
                // tap before it.
                assertEquals(id == 12, !q.getAnswerCorrect().equals(a.getAnswer()));
            }
        }

        List<String> tracked = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Tracker")) {
            tracked.add(item.msg);
        }
        // The tracker's log must hold the game screen's view, its start event and its result
        // event.
        assertTrue(tracked.containsAll(List.of("screen ClsclMusic~Screen~GameActivity",
                "event ClsclMusic~GameActivity Start", "event ClsclMusic~GameActivity Result")));
    }

    @Test
    public void recapButtonsStartANewGameTheHistoryTheShopAndSharing() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        GameActivity game = open(home).get();
        play(game, 0, 0);
        for (int n = 0; n < 6; n++) {
            answer(game, true).performClick();
            moveOn(game);
        }
        // Six right answers, then four skips, finish the game.
        skipRest(game, 6);
        // 6 of 10 right is below the 70 % that both bonuses need.
        assertEquals("+0", text(game, R.id.text_success_bonus_number));
        assertEquals("+0", text(game, R.id.text_time_bonus_number));
        assertEquals(text(game, R.id.text_basic_result_number),
                text(game, R.id.text_total_result_number));
        assertOwl(game, R.drawable.owl_mediocre_1);
        View recap = game.findViewById(R.id.container);
        // Sharing sends plain text holding the store link of the music quiz.
        withText(recap, R.string.label_share).performClick();
        Intent share = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("Play Music Quiz with me: https://play.google.com/store/apps/details?id="
                + "com.pelralin.quiz.music", share.getStringExtra(Intent.EXTRA_TEXT));
        withText(recap, R.string.label_shop).performClick();
        // Shop and details each start Home, which, built from that intent, opens the matching
        // drawer screen.
        assertShows(shadowOf(game).getNextStartedActivity(), ShopFragment.class);
        withText(recap, R.string.label_details).performClick();
        assertShows(shadowOf(game).getNextStartedActivity(), QuizHistoryFragment.class);
        // New game finishes this game screen and starts another, which opens on setup.
        withText(recap, R.string.label_new_game).performClick();
        assertTrue(game.isFinishing());
        GameActivity again = Robolectric.buildActivity(GameActivity.class,
                shadowOf(game).getNextStartedActivity()).setup().get();
        assertTrue(again.getSupportFragmentManager().findFragmentById(R.id.container)
                instanceof GameSetupFragment);
    }

    @Test
    public void leavingAQuestionPausesItsTimerUntilResumed() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ActivityController<GameActivity> controller = open(home);
        GameActivity game = controller.get();
        play(game, 0, 0);
        // While paused the timer stands still: 30 s pass and the first question is still on.
        controller.pause();
        advance(30000);
        assertEquals("1/10", text(game, R.id.text_progress));
        controller.resume();
        idle();
        // Left again before answering: each of the two dialogs goes on.
        controller.pause().resume();
        idle();
        assertEquals(2, ShadowDialog.getShownDialogs().size());
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            assertEquals("Game paused", shadowOf((AlertDialog) dialog).getMessage());
            ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        }
        // No answer was given, so moveOn's clock steps let the question run out, and it moves to
        // 2/10.
        moveOn(game);
        assertEquals("2/10", text(game, R.id.text_progress));

        // Rebuilt by the system from its saved state, the game screen closes instead.
        Bundle state = new Bundle();
        controller.pause().stop().saveInstanceState(state);
        assertTrue(Robolectric.buildActivity(GameActivity.class, game.getIntent()).create(state).get()
                .isFinishing());
    }

    @Test
    public void withoutAutoNextTheNextButtonMovesOnAfterAnAnswer() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Auto-next is turned off before the game opens, so GameActivity reads the new value.
        home.getSharedPreferences(Constants.SHARED_PREFERENCES_NAME, 0).edit()
                .putBoolean(Constants.PREFERENCES_AUTO_NEXT, false).apply();
        GameActivity game = open(home).get();
        play(game, 0, 0);
        answer(game, false).performClick();
        // 3 s after an answer the question still shows; only Next moves on.
        advance(3000);
        assertEquals("1/10", text(game, R.id.text_progress));
        game.findViewById(R.id.button_next).performClick();
        idle();
        assertEquals("2/10", text(game, R.id.text_progress));
    }

    @Test
    public void skippedQuestionTakesNoAnswerAndALateAnswerScoresItsBase() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        KvizApplication app = (KvizApplication) home.getApplication();
        waitFor("the cloud progress", () -> !app.isLoading());
        GameActivity game = open(home).get();
        play(game, 0, 0);
        game.findViewById(R.id.button_next).performClick();
        // The right answer tapped after Next does not count: the score stays 0 once the second
        // question shows.
        answer(game, true).performClick();
        advance(2000);
        assertEquals("2/10", text(game, R.id.text_progress));
        assertEquals("0", text(game, R.id.text_user_score));

        // With the time powerup, a right answer at tick 17 has no time bonus left.
        game.findViewById(R.id.powerup_doubletime).performClick();
        advance(16000);
        answer(game, true).performClick();
        // The skipped question added nothing, so the score shows only this answer's base, twice
        // its difficulty.
        assertEquals("+" + 2 * shown(game).getDifficulty(), text(game, R.id.text_user_score));
    }

    /** Taps Home's single-player button and opens the game it starts, on its setup screen. */
    static ActivityController<GameActivity> open(HomeActivity home) {
        // Home's start button is found by its label, and the intent it starts builds a
        // GameActivity taken through setup.
        withText(home.findViewById(R.id.container), R.string.label_single_player).performClick();
        Intent started = shadowOf(home).getNextStartedActivity();
        return Robolectric.buildActivity(GameActivity.class, started).setup();
    }

    /** Skips the questions from the given one to the end. */
    static void skipRest(GameActivity game, int done) {
        // done is the number of questions already answered, so 10 - done questions are skipped
        // with Next.
        for (int n = done; n < 10; n++) {
            game.findViewById(R.id.button_next).performClick();
            moveOn(game);
        }
    }

    /** Waits for the history's newest quiz, newer than the given time, with its ten answers. */
    static Quiz saved(SQLiteHelper db, long after) {
        // A one-element array lets the lambda hand the quiz out.
        Quiz[] last = new Quiz[1];
        waitFor("the saved quiz", () -> {
            List<Quiz> all = db.getQuizes();
            // The last entry of getQuizes is taken as the newest. The wait repeats until its
            // timestamp is after the given time and all ten answers are stored.
            last[0] = all.isEmpty() ? null : all.get(all.size() - 1);
            return last[0] != null && last[0].getTimestamp() > after
                    && db.getAnsweredQuestions(last[0]).size() == 10;
        });
        return last[0];
    }

    /** Picks difficulty and category by position and presses Play. */
    static void play(GameActivity game, int difficulty, int category) {
        ((ListView) game.findViewById(R.id.list_difficulty)).performItemClick(null, difficulty, 0);
        ((ListView) game.findViewById(R.id.list_category)).performItemClick(null, category, 0);
        game.findViewById(R.id.button_play).performClick();
        idle();
    }

    /** The question on screen, looked up in the database by its text. */
    static Question shown(GameActivity game) {
        String text = text(game, R.id.text_question);
        // Ids 1 to 120 are tried in order and missing ones are skipped; the first question with
        // the same text is returned.
        for (int id = 1; id <= 120; id++) {
            Question q = game.getHelper().getQuestion(id);
            if (q != null && q.getQuestion().equals(text)) {
                return q;
            }
        }
        throw new AssertionError("unknown question " + text);
    }

    /** A visible answer button that is right or wrong. */
    static View answer(GameActivity game, boolean right) {
        String correct = shown(game).getAnswerCorrect();
        for (int id : ANSWERS) {
            TextView v = game.findViewById(id);
            boolean isRight = v.getText().toString().equals(correct);
            // Hidden buttons are passed over, so after fifty-fifty only the two shown answers can
            // be picked.
            if (v.getVisibility() == View.VISIBLE && isRight == right) {
                return v;
            }
        }
        throw new AssertionError("no such answer");
    }

    /** Lets the clock run, 100 ms at a time, until the next question or the recap shows. */
    static void moveOn(GameActivity game) {
        String progress = text(game, R.id.text_progress);
        // Runs at most 200 steps of 100 ms, 20 s in all. It stops once the progress view is gone,
        // as on the recap, or its text differs from before. The null check comes first, so text()
        // is never called on a missing view.
        for (int i = 0; i < 200 && game.findViewById(R.id.text_progress) != null
                && progress.equals(text(game, R.id.text_progress)); i++) {
            advance(100);
        }
    }

    /** The text of a view on the activity's screen. */
    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The first view under root that shows the string. */
    static View withText(View root, int text) {
        ArrayList<View> found = new ArrayList<>();
        root.findViewsWithText(found, root.getContext().getString(text), View.FIND_VIEWS_WITH_TEXT);
        // found.get(0) throws when no view shows the string, which fails the test.
        return found.get(0);
    }

    /** The recap's owl runs the animation whose first frame is given. */
    static void assertOwl(GameActivity game, int frame) {
        ImageView image = game.findViewById(R.id.image_animation);
        AnimationDrawable owl = (AnimationDrawable) image.getDrawable();
        assertTrue(owl.isRunning());
        // The animation is identified by the resource its first frame was made from.
        assertEquals(frame, shadowOf(owl.getFrame(0)).getCreatedFromResId());
    }

    /** Home, opened by the intent, shows the given drawer screen. */
    static void assertShows(Intent intent, Class<?> screen) {
        // Builds a fresh HomeActivity from the intent, such as the recap's shop or details intent,
        // and checks only the fragment in its container.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, intent).setup().get();
        assertTrue(screen.isInstance(
                home.getSupportFragmentManager().findFragmentById(R.id.container)));
    }

    /** The banner of the screen on show holds the placeholder ad. */
    static void assertBanner(Activity activity) {
        TextView ad = activity.findViewById(R.id.adView);
        assertEquals(View.VISIBLE, ad.getVisibility());
        assertEquals("Ad", ad.getText().toString());
    }
}
