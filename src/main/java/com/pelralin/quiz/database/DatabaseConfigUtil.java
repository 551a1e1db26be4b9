package com.pelralin.quiz.database;

import com.pelralin.quiz.database.entities.AnsweredQuestion;
import com.pelralin.quiz.database.entities.Category;
import com.pelralin.quiz.database.entities.LocalConfig;
import com.pelralin.quiz.database.entities.PlayerScore;
import com.pelralin.quiz.database.entities.Question;
import com.pelralin.quiz.database.entities.Quiz;
import com.j256.ormlite.android.apptools.OrmLiteConfigUtil;

/**
 * Used to generate the respective configs for the database that will be used
 * making this more efficient
 */
public class DatabaseConfigUtil extends OrmLiteConfigUtil {
    /**
     * Every persisted entity must be listed here. An entity left out gets no entry in the
     * generated config.
     */
    private static final Class<?>[] classes = new Class[]{
            Category.class,
            Question.class,
            PlayerScore.class,
            Quiz.class,
            AnsweredQuestion.class,
            LocalConfig.class
    };

    /**
     * Writes the ORMLite config file for the entity classes
     */
    public static void main(String[] args) throws Exception {
        // Run as a standalone program. Rerun it after changing fields of any listed entity so the
        // config file matches.
        writeConfigFile("ormlite_config.txt", classes);
    }
}
