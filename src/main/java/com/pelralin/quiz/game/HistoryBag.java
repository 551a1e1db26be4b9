/*
 * Pairs a quiz with the list of questions answered in it. Both are fixed at construction, and the
 * list is held as given.
 */
package com.pelralin.quiz.game;

import com.pelralin.quiz.database.entities.AnsweredQuestion;
import com.pelralin.quiz.database.entities.Quiz;

import java.util.List;

public class HistoryBag {

    public final Quiz quiz;

    public final List<AnsweredQuestion> answeredQuestions;

    public HistoryBag(Quiz quiz, List<AnsweredQuestion> answeredQuestions) {
        this.quiz = quiz;
        this.answeredQuestions = answeredQuestions;
    }


}
