/*
 * Builds the quiz history in the background. Each stored Quiz is paired with its answered
 * questions from the helper into a HistoryBag, and the list is sorted newest first. The list is
 * then given to the fragment on the main thread, but only when the fragment's checkTaskValidity
 * accepts this task.
 */
package com.pelralin.quiz.async;

import android.os.AsyncTask;

import com.pelralin.quiz.BaseToolbarActivity;
import com.pelralin.quiz.database.entities.AnsweredQuestion;
import com.pelralin.quiz.database.entities.Quiz;
import com.pelralin.quiz.fragments.QuizHistoryFragment;
import com.pelralin.quiz.game.HistoryBag;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class HistoryLoaderTask extends AsyncTask<Void, Void, List<HistoryBag>>{
    BaseToolbarActivity activity;
    QuizHistoryFragment fragment;

    public HistoryLoaderTask(BaseToolbarActivity activity, QuizHistoryFragment fragment) {
        this.activity = activity;
        this.fragment = fragment;
    }

    @Override
    protected List<HistoryBag> doInBackground(Void... params) {
        List<HistoryBag> history = new ArrayList<>();

        List<Quiz> historyQuizes = activity.getHelper().getQuizes();
        for (Quiz quiz : historyQuizes) {
            List<AnsweredQuestion> quizQuestions = activity.getHelper().getAnsweredQuestions(quiz);
            history.add(new HistoryBag(quiz, quizQuestions));
        }

        // newest first
        Collections.sort(history, new Comparator<HistoryBag>() {
            @Override
            public int compare(HistoryBag lhs, HistoryBag rhs) {
                // The sign of the long difference is returned instead of casting it to int, which
                // could overflow. Example: timestamps 1000 and 3000 give a difference of 2000, so
                // the result is 1 and the quiz at 3000 sorts first.
                long difference = rhs.quiz.getTimestamp() - lhs.quiz.getTimestamp();
                return difference > 0 ? 1 : (difference < 0 ? -1 : 0);
            }
        });

        return history;
    }

    @Override
    protected void onPostExecute(List<HistoryBag> history) {
        super.onPostExecute(history);

        if (fragment.checkTaskValidity(this)) {
            fragment.workDone(history);
        }
    }
}
