/*
 * Stores a finished game as history in the background. First it writes a Quiz with the current
 * time, total time, stars and category. Then it writes one AnsweredQuestion per finished
 * GameQuestion, each linked to that Quiz.
 */
package com.pelralin.quiz.async;

import android.os.AsyncTask;

import com.pelralin.quiz.BaseToolbarActivity;
import com.pelralin.quiz.database.entities.AnsweredQuestion;
import com.pelralin.quiz.database.entities.Category;
import com.pelralin.quiz.database.entities.Quiz;
import com.pelralin.quiz.game.GameQuestion;
import com.pelralin.quiz.game.GameResult;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class SaveHistoryTask extends AsyncTask<Void, Void, Void> {
    BaseToolbarActivity activity;
    GameResult result;
    Category category;
    List<GameQuestion> finishedQuestions;

    public SaveHistoryTask(BaseToolbarActivity activity,
                           GameResult result,
                           Category category,
                           List<GameQuestion> finishedQuestions) {
        this.activity = activity;
        this.result = result;
        this.category = category;
        this.finishedQuestions = finishedQuestions;
    }

    @Override
    protected Void doInBackground(Void... params) {
        Calendar c = Calendar.getInstance();
        Quiz finishedQuiz = new Quiz(c.getTimeInMillis(), result.getTotalTime(), result.getStars(), category);
        // The answered questions are built with finishedQuiz as their quiz, so it is written
        // before them.
        activity.getHelper().create(finishedQuiz);

        List<AnsweredQuestion> answeredQuestionList = new ArrayList<>();
        for (GameQuestion answeredQuestion : finishedQuestions) {
            // Each record keeps the answer time, the selected answer (which may be null) and the
            // question entity.
            answeredQuestionList.add(new AnsweredQuestion(answeredQuestion.getAnswerTime(),
                    answeredQuestion.getSelectedAnswer(), answeredQuestion.question, finishedQuiz));
        }
        activity.getHelper().create(answeredQuestionList);

        return null;
    }
}
