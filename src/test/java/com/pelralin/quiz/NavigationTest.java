/*
 * Drives the home screen's navigation drawer, the settings screen and the other-quizzes grid
 * through Robolectric. startHome builds and resumes HomeActivity with a stored sign-in choice and
 * keeps it in the shared fields. select taps a drawer row and returns the fragment then in the
 * container, so every test calls startHome before select. Settings are checked on screen and
 * through PreferenceUtils after leaving and reopening the screen. The grid's taps are checked by
 * the intent each one starts.
 */
package com.pelralin.quiz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.util.TypedValue;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Switch;
import android.widget.TextView;

import com.pelralin.quiz.fragments.AccountFragment;
import com.pelralin.quiz.fragments.AchievementsFragment;
import com.pelralin.quiz.fragments.HomeFragment;
import com.pelralin.quiz.fragments.LeaderboardsFragment;
import com.pelralin.quiz.fragments.OtherQuizesFragment;
import com.pelralin.quiz.fragments.QuizHistoryFragment;
import com.pelralin.quiz.fragments.SettingsFragment;
import com.pelralin.quiz.fragments.ShopFragment;
import com.pelralin.quiz.utils.FontStyle;
import com.pelralin.quiz.utils.PreferenceUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Jobs 2, 10 and 11: the navigation drawer, the settings and the other quizzes.
 */
public class NavigationTest extends AppTest {

    /**
     * Set by startHome, which each test calls before it uses the controller or home.
     */
    private ActivityController<HomeActivity> controller;
    private HomeActivity home;

    /**
     * With signedIn false the cancelled flag is stored as true before the activity is built, so
     * HomeActivity already sees it when it is created. setup() takes the activity through create,
     * start and resume.
     */
    private HomeActivity startHome(boolean signedIn) {
        // A cancelled sign-in keeps the home screen from connecting, as after a sign-out.
        RuntimeEnvironment.getApplication().getSharedPreferences("com.pelralin.quiz.SharedPreferences", 0)
                .edit().putBoolean("com.pelralin.quiz.PreferenceCancelled", !signedIn).commit();
        controller = Robolectric.buildActivity(HomeActivity.class).setup();
        home = controller.get();
        idle();
        return home;
    }

    /**
     * Taps the drawer row at position with no row view and id 0. The container is read only after
     * idle(), so the fragment returned is the one the tap put there. The first test checks what
     * positions 1 to 7 open, and 0 is used to leave settings.
     */
    private Fragment select(int position) {
        ListView drawer = home.findViewById(R.id.list_drawer);
        drawer.performItemClick(null, position, 0);
        idle();
        return home.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    private CharSequence title() {
        return ((AppCompatActivity) home).getSupportActionBar().getTitle();
    }

    @Test
    public void drawerOpensEachScreenAndBackReturnsHomeThenLeaves() {
        startHome(false);
        assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.container) instanceof HomeFragment);
        assertTrue(select(1) instanceof LeaderboardsFragment);
        assertTrue(select(2) instanceof AchievementsFragment);
        assertTrue(select(3) instanceof AccountFragment);
        assertTrue(select(4) instanceof ShopFragment);
        assertTrue(select(5) instanceof QuizHistoryFragment);
        assertTrue(select(6) instanceof OtherQuizesFragment);
        assertTrue(select(7) instanceof SettingsFragment);
        assertEquals(home.getString(R.string.menu_settings), title());

        // Back from a drawer screen goes to the home fragment, not to the screen opened before it.
        // The screen before settings was the other quizzes, yet home shows, and only a second back
        // finishes the activity.
        home.onBackPressed();
        idle();
        assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.container) instanceof HomeFragment);
        assertEquals(home.getString(R.string.menu_home), title());
        assertFalse(home.isFinishing());
        home.onBackPressed();
        assertTrue(home.isFinishing());
    }

    @Test
    public void settingsAreKeptAndChangeTheQuizFont() {
        startHome(true);
        select(7);
        Switch sound = home.findViewById(R.id.toggle_settings_sounds);
        Switch autoNext = home.findViewById(R.id.toggle_settings_auto_next);
        TextView preview = home.findViewById(R.id.text_font_preview);
        // Defaults on first open: sound on, auto-next on and the medium font.
        assertTrue(sound.isChecked());
        assertTrue(autoNext.isChecked()); // as the game's default
        assertTrue(((RadioButton) home.findViewById(R.id.radio_medium)).isChecked());

        // A tap on the sound row, not on the switch itself, flips the switch off. Choosing the
        // large font then resizes the preview and also sets the theme's quizTextSize, and both are
        // compared in pixels within 0.01.
        home.findViewById(R.id.layout_settings_sound).performClick();
        home.findViewById(R.id.radio_large).performClick();
        float large = home.getResources().getDimensionPixelSize(R.dimen.text_size_large);
        assertEquals(large, preview.getTextSize(), 0.01);
        TypedValue quizTextSize = new TypedValue();
        home.getTheme().resolveAttribute(R.attr.quizTextSize, quizTextSize, true);
        assertEquals(large, quizTextSize.getDimension(home.getResources().getDisplayMetrics()), 0.01);

        // Home is opened before PreferenceUtils is read, which checks that the choices were stored
        // and not only shown.
        select(0);
        assertFalse(PreferenceUtils.playSounds(home));
        assertTrue(PreferenceUtils.autoNext(home));
        assertEquals(FontStyle.Large, PreferenceUtils.getFontStyle(home));

        // Reopening settings rebuilds the switches and radios from the stored values; a tap on the
        // auto-next row then turns that option off.
        select(7);
        assertFalse(((Switch) home.findViewById(R.id.toggle_settings_sounds)).isChecked());
        assertTrue(((Switch) home.findViewById(R.id.toggle_settings_auto_next)).isChecked());
        assertTrue(((RadioButton) home.findViewById(R.id.radio_large)).isChecked());
        home.findViewById(R.id.layout_settings_auto_next).performClick();
        select(0);
        assertFalse(PreferenceUtils.autoNext(home));
    }

    @Test
    public void otherQuizzesListTheOtherAppsAndATapStartsOne() {
        startHome(true);
        select(6);
        GridView grid = home.findViewById(R.id.gridView);
        // Two apps are listed, the movie quiz at position 0 and the sports quiz at 1.
        assertEquals(2, grid.getAdapter().getCount());
        // The sports quiz is installed, the movie quiz is not.
        ComponentName sportsMain = new ComponentName("com.pelralin.quiz.sports", "Main");
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        // A launcher filter for the sports package makes the package manager report it as
        // installed with a launchable activity. Nothing is registered for the movies package.
        shadowOf(home.getPackageManager()).addActivityIfNotPresent(sportsMain);
        shadowOf(home.getPackageManager()).addIntentFilterForActivity(sportsMain, launcher);

        View movies = grid.getAdapter().getView(0, null, grid);
        View sports = grid.getAdapter().getView(1, null, grid);
        assertEquals("Movie Quiz", ((TextView) movies.findViewById(R.id.text_name)).getText().toString());
        assertEquals("Sports Quiz", ((TextView) sports.findViewById(R.id.text_name)).getText().toString());

        // A quiz that is not installed opens its store page by a market URI; an installed one is
        // launched directly, checked by its component's package.
        movies.performClick();
        assertEquals(Uri.parse("market://details?id=com.pelralin.quiz.movies"),
                shadowOf(home).getNextStartedActivity().getData());
        sports.performClick();
        assertEquals("com.pelralin.quiz.sports", shadowOf(home).getNextStartedActivity().getComponent().getPackageName());
    }
}
