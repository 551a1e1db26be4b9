/*
 * Checks the history screen that HomeActivity opens at drawer position 5. The cases are an empty
 * state before any game, past quizzes newest first with their answered questions, a limit of
 * thirty quizzes, and the interstitial that is logged under the "InterstitialAd" tag unless ad
 * removal was bought. Games are played in GameActivity with SinglePlayerGameTest's helpers, and
 * each test waits for a quiz to be stored before reading the history. drawer, showHistory, rowText
 * and playSkipping wrap the drawer click, the wait for loading, the row lookups and a fully
 * skipped game.
 */
package com.pelralin.quiz;

import static com.pelralin.quiz.SinglePlayerGameTest.answer;
import static com.pelralin.quiz.SinglePlayerGameTest.moveOn;
import static com.pelralin.quiz.SinglePlayerGameTest.open;
import static com.pelralin.quiz.SinglePlayerGameTest.play;
import static com.pelralin.quiz.SinglePlayerGameTest.saved;
import static com.pelralin.quiz.SinglePlayerGameTest.shown;
import static com.pelralin.quiz.SinglePlayerGameTest.skipRest;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.pelralin.quiz.database.SQLiteHelper;
import com.pelralin.quiz.database.entities.AnsweredQuestion;
import com.pelralin.quiz.database.entities.Quiz;
import com.pelralin.quiz.utils.PreferenceUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

/**
 * Job 5: the history of past quizzes; job 17: the interstitial on the history screen.
 */
public class HistoryTest extends AppTest {

    @Test
    public void historyListsPastQuizzesNewestFirstWithTheirAnswers() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        showHistory(home);
        assertEquals(View.VISIBLE, home.findViewById(R.id.layout_empty).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.layout_full).getVisibility());
        // Showing the history once logs exactly one interstitial.
        assertEquals(1, ShadowLog.getLogsForTag("InterstitialAd").size());

        // Goes back to the home screen at position 0, where games are started from.
        drawer(home, 0);
        playSkipping(home, 0);
        // The first stored quiz; its timestamp is handed to the second wait below.
        Quiz first = saved(home.getHelper(), 0);
        GameActivity game = open(home).get();
        play(game, 0, 1);
        String question = shown(game).getQuestion();
        // Keeps the text of a wrong answer to the first question so the history row can be checked
        // against it.
        TextView given = (TextView) answer(game, false);
        String wrong = given.getText().toString();
        given.performClick();
        moveOn(game);
        // The remaining questions are skipped, so the second question shows no answer given.
        skipRest(game, 1);
        saved(home.getHelper(), first.getTimestamp());

        showHistory(home);
        ExpandableListView list = home.findViewById(R.id.list_quiz_history);
        // Newest first: the second game, in category 1, comes before the first.
        assertEquals("Pop & rock", rowText(list, 0, R.id.text_category));
        assertEquals("Classical music", rowText(list, 1, R.id.text_category));
        // Expanding the newest group puts its answered questions at rows 1 and 2, just below the
        // group row.
        list.expandGroup(0);
        // Lets the list lay out the rows it has just added.
        advance(100);
        assertEquals(question, rowText(list, 1, R.id.text_question));
        int marked = 0;
        // Exactly one of answers 2 to 4 is coloured as wrong, and it is the one that was given.
        for (int id : new int[]{R.id.text_answer_2, R.id.text_answer_3, R.id.text_answer_4}) {
            TextView answer = list.getChildAt(1).findViewById(id);
            boolean red = answer.getCurrentTextColor() == home.getColor(R.color.question_wrong);
            assertEquals(answer.getText().toString().equals(wrong), red);
            marked += red ? 1 : 0;
        }
        assertEquals(1, marked);
        // The given answer shows its time in seconds, and the skipped question shows the no-answer
        // text instead.
        assertEquals("1 s", rowText(list, 1, R.id.text_answer_time));
        assertEquals(home.getString(R.string.text_no_answer_given),
                rowText(list, 2, R.id.text_answer_time));
    }

    @Test
    public void noBannerOrInterstitialAfterAdsAreRemoved() {
        PreferenceUtils.buyAds(RuntimeEnvironment.getApplication());
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Bought ad removal hides the banner at start-up and also keeps the interstitial off the
        // history screen.
        assertEquals(View.GONE, home.findViewById(R.id.adView).getVisibility());
        showHistory(home);
        assertTrue(ShadowLog.getLogsForTag("InterstitialAd").isEmpty());
    }

    @Test
    public void historyKeepsTheNewestThirtyQuizzes() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        SQLiteHelper db = home.getHelper();
        // Thirty quizzes with timestamps 1 to 30 fill the history up to its limit.
        for (int t = 1; t <= 30; t++) {
            db.create(new Quiz(t, 0, 0, db.getCategory(1)));
        }
        Quiz oldest = db.getQuizes().get(0);
        // An answered question tied to the oldest quiz shows whether that quiz's answers are
        // removed along with it.
        db.create(List.of(new AnsweredQuestion(1, null, db.getQuestion(1), oldest)));
        // One more game makes 31 quizzes, one over the limit.
        playSkipping(home, 1);
        saved(db, 30);
        assertEquals(30, db.getQuizes().size());
        // The count stays at 30 and now starts at timestamp 2, so it was the oldest quiz that was
        // dropped, together with its answered question.
        assertEquals(2, db.getQuizes().get(0).getTimestamp());
        assertTrue(db.getAnsweredQuestions(oldest).isEmpty());
    }

    /** Picks the drawer's item at the position. */
    static void drawer(HomeActivity home, int position) {
        ((ListView) home.findViewById(R.id.list_drawer)).performItemClick(null, position, 0);
        // Runs the screen switch that the click posted.
        idle();
    }

    /** Opens the history from the drawer and waits until it has loaded. */
    static void showHistory(HomeActivity home) {
        drawer(home, 5);
        // The data layout becomes visible only after the background load has ended; waitFor gives
        // up after about ten seconds.
        waitFor("the history",
                () -> home.findViewById(R.id.layout_data).getVisibility() == View.VISIBLE);
        // Lets the list lay out its rows before rowText reads them.
        advance(100);
    }

    /** The text of a view in a row on show in the history list. */
    static String rowText(ExpandableListView list, int row, int id) {
        // Positions count the rows on show, group and child rows alike.
        return ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
    }

    /** Plays an easy game of the category from Home, skipping every question. */
    static void playSkipping(HomeActivity home, int category) {
        GameActivity game = open(home).get();
        play(game, 0, category);
        skipRest(game, 0);
    }
}
