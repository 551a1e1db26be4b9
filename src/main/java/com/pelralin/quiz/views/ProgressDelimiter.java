/*
 * Sizes four caller-supplied bars to show quiz progress: each bar gets zero width and a
 * LinearLayout weight equal to its count, so its share of the row matches its share of all
 * questions. Each answer call moves one question from unanswered to another count and reapplies
 * the weights.
 */
package com.pelralin.quiz.views;

import android.view.View;
import android.widget.LinearLayout;

public class ProgressDelimiter {

    int correct = 0;
    int wrong = 0;
    int skipped = 0;
    int unanswered;
    int totalQuestions;

    View correctView;
    View wrongView;
    View skippedView;
    View unansweredView;

    public ProgressDelimiter(View correctView, View wrongView, View skippedView, View unansweredView, int totalQuestions) {
        this.correctView = correctView;
        this.wrongView = wrongView;
        this.skippedView = skippedView;
        this.unansweredView = unansweredView;
        // All questions start unanswered, so on the first redraw that bar alone has nonzero weight
        // and fills the row.
        this.unanswered = totalQuestions;
        this.totalQuestions = totalQuestions;

        redraw();
    }

    /**
     * With 10 questions, 3 correct and 1 wrong, the weights are 3, 1, 0 and 6, so the correct bar
     * fills 30% of the row and the skipped bar gets no width.
     */
    private void redraw() {
        correctView.setLayoutParams(new LinearLayout.LayoutParams(
                0,
                LinearLayout.LayoutParams.MATCH_PARENT,
                correct
        ));
        wrongView.setLayoutParams(new LinearLayout.LayoutParams(
                0,
                LinearLayout.LayoutParams.MATCH_PARENT,
                wrong
        ));
        skippedView.setLayoutParams(new LinearLayout.LayoutParams(
                0,
                LinearLayout.LayoutParams.MATCH_PARENT,
                skipped
        ));
        unansweredView.setLayoutParams(new LinearLayout.LayoutParams(
                0,
                LinearLayout.LayoutParams.MATCH_PARENT,
                unanswered
        ));
    }

    public void correctAnswered() {
        this.correct++;
        this.unanswered--;

        redraw();
    }

    public void wrongAnswered() {
        this.wrong++;
        this.unanswered--;

        redraw();
    }

    public void skippedAnswered() {
        this.skipped++;
        this.unanswered--;

        redraw();
    }
}
