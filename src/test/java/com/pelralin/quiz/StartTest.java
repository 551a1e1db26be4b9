/*
 * Checks the app's start under Robolectric: the launcher activity is driven to the home screen,
 * and the database it leaves behind is then read back through the helper. A fresh install, a
 * second start after the stored language is changed, and upgrades from hand-built older databases
 * all go through the same start method, which also records the progress texts shown. Other tests
 * run the config tool in a separate JVM and compare its output with the checked-in file, and check
 * how games draw questions by difficulty and use, and how a question line is parsed.
 */
package com.pelralin.quiz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.TextView;

import com.pelralin.quiz.database.SQLiteHelper;
import com.pelralin.quiz.database.entities.AnsweredQuestion;
import com.pelralin.quiz.database.entities.Category;
import com.pelralin.quiz.database.entities.LocalConfig;
import com.pelralin.quiz.database.entities.PlayerScore;
import com.pelralin.quiz.database.entities.Question;
import com.pelralin.quiz.database.entities.Quiz;
import com.pelralin.quiz.game.GameResult;
import com.j256.ormlite.android.AndroidConnectionSource;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.table.TableUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Jobs 1 and 19: the start, from the launcher activity to the home screen, what it does to an
 * existing database, the upgrade from an older version, DatabaseConfigUtil, and the question rules
 * the games rest on.
 */
public class StartTest extends AppTest {

    /**
     * Set as a side effect of the wait in start: the intent the launcher activity started, which
     * the tests then read.
     */
    private Intent home;

    /**
     * Starts the app from its launcher activity, records the progress texts it shows and waits
     * until it opens the home screen.
     */
    private InitActivity start(List<String> progressShown) {
        // The watcher is attached after create but before start, so it records texts set from
        // start on; a text set only during create would not reach the list.
        ActivityController<InitActivity> controller = Robolectric.buildActivity(InitActivity.class).create();
        InitActivity init = controller.get();
        ((TextView) init.findViewById(R.id.text_progress)).addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
            public void afterTextChanged(Editable s) {
                progressShown.add(s.toString());
            }
        });
        controller.start().resume();
        // getNextStartedActivity removes the intent it returns from the queue, so it is kept in
        // home; a second call would give null.
        waitFor("the home screen", () -> (home = shadowOf(init).getNextStartedActivity()) != null);
        return init;
    }

    @Test
    public void startLoadsTheDatabaseAndOpensHome() {
        List<String> shown = new ArrayList<>();
        InitActivity init = start(shown);
        // The exact list and order: on a fresh database the creating text comes first, then the
        // loading text, and no upgrade text appears.
        assertEquals(Arrays.asList(init.getString(R.string.creating_database),
                init.getString(R.string.loading_questions)), shown);
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        assertTrue(init.isFinishing());

        SQLiteHelper helper = init.getHelper();
        List<Category> categories = helper.getAllCategories();
        assertEquals(2, categories.size());
        assertEquals("Classical music", categories.get(0).getName());
        assertEquals("Pop & rock", categories.get(1).getName());
        // Classical questions have ids 1 to 20, and pop and rock questions have ids 101 to 120;
        // for example, id 5 is in category 1 and id 105 is in category 2.
        for (int id = 1; id <= 20; id++) {
            assertEquals(1, helper.getQuestion(id).getCategory().getId());
            assertEquals(2, helper.getQuestion(id + 100).getCategory().getId());
        }
        assertEquals("Wolfgang Amadeus Mozart", helper.getQuestion(1).getAnswerCorrect());
    }

    @Test
    public void changedLanguageReloadsQuestionsAndDropsBrokenHistory() {
        SQLiteHelper helper = start(new ArrayList<>()).getHelper();
        Category classical = helper.getCategory(1);
        Quiz kept = new Quiz(1000, 50, 30, classical);
        helper.create(kept);
        helper.create(Collections.singletonList(new AnsweredQuestion(3, "9", helper.getQuestion(2), kept)));
        Quiz broken = new Quiz(2000, 50, 30, classical);
        helper.create(broken);
        // The question line gives id 999. After the reload, the quiz answered with it is expected
        // to be gone, and the quiz answering question 2 is expected to stay.
        Question missing = new Question("999;Gone?;a;b;;;1", classical);
        helper.create(Collections.singletonList(new AnsweredQuestion(3, "a", missing, broken)));
        helper.getWritableDatabase().execSQL("UPDATE localConfig SET language = 'xx'");

        List<String> shown = new ArrayList<>();
        // A second start on the same database file; the helper from the first start is still used
        // for the checks.
        start(shown);
        assertTrue(shown.contains(RuntimeEnvironment.getApplication().getString(R.string.loading_questions)));
        assertEquals(Locale.getDefault().getLanguage(), helper.getLocalConfig().getLanguage());
        List<Quiz> quizes = helper.getQuizes();
        assertEquals(1, quizes.size());
        assertEquals(1000, quizes.get(0).getTimestamp());
        // The four counts must add up to the 20 classical questions, so the reload kept each of
        // them once.
        assertEquals(20, helper.getQuestionsForDifficultyPrecise(classical, 30, 1).size()
                + helper.getQuestionsForDifficultyPrecise(classical, 30, 2).size()
                + helper.getQuestionsForDifficultyPrecise(classical, 30, 3).size()
                + helper.getQuestionsForDifficultyPrecise(classical, 30, 4).size());
    }

    /**
     * An older database at the version: the categories, the questions without their use counter,
     * and the given tables.
     */
    private static SQLiteDatabase oldDatabase(int version, Class<?>... tables) throws Exception {
        File file = RuntimeEnvironment.getApplication().getDatabasePath("kvizdroid.db");
        file.getParentFile().mkdirs();
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(file, null);
        AndroidConnectionSource source = new AndroidConnectionSource(old);
        DaoManager.clearCache(); // the daos of an earlier test's helper
        TableUtils.createTable(source, Category.class);
        for (Class<?> table : tables) {
            TableUtils.createTable(source, table);
        }
        // Written by hand because TableUtils would create the use-counter column that older
        // versions lacked.
        old.execSQL("CREATE TABLE questions (id INTEGER PRIMARY KEY AUTOINCREMENT, question VARCHAR NOT NULL, "
                + "image VARCHAR NOT NULL, answerCorrect VARCHAR NOT NULL, answer2 VARCHAR NOT NULL, "
                + "answer3 VARCHAR, answer4 VARCHAR, difficulty INTEGER NOT NULL, categoryId INTEGER NOT NULL)");
        // Sets SQLite's user_version, which SQLiteOpenHelper compares with its own version to
        // choose onUpgrade.
        old.setVersion(version);
        return old;
    }

    @Test
    public void upgradeFromVersion2GetsTheScoresTableAndOpensHome() throws Exception {
        // Version 2 had no scores table: the step for 3 creates it, the later ones add columns.
        // Its categories, of an older layout here, are built anew with the questions.
        SQLiteDatabase old = oldDatabase(2);
        old.execSQL("DROP TABLE categories");
        old.execSQL("CREATE TABLE categories (id INTEGER PRIMARY KEY, name VARCHAR NOT NULL)");
        old.close();
        SQLiteHelper helper = start(new ArrayList<>()).getHelper();
        // Every upgrade step ran, up to version 12.
        assertEquals(12, helper.getReadableDatabase().getVersion());
        // Writing and reading back a score needs the scores table that the step for version 3
        // creates, and the columns that later steps add.
        helper.getUpdatedScore(new GameResult(10, 8, 100, 0, 0, 40, false, null));
        assertEquals(100, helper.getScore().getBestScore());
    }

    @Test
    public void upgradeFromVersion9KeepsTheScoreAndReachesTheModuleUpdater() throws Exception {
        // A version 9 database: every table but the questions' use counter.
        SQLiteDatabase old = oldDatabase(9, PlayerScore.class, Quiz.class, AnsweredQuestion.class,
                LocalConfig.class);
        // This row's stars, crowns and games must come through the upgrade unchanged.
        old.execSQL("INSERT INTO scores (id, stars, crowns, games) VALUES (1, 420, 17, 12)");
        old.close();

        List<String> shown = new ArrayList<>();
        SQLiteHelper helper = start(shown).getHelper();
        assertTrue(shown.contains(RuntimeEnvironment.getApplication().getString(R.string.upgrading_database)));
        PlayerScore score = helper.getScore();
        assertEquals(420, score.getStars());
        assertEquals(17, score.getCrowns());
        assertEquals(12, score.getGames());
        // Drawing ten questions needs the questions table rebuilt with its use counter.
        assertEquals(10, helper.getQuestionsForDifficulty(helper.getCategory(2), 10, 3).size());
    }

    @Test
    public void ormliteConfigIsWhatDatabaseConfigUtilWrites() throws Exception {
        // The tool is expected to write res/raw/ormlite_config.txt under its working directory, so
        // a temporary folder with that path stands in for the project.
        File dir = Files.createTempDirectory("config").toFile();
        new File(dir, "res/raw").mkdirs();
        // A separate JVM is used because a running JVM cannot change its own working directory; it
        // gets the same java binary and class path, and exit code 0 is required.
        Process run = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
                "-cp", System.getProperty("java.class.path"),
                "com.pelralin.quiz.database.DatabaseConfigUtil").directory(dir).inheritIO().start();
        assertEquals(0, run.waitFor());
        assertEquals(withoutDate(new File("src/main/res/raw/ormlite_config.txt")),
                withoutDate(new File(dir, "res/raw/ormlite_config.txt")));
    }

    private static String withoutDate(File config) throws Exception {
        // Only the generation stamp is removed; since .* stops at a line end, the rest of the file
        // is compared as is, newline included.
        return new String(Files.readAllBytes(config.toPath())).replaceAll("# generated on .*", "");
    }

    @Test
    public void gamesTakeTheLeastUsedQuestionsOfTheDifficultyAndItsNeighbours() {
        SQLiteHelper helper = start(new ArrayList<>()).getHelper();
        Category classical = helper.getCategory(1);
        // Five questions a level: a game of ten takes all five and five of the neighbours.
        int exact = 0;
        for (Question q : helper.getQuestionsForDifficulty(classical, 10, 2)) {
            // Counts only the questions of the exact level; the next line confines the others to
            // one level away.
            exact += q.getDifficulty() == 2 ? 1 : 0;
            assertTrue(Math.abs(q.getDifficulty() - 2) <= 1);
        }
        assertEquals(5, exact);
        // The easiest level borrows from level 2 only.
        for (Question q : helper.getQuestionsForDifficulty(classical, 10, 1)) {
            assertTrue(q.getDifficulty() <= 2);
        }
        // Four of five: the next draw takes the one left out before the others again.
        Set<Integer> first = new HashSet<>();
        for (Question q : helper.getQuestionsForDifficulty(classical, 4, 3)) {
            first.add(q.getId());
        }
        Set<Integer> second = new HashSet<>();
        for (Question q : helper.getQuestionsForDifficulty(classical, 4, 3)) {
            second.add(q.getId());
        }
        // What is left are the ids the second draw added; for example, a first draw of {a, b, c,
        // d} and a second of {e, a, b, c} leave {e}.
        second.removeAll(first);
        assertEquals(1, second.size());
    }

    @Test
    public void questionLinesKeepQuotedSemicolonsAndLeaveMissingAnswersOut() {
        // The image pattern takes the question id: id 7 gives c/q7.png.
        Category category = new Category(1, "c", "c.csv", "c/q%d.png");
        // Fields split at semicolons outside quotes, and a doubled quote inside a quoted field
        // becomes one quote. That gives id 7, the question, "a;b", x, two empty answers and
        // difficulty 3, so answer 3 is null and the count is 2.
        Question quoted = new Question("7;\"Say \"\"hi\"\"; then\";\"a;b\";x;;;3", category);
        assertEquals(7, quoted.getId());
        assertEquals("c/q7.png", quoted.getImageName());
        assertEquals("Say \"hi\"; then", quoted.getQuestion());
        assertEquals("a;b", quoted.getAnswerCorrect());
        assertNull(quoted.getAnswer3());
        assertEquals(2, quoted.getAnswerCount());
        assertEquals(3, quoted.getDifficulty());
    }
}
