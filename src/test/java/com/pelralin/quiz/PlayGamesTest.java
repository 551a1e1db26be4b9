/*
 * Checks the Play Games entries of the drawer and what one finished game reports to Play Games.
 * The first test starts signed out and sees the sign-in button. It then signs in from that button,
 * follows the intents the achievements and leaderboards screens start, and checks what a cancelled
 * result does. The second test answers all ten questions right, then reads the unlocked
 * achievements, step counts and leaderboard scores held under Games, and the AchievementChecker
 * log.
 */
package com.pelralin.quiz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.games.Games;
import com.pelralin.quiz.database.entities.Question;
import com.pelralin.quiz.fragments.AchievementsFragment;
import com.pelralin.quiz.fragments.HomeFragment;
import com.pelralin.quiz.fragments.LeaderboardsFragment;
import com.pelralin.quiz.fragments.RecapFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;
import java.util.List;

/**
 * Job 9: the achievements and leaderboards entries (drawer 2 and 1), and what a game records.
 */
public class PlayGamesTest extends AppTest {

    /**
     * Taps a drawer row with no row view, then runs idle() so the fragment swap has happened
     * before the caller looks at the container.
     */
    private static void drawer(HomeActivity home, int position) {
        ((ListView) home.findViewById(R.id.list_drawer)).performItemClick(null, position, 0);
        idle();
    }

    private static Fragment shownIn(BaseToolbarActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    @Test
    public void entriesAskToSignInThenOpenPlayGamesScreens() {
        // The cancelled sign-in is stored before the activity exists, so home starts signed out.
        RuntimeEnvironment.getApplication()
                .getSharedPreferences("com.pelralin.quiz.SharedPreferences", 0).edit()
                .putBoolean("com.pelralin.quiz.PreferenceCancelled", true).commit();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ShadowActivity shadow = shadowOf(home);
        drawer(home, 2);
        assertTrue(shownIn(home) instanceof AchievementsFragment);
        drawer(home, 1);
        assertTrue(shownIn(home) instanceof LeaderboardsFragment);
        // While signed out, both entries show their screen with a sign-in button and start no
        // activity.
        assertTrue(home.findViewById(R.id.button_login).isShown());
        assertNull(shadow.peekNextStartedActivity());

        // Signing in from the leaderboards screen goes on to open the leaderboards screen with
        // request code 9003. Once signed in, the achievements row starts its screen at once, with
        // 9002.
        home.findViewById(R.id.button_login).performClick();
        idle();
        ShadowActivity.IntentForResult screen = shadow.getNextStartedActivityForResult();
        assertEquals("com.google.android.gms.games.SHOW_LEADERBOARDS", screen.intent.getAction());
        assertEquals(9003, screen.requestCode);

        drawer(home, 2);
        screen = shadow.getNextStartedActivityForResult();
        assertEquals("com.google.android.gms.games.SHOW_ACHIEVEMENTS", screen.intent.getAction());
        assertEquals(9002, screen.requestCode);
        assertEquals(home.getString(R.string.menu_achievements), home.getSupportActionBar().getTitle());

        // A cancelled result from the Play Games screen brings back the home fragment and its
        // title.
        shadow.receiveResult(screen.intent, Activity.RESULT_CANCELED, null);
        idle();
        assertEquals(home.getString(R.string.menu_home), home.getSupportActionBar().getTitle());
        assertTrue(shownIn(home) instanceof HomeFragment);
    }

    @Test
    public void perfectGameRecordsAchievementsAndScores() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Crowns reach 50 when the first progress load ends, and the game is started only after
        // that.
        waitFor("the first load", () -> home.getHelper().getScore().getCrowns() == 50);
        ((ViewGroup) shownIn(home).getView()).getChildAt(0).performClick();
        GameActivity game = Robolectric.buildActivity(GameActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        idle();
        game.findViewById(R.id.button_play).performClick();
        idle();
        for (int i = 0; i < 10; i++) {
            String question = ((TextView) game.findViewById(R.id.text_question)).getText().toString();
            // The question is looked up by its text, and the first matching row gives the right
            // answer; only the button showing that text is tapped.
            List<Question> found = game.getHelper().getRuntimeExceptionDao(Question.class)
                    .queryForEq(Question.QUESTION, question);
            for (int id : new int[] {R.id.text_answer1, R.id.text_answer2, R.id.text_answer3,
                    R.id.text_answer4}) {
                TextView answer = game.findViewById(id);
                if (answer.getText().toString().equals(found.get(0).getAnswerCorrect())) {
                    answer.performClick();
                }
            }
            // 600 ms after each answer the next question shows, so ten rounds reach the recap.
            advance(600);
        }
        assertTrue(shownIn(game) instanceof RecapFragment);
        waitFor("the achievements and scores", () -> Games.Achievements.unlocked.size() == 2
                && game.getHelper().getScore().isSaved());

        int stars = game.getHelper().getScore().getStars();
        assertTrue(Games.Achievements.unlocked.containsAll(
                Arrays.asList("ach_perfect_score", "ach_quickster")));
        assertEquals(1, (int) Games.Achievements.steps.get("ach_beginner"));
        assertEquals(1, (int) Games.Achievements.steps.get("ach_no_life"));
        // Supernova advances one step per ten stars, by integer division: 163 stars would give 16
        // steps.
        assertEquals(stars / 10, (int) Games.Achievements.steps.get("ach_supernova"));
        for (String board : new String[] {"lb_total_scores", "lb_total_scores_music",
                "lb_best_games", "lb_best_games_music"}) {
            // Each of the four boards holds one score, the stars of this single game.
            assertEquals(Arrays.asList((long) stars), Games.Leaderboards.scores.get(board));
        }
        assertTrue(ShadowLog.getLogsForTag("AchievementChecker").stream()
                .anyMatch(l -> l.msg.equals("Checking MUSIC achievements")));
    }
}
