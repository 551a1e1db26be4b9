/*
 * Keeps the app's SQLite database through ORMLite. It builds the tables, fills categories and
 * questions from string-array resources and per-category CSV assets, and migrates older schemas
 * step by step. It also serves questions, scores, quiz history and local settings to the rest of
 * the app. Each entity's DAO is created lazily on first use and cached in a field. Progress during
 * create, upgrade and reload is reported through an optional callback as string resource IDs.
 * Categories must be stored before questions are inserted, because question loading reads the
 * category rows back to find each CSV file.
 */
package com.pelralin.quiz.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.pelralin.quiz.R;
import com.pelralin.quiz.async.DatabaseInitCallback;
import com.pelralin.quiz.database.entities.AnsweredQuestion;
import com.pelralin.quiz.database.entities.Category;
import com.pelralin.quiz.database.entities.LocalConfig;
import com.pelralin.quiz.database.entities.PlayerScore;
import com.pelralin.quiz.database.entities.Question;
import com.pelralin.quiz.database.entities.Quiz;
import com.pelralin.quiz.exceptions.QuestionNotFoundException;
import com.pelralin.quiz.game.GameResult;
import com.pelralin.quiz.utils.Constants;
import com.pelralin.quiz.utils.ModuleUtils;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Random;

public class SQLiteHelper extends OrmLiteSqliteOpenHelper {

    private final static String TAG = SQLiteHelper.class.getSimpleName();
    private final static String DATABASE_NAME = "kvizdroid.db";
    /**
     * Batch size for the row-by-row delete fallback used when clearing a table fails.
     */
    private final int BULK_DELETE = 100;
    private Context context;
    private RuntimeExceptionDao<Category, Integer> categoryDao;
    private RuntimeExceptionDao<Question, Integer> questionDao;
    private RuntimeExceptionDao<PlayerScore, Integer> scoreDao;
    private RuntimeExceptionDao<Quiz, Integer> quizDao;
    private RuntimeExceptionDao<AnsweredQuestion, Integer> answeredQuestionsDao;
    private RuntimeExceptionDao<LocalConfig, Integer> localConfigDao;
    /**
     * May stay null, in which case progress stages are simply not reported.
     */
    private DatabaseInitCallback progressCallback;

    public SQLiteHelper(Context context) {
        // The schema version comes from an integer resource, so raising that resource makes the
        // library call onUpgrade with the stored version as from.
        super(context, DATABASE_NAME, null, context.getResources().getInteger(R.integer.database_version), R.raw.ormlite_config);
        this.context = context;
    }

    public void setProgressCallback(DatabaseInitCallback callback) {
        this.progressCallback = callback;
    }

    /**
     * The stage is a string resource ID that the callback can turn into a message.
     */
    private void callBack(int stage) {
        if (progressCallback != null) {
            progressCallback.updateProgress(stage);
        }
    }

    /**
     * Creates all six tables, then inserts categories before questions, since insertQuestions
     * reads categories back from the database. A failed table creation is only printed, and
     * loading still runs.
     */
    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource) {
        callBack(R.string.creating_database);
        try {
            TableUtils.createTable(connectionSource, Category.class);
            TableUtils.createTable(connectionSource, Question.class);
            TableUtils.createTable(connectionSource, PlayerScore.class);
            TableUtils.createTable(connectionSource, Quiz.class);
            TableUtils.createTable(connectionSource, AnsweredQuestion.class);
            TableUtils.createTable(connectionSource, LocalConfig.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        insertCategories();
        callBack(R.string.loading_questions);
        insertQuestions();
    }

    /**
     * Returns the version from resources, the same value given to the superclass, not the version
     * stored on the device.
     */
    public int getDatabaseVersion() {
        return context.getResources().getInteger(R.integer.database_version);
    }

    /**
     * Each step checks from on its own, so the steps add up in order. A database at version 5 runs
     * the steps for below 6, 7, 8, 9, 10 and 11, skipping the earlier ones.
     */
    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource, int from, int to) {
        callBack(R.string.upgrading_database);
        // Before version 3 the category and question tables are dropped and rebuilt, then refilled
        // from resources.
        if (from < 3) {
            try {
                TableUtils.dropTable(connectionSource, Category.class, true);
                TableUtils.dropTable(connectionSource, Question.class, true);
                TableUtils.createTable(connectionSource, Category.class);
                TableUtils.createTable(connectionSource, Question.class);
            } catch (SQLException e) {
                e.printStackTrace();
            }
            insertCategories();
            callBack(R.string.loading_questions);
            insertQuestions();
        }
        if (from < 3) {
            // The scores table as version 3 had it: the steps below add the later columns.
            getScoreDao().executeRaw("CREATE TABLE scores (id INTEGER PRIMARY KEY, stars INTEGER, starsGained INTEGER, "
                    + "crowns INTEGER, crownsGained INTEGER, games INTEGER, gamesPlayed INTEGER)");
        }
        // Columns added by ALTER start as NULL in existing rows, so each is then set to 0.
        if (from < 4) {
            //Adding starsLocal & gamesLocal columns to scores table
            getScoreDao().executeRaw(String.format("ALTER TABLE %s ADD COLUMN %s INTEGER", "scores", PlayerScore.STARS_LOCAL));
            getScoreDao().executeRaw(String.format("ALTER TABLE %s ADD COLUMN %s INTEGER", "scores", PlayerScore.GAMES_LOCAL));
            getScoreDao().updateRaw(String.format("UPDATE %s SET %s = 0", "scores", PlayerScore.STARS_LOCAL));
            getScoreDao().updateRaw(String.format("UPDATE %s SET %s = 0", "scores", PlayerScore.GAMES_LOCAL));
        }
        if (from < 5) {
            //Adding best score column to scores table
            getScoreDao().executeRaw(String.format("ALTER TABLE %s ADD COLUMN %s INTEGER", "scores", PlayerScore.BEST_SCORE));
            getScoreDao().updateRaw(String.format("UPDATE %s SET %s = 0", "scores", PlayerScore.BEST_SCORE));
        }
        if (from < 6) {
            //Adding new game items columns to scores table
            getScoreDao().executeRaw(String.format("ALTER TABLE %s ADD COLUMN %s INTEGER", "scores", PlayerScore.POWERUP_FIFTY));
            getScoreDao().executeRaw(String.format("ALTER TABLE %s ADD COLUMN %s INTEGER", "scores", PlayerScore.POWERUP_DOUBLE_ANSWERS));
            getScoreDao().executeRaw(String.format("ALTER TABLE %s ADD COLUMN %s INTEGER", "scores", PlayerScore.POWERUP_DOUBLE_TIME));
            getScoreDao().updateRaw(String.format("UPDATE %s SET %s = 0", "scores", PlayerScore.POWERUP_FIFTY));
            getScoreDao().updateRaw(String.format("UPDATE %s SET %s = 0", "scores", PlayerScore.POWERUP_DOUBLE_ANSWERS));
            getScoreDao().updateRaw(String.format("UPDATE %s SET %s = 0", "scores", PlayerScore.POWERUP_DOUBLE_TIME));
        }
        if (from < 7) {
            //Adding new game items gained columns to scores table
            getScoreDao().executeRaw(String.format("ALTER TABLE %s ADD COLUMN %s INTEGER", "scores", PlayerScore.POWERUP_FIFTY_GAINED));
            getScoreDao().executeRaw(String.format("ALTER TABLE %s ADD COLUMN %s INTEGER", "scores", PlayerScore.POWERUP_DOUBLE_ANSWERS_GAINED));
            getScoreDao().executeRaw(String.format("ALTER TABLE %s ADD COLUMN %s INTEGER", "scores", PlayerScore.POWERUP_DOUBLE_TIME_GAINED));
            getScoreDao().updateRaw(String.format("UPDATE %s SET %s = 0", "scores", PlayerScore.POWERUP_FIFTY_GAINED));
            getScoreDao().updateRaw(String.format("UPDATE %s SET %s = 0", "scores", PlayerScore.POWERUP_DOUBLE_ANSWERS_GAINED));
            getScoreDao().updateRaw(String.format("UPDATE %s SET %s = 0", "scores", PlayerScore.POWERUP_DOUBLE_TIME_GAINED));
        }
        // Quiz history tables first appear at version 8.
        if (from < 8) {
            try {
                TableUtils.createTable(connectionSource, Quiz.class);
                TableUtils.createTable(connectionSource, AnsweredQuestion.class);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        if (from < 9) {
            try {
                TableUtils.createTable(connectionSource, LocalConfig.class);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }

        // A questions table that the step for 3 built anew has the column already.
        if (from >= 3 && from < 10) {
            //Adding used column to questions table
            getQuestionDao().executeRaw(String.format("ALTER TABLE %s ADD COLUMN %s INTEGER", "questions", Question.USE_COUNTER));
            getQuestionDao().updateRaw(String.format("UPDATE %s SET %s = 0", "questions", Question.USE_COUNTER));
        }
        // Any database older than 11 gets its questions and categories reloaded, which also
        // records the current device language.
        if (from < 11) {
            reloadQuestions();
        }
        // Schema steps beyond 11 are handed to a module-specific updater with the original from
        // and to values.
        if (to > 11) {
            DatabaseUpdaterBase updater = ModuleUtils.getDatabaseUpdater(context);
            updater.onUpgrade(this, sqLiteDatabase, connectionSource, from, to);
        }
        // A database at exactly 11 reloads only after the module updater has run, while older ones
        // reload before it.
        if (from == 11) {
            reloadQuestions();
        }
    }

    /**
     * Rebuilds the question content from resources and then drops any saved quiz that now points
     * at a missing question.
     */
    public void reloadQuestions() {
        callBack(R.string.reload_database_language);
        // Questions are cleared before categories, and categories are reinserted before questions,
        // because questions are loaded per stored category.
        deleteAllQuestions();
        deleteAllCategories();
        insertCategories();
        callBack(R.string.loading_questions);
        insertQuestions();

        // Stores the device's current language so the loaded content can be matched to it.
        LocalConfig config = getLocalConfig();
        config.setLanguage(Locale.getDefault().getLanguage());
        getLocalConfigDao().update(config);

        //Quizes that refer to questions which no longer exist are deleted together with their answered questions
        List<Quiz> quizes = getQuizes();
        for (Quiz quiz : quizes) {
            int brokenQuestions = 0;
            List<AnsweredQuestion> questions = getAnsweredQuestions(quiz);
            for (AnsweredQuestion question : questions) {
                try {
                    // The refresh rereads the question by its ID. A row that no longer exists
                    // either throws or leaves the correct answer null, and both cases count as
                    // broken.
                    getQuestionDao().refresh(question.getAnsweredQuestion());
                    if (question.getAnsweredQuestion().getAnswerCorrect() == null) {
                        brokenQuestions++;
                    }
                } catch (RuntimeException e) {
                    brokenQuestions++;
                }
            }
            // A single broken question removes the whole quiz together with all its answered
            // questions.
            if (brokenQuestions > 0) {
                getQuizDao().delete(quiz);
                getAnsweredQuestionsDao().delete(questions);
            }
        }
    }

    /**
     * Empties the table in one call. If that fails, it falls back to deleting every row in batches
     * of BULK_DELETE. For 250 rows, the batches would be 0–99, 100–199 and 200–249.
     */
    private void deleteAllCategories() {
        try {
            TableUtils.clearTable(getConnectionSource(), Category.class);
        } catch (SQLException e) {
            Log.e(TAG, "Error while clearing table: " + e.getMessage());
            List<Category> cats = getCategoryDao().queryForAll();
            for (int i = 0; i < cats.size(); i = i + BULK_DELETE) {
                getCategoryDao().delete(cats.subList(i, Math.min(cats.size(), i + BULK_DELETE)));
            }
        }
    }

    /**
     * Uses the same clear-then-batch-delete fallback as deleteAllCategories.
     */
    private void deleteAllQuestions() {
        try {
            TableUtils.clearTable(getConnectionSource(), Question.class);
        } catch (SQLException e) {
            Log.e(TAG, "Error while clearing table: " + e.getMessage());
            List<Question> questions = getQuestionDao().queryForAll();
            for (int i = 0; i < questions.size(); i = i + BULK_DELETE) {
                getQuestionDao().delete(questions.subList(i, Math.min(questions.size(), i + BULK_DELETE)));
            }
        }
    }

    /**
     * The three arrays are read in parallel, and category IDs are 1-based, so the first entries
     * become category 1. Unequal lengths stop loading with an IllegalStateException.
     */
    private void insertCategories() {
        String[] names = context.getResources().getStringArray(R.array.category_names);
        String[] csvs = context.getResources().getStringArray(R.array.category_csv);
        String[] formats = context.getResources().getStringArray(R.array.category_format);
        if (names.length != csvs.length || formats.length != names.length) {
            throw new IllegalStateException("String arrays for categories are not formed correctly. They must be equal in length");
        }
        List<Category> categories = new ArrayList<>();
        for (int i = 0; i < names.length; i++) {
            categories.add(new Category(i + 1, names[i], csvs[i], formats[i]));
        }
        getCategoryDao().create(categories);
    }

    /**
     * Collects the questions of every stored category into one list and writes them with a single
     * bulk create.
     */
    public void insertQuestions() {
        List<Category> categories = getAllCategories();
        List<Question> questions = new ArrayList<>();
        for (Category category : categories) {
            readCategoryQuestionsIntoList(category, questions);
        }
        getQuestionDao().create(questions);
    }

    /**
     * Each line of the category's CSV asset becomes one Question. A read error is printed, and the
     * lines read before it are kept. An error while closing is ignored.
     */
    private void readCategoryQuestionsIntoList(Category category, List<Question> questions) {
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(context.getAssets().open(category.getCsvFileName())));
            String line;
            while ((line = reader.readLine()) != null) {
                questions.add(new Question(line, category));
            }
        } catch (IOException ioex) {
            ioex.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException qiox) {
                }
            }
        }
    }


    public List<Category> getAllCategories() {
        return getCategoryDao().queryForAll();
    }

    /**
     * Each DAO getter follows the same pattern: the DAO is fetched on first use and reused
     * afterwards.
     */
    private RuntimeExceptionDao<Category, Integer> getCategoryDao() {
        if (categoryDao == null) {
            categoryDao = getRuntimeExceptionDao(Category.class);
        }
        return categoryDao;
    }

    private RuntimeExceptionDao<Question, Integer> getQuestionDao() {
        if (questionDao == null) {
            questionDao = getRuntimeExceptionDao(Question.class);
        }
        return questionDao;
    }

    private RuntimeExceptionDao<PlayerScore, Integer> getScoreDao() {
        if (scoreDao == null) {
            scoreDao = getRuntimeExceptionDao(PlayerScore.class);
        }
        return scoreDao;
    }

    private RuntimeExceptionDao<Quiz, Integer> getQuizDao() {
        if (quizDao == null) {
            quizDao = getRuntimeExceptionDao(Quiz.class);
        }
        return quizDao;
    }

    private RuntimeExceptionDao<AnsweredQuestion, Integer> getAnsweredQuestionsDao() {
        if (answeredQuestionsDao == null) {
            answeredQuestionsDao = getRuntimeExceptionDao(AnsweredQuestion.class);
        }
        return answeredQuestionsDao;
    }

    private RuntimeExceptionDao<LocalConfig, Integer> getLocalConfigDao() {
        if (localConfigDao == null) {
            localConfigDao = getRuntimeExceptionDao(LocalConfig.class);
        }
        return localConfigDao;
    }

    /**
     * The player's score lives in the row with ID 1. A fresh record is created the first time no
     * such row exists.
     */
    public PlayerScore getScore() {
        PlayerScore score = getScoreDao().queryForId(1);
        if (score == null) {
            score = new PlayerScore();
            getScoreDao().create(score);
        }
        return score;
    }

    /**
     * Applies the game result to the stored score and writes it back before returning it.
     */
    public PlayerScore getUpdatedScore(GameResult result) {
        PlayerScore score = getScore();
        score.gamePlayed(result);
        getScoreDao().update(score);
        return score;
    }

    public Category getCategory(int id) {
        return getCategoryDao().queryForId(id);
    }

    /**
     * Picks questions at random without repetition by removing each pick from the list. Callers
     * must not ask for more than the category holds, because nextInt(0) throws once the list is
     * empty.
     */
    public List<Question> getQuestions(Category category, int numberOfQuestions) {
        List<Question> allOfCategory = getQuestionsForCategory(category);
        List<Question> questions = new ArrayList<>();
        Random rnd = new Random();
        for (int i = 0; i < numberOfQuestions; i++) {
            questions.add(allOfCategory.remove(rnd.nextInt(allOfCategory.size())));
        }
        return questions;
    }

    /**
     * Mixes questions of the exact difficulty with those one level above and below. Within each
     * set, it prefers the least used questions and picks at random among equally used ones.
     */
    public List<Question> getQuestionsForDifficulty(Category category, int numberOfQuestions, int difficulty) {
        List<Question> exactQuestions = getQuestionsForCategoryWithDifficulty(category, difficulty);
        List<Question> adjacentQuestions = getQuestionsForCategoryWithDifficulty(category, difficulty - 1);
        adjacentQuestions.addAll(getQuestionsForCategoryWithDifficulty(category, difficulty + 1));
        // The exact share is rounded up. For example, a fraction of 0.75 with 10 requested gives
        // ceil(7.5) = 8 exact and 2 adjacent.
        int numberOfExactQuestions = (int) Math.ceil(numberOfQuestions * Constants.QUESTION_QUERY_PRECISION);
        int numberOfAdjacentQuestions = numberOfQuestions - numberOfExactQuestions;
        List<Question> questions = new ArrayList<>();
        Random rnd = new Random();
        // Any shortfall of exact questions moves to the adjacent quota. With 10 requested and only
        // 6 exact questions, all 6 are taken and 4 adjacent ones are needed.
        if (numberOfExactQuestions > exactQuestions.size()) {
            //We don't have enough *exact* questions
            questions.addAll(exactQuestions);
            numberOfAdjacentQuestions = numberOfQuestions - exactQuestions.size();
        } else {
            // The list arrives sorted by use counter, so it is consumed in groups with the same
            // counter. A random pick is made within the current group, and when the group runs
            // out, the next group from nextSetEnd is loaded.
            int useCounter = exactQuestions.get(0).getUsedCounter();
            int nextSetEnd = getSubsetEndPosition(exactQuestions, 0, useCounter);
            List<Question> subsetWithSameCounter = new ArrayList<>();
            subsetWithSameCounter.addAll(exactQuestions.subList(0, nextSetEnd));
            //Pick random questions, least used first
            while (numberOfExactQuestions > 0) {
                if (subsetWithSameCounter.isEmpty()) {
                    int oldIndex = nextSetEnd;
                    useCounter = exactQuestions.get(nextSetEnd).getUsedCounter();
                    nextSetEnd = getSubsetEndPosition(exactQuestions, oldIndex, useCounter);
                    subsetWithSameCounter.addAll(exactQuestions.subList(oldIndex, nextSetEnd));
                }
                questions.add(subsetWithSameCounter.remove(rnd.nextInt(subsetWithSameCounter.size())));
                numberOfExactQuestions--;
            }
        }
        // When adjacent questions are short too, all of them are added, and the result is smaller
        // than requested.
        if (numberOfAdjacentQuestions > adjacentQuestions.size()) {
            Log.e(TAG, "Not enough questions (including adjacent) for difficulty: " + difficulty + " in category " + category.getName());
            questions.addAll(adjacentQuestions);
        } else {
            // The adjacent list is the results for the level below followed by those for the level
            // above, each sorted on its own. A group keeps running while counters do not exceed
            // its first counter, so lower counters from the second part can join the group that
            // spans the joint.
            int useCounter = adjacentQuestions.get(0).getUsedCounter();
            int nextSetEnd = getSubsetEndPosition(adjacentQuestions, 0, useCounter);
            List<Question> subsetWithSameCounter = new ArrayList<>();
            subsetWithSameCounter.addAll(adjacentQuestions.subList(0, nextSetEnd));
            //Pick random questions, least used first
            while (numberOfAdjacentQuestions > 0) {
                if (subsetWithSameCounter.isEmpty()) {
                    int oldIndex = nextSetEnd;
                    useCounter = adjacentQuestions.get(nextSetEnd).getUsedCounter();
                    nextSetEnd = getSubsetEndPosition(adjacentQuestions, oldIndex, useCounter);
                    subsetWithSameCounter.addAll(adjacentQuestions.subList(oldIndex, nextSetEnd));
                }
                questions.add(subsetWithSameCounter.remove(rnd.nextInt(subsetWithSameCounter.size())));
                numberOfAdjacentQuestions--;
            }
        }
        // Every picked question gets use(this) before the final shuffle. The shuffle keeps the
        // returned order from following exact-then-adjacent or usage order.
        for (Question question : questions) {
            question.use(this);
        }
        Collections.shuffle(questions);
        return questions;
    }

    /**
     * Returns the index just past the run of questions whose counter is at most the given one. For
     * counters [0, 0, 1, 1, 2], with start 0 and counter 0, it returns 2.
     */
    private int getSubsetEndPosition(List<Question> questions, int startPosition, int counter) {
        int position = startPosition;
        while (position < questions.size() && questions.get(position).getUsedCounter() <= counter) {
            position++;
        }
        return position;
    }

    /**
     * Picks only the exact difficulty. If there are too few, it returns all of them in ascending
     * use-counter order instead of a random pick.
     */
    public List<Question> getQuestionsForDifficultyPrecise(Category category, int numberOfQuestions, int difficulty) {
        List<Question> questions = getQuestionsForCategoryWithDifficulty(category, difficulty);
        if (questions.size() < numberOfQuestions) {
            Log.e(TAG, "Not enough questions for difficulty: " + difficulty + " in category " + category.getName());
        } else {
            List<Question> filteredQuestions = new ArrayList<>();
            Random rnd = new Random();
            for (int i = 0; i < numberOfQuestions; i++) {
                filteredQuestions.add(questions.remove(rnd.nextInt(questions.size())));
            }
            return filteredQuestions;
        }
        return questions;
    }

    private List<Question> getQuestionsForCategory(Category category) {
        return getQuestionDao().queryForEq(Question.CATEGORY, category);
    }

    private List<Question> getQuestionsForCategoryWithDifficulty(Category category, int difficulty) {
        List<Question> questions;
        // Levels outside 1–4 yield an empty list, so asking for the neighbours of level 1 or level
        // 4 finds nothing on the missing side. A query error also gives an empty list.
        if (difficulty < 1 || difficulty > 4) {
            return new ArrayList<>();
        }
        try {
            QueryBuilder<Question, Integer> qb = getQuestionDao().queryBuilder();
            qb.where().eq(Question.CATEGORY, category).and().eq(Question.DIFFICULTY, difficulty);
            // The ascending use-counter order is what the grouping in getQuestionsForDifficulty
            // depends on.
            questions = qb.orderBy(Question.USE_COUNTER, true).query();
        } catch (SQLException e) {
            questions = new ArrayList<>();
        }
        return questions;
    }


    public void refresh(Category category) {
        getCategoryDao().refresh(category);
    }

    public Question getQuestion(int questionID) {
        return getQuestionDao().queryForId(questionID);
    }

    public void update(PlayerScore playerScore) {
        getScoreDao().update(playerScore);
    }

    /**
     * Once the history reaches QUIZ_HISTORY_SIZE, the quiz with the smallest timestamp is removed
     * before the new one is stored, so the count stays at that limit.
     */
    public void create(Quiz quiz) {
        List<Quiz> quizes = getQuizDao().queryForAll();
        if (quizes.size() == Constants.QUIZ_HISTORY_SIZE) {
            //We have 30 quizes already, let's first delete the oldest
            Quiz removeQuiz = null;
            for (Quiz q : quizes) {
                if (removeQuiz == null || removeQuiz.getTimestamp() > q.getTimestamp()) {
                    removeQuiz = q;
                }
            }
            if (removeQuiz != null) {
                deleteQuizAndQuestions(removeQuiz);
            }
        }
        getQuizDao().create(quiz);
    }

    /**
     * Deletes the quiz's answered questions first and then the quiz itself.
     */
    private void deleteQuizAndQuestions(Quiz removeQuiz) {
        List<AnsweredQuestion> questionsToRemove = getAnsweredQuestions(removeQuiz);
        getAnsweredQuestionsDao().delete(questionsToRemove);
        getQuizDao().delete(removeQuiz);
    }

    public void create(List<AnsweredQuestion> list) {
        getAnsweredQuestionsDao().create(list);
    }

    public List<Quiz> getQuizes() {
        return getQuizDao().queryForAll();
    }

    public List<AnsweredQuestion> getAnsweredQuestions(Quiz quiz) {
        return getAnsweredQuestionsDao().queryForEq(AnsweredQuestion.QUIZ, quiz);
    }

    public void refresh(Question question) {
        getQuestionDao().refresh(question);
    }

    /**
     * Settings live in the row with ID 1. If that row is missing, it is created with the device's
     * current language.
     */
    public LocalConfig getLocalConfig() {
        LocalConfig localConfig = getLocalConfigDao().queryForId(1);
        if (localConfig == null) {
            localConfig = new LocalConfig(Locale.getDefault().getLanguage());
            getLocalConfigDao().create(localConfig);
        }
        return localConfig;
    }

    public void update(Question question) {
        getQuestionDao().update(question);
    }

    /**
     * Keeps the order of the given IDs. The first ID with no stored question throws, so no partial
     * list is returned.
     */
    public List<Question> getQuestions(int[] currentQuestions) throws QuestionNotFoundException {
        List<Question> currentQuestionList = new ArrayList<>();
        for (int questionID : currentQuestions) {
            Question question = getQuestion(questionID);
            if (question == null) {
                throw new QuestionNotFoundException("Question with ID " + questionID + " was not found");
            }
            currentQuestionList.add(question);
        }
        return currentQuestionList;
    }
}
