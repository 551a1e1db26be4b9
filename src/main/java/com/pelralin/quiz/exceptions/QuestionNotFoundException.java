/*
 * Checked throwable that only carries a message; callers must catch or declare it.
 */
package com.pelralin.quiz.exceptions;

public class QuestionNotFoundException extends Throwable {

    public QuestionNotFoundException(String s) {
        super(s);
    }

}
