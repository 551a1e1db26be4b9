/*
 * Shared compile-time values: Bundle and Intent keys, scoring and timing numbers, request codes,
 * analytics labels and the SharedPreferences file name with its keys.
 */
package com.pelralin.quiz.utils;

public class Constants {

    /**
     * Both ad flags are compile-time constants, so branches on them are fixed when the app is
     * built.
     */
    public static final boolean ADS_DEVELOPMENT = false;
    public static final boolean ADS_DEVELOPMENT_SHOW = false;

    /**
     * Argument and extra keys are namespaced under com.pelralin.quiz; sender and reader must use
     * the same constant.
     */
    public static final String ARGUMENT_CATEGORY_ID = "com.pelralin.quiz.CategoryIdArgument";
    public static final String ARGUMENT_DIFFICULTY = "com.pelralin.quiz.DifficiltyArgument";
    public static final String ARGUMENT_TIMES = "com.pelralin.quiz.TimesArgument";
    public static final String ARGUMENT_QUESTION_IDS = "com.pelralin.quiz.QuestionIdsArgument";
    public static final String ARGUMENT_CORRECT = "com.pelralin.quiz.CorrectArgument";
    public static final String ARGUMENT_ANSWERED = "com.pelralin.quiz.AnsweredArgument";
    public static final String PREFERENCE_CANCELLED = "com.pelralin.quiz.PreferenceCancelled";

    public static final String EXTRA_GAME_MODE = "com.pelralin.quiz.ExtraGameMode";
    public static final String EXTRA_INVITATION_ID = "com.pelralin.quiz.ExtraInvitationId";
    public static final String EXTRA_POSITION = "com.pelralin.quiz.ExtraDrawerPosition";

    public static final int DEFAULT_SECONDS = 15;

    public static final int MAX_SUCCESS_BONUS = 15;
    public static final int MAX_TIME_BONUS = 15;
    public static final int MAX_BONUS_BASE = 8;
    public static final int MAX_BONUS_INCREMENT = 4;
    public static final int MAX_QUESTION_TIME_BONUS_BASE = 5;

    public static final int SECOND = 1000;
    public static final int TIME_LIMIT_WARNING = 3;
    public static final double QUESTION_QUERY_PRECISION = 0.8;

    public static final int REQUEST_ACHIEVEMENTS = 9002;
    public static final int REQUEST_LEADERBOARDS = 9003;

    public static final int REVEAL_TIME = 500;

    /**
     * PreferenceUtils opens the settings file by this name; renaming it starts from an empty store
     * and loses saved settings.
     */
    public static final String SHARED_PREFERENCES_NAME = "com.pelralin.quiz.SharedPreferences";

    /**
     * These keys locate stored values in that file, so changing one makes earlier saved values
     * unreachable and the read defaults apply.
     */
    public static final String PREFERENCES_SOUND = "com.pelralin.quiz.PreferencesSound";
    public static final String PREFERENCES_AUTO_NEXT = "com.pelralin.quiz.PreferencesAutoNext";
    public static final String PREFERENCES_ADS_BOUGHT = "com.pelralin.quiz.PreferencesAdsBought";
    /**
     * The value kept under this key is a FontStyle constant name, read back with
     * FontStyle.valueOf.
     */
    public static final String PREFERENCES_FONT_STYLE = "com.pelralin.quiz.PreferencesFontStyle";
    public static final int QUIZ_HISTORY_SIZE = 30;

    public static final int NOBODY_IS_THAT_FAST = 2;

    public static final String TEST_DEVICE_ID = "A8879D30CD7F3FF134B2F936A937F75D";
    public static final int TIMER_OVERHEAD = 900;

    public static final long DELAY_NEXT_CORRECT = 500;
    public static final long DELAY_NEXT_WRONG = 1500;

    public static final String GOOGLEANALYTICS_CATEGORY_GAME = "GameActivity";
    public static final String GOOGLEANALYTICS_EVENT_START = "Start";
    public static final String GOOGLEANALYTICS_EVENT_RESULT = "Result";
}
