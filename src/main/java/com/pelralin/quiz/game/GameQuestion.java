/*
 * Runs one question of a game. The constructor shows as many answer views as the question has
 * answers, hides the rest and deals the answers into them in random order. checkAnswer, skip and
 * timedOut record the outcome and the tick it happened on, and the three powerups change the
 * attempts, the available time or the visible answers. getPoints, isCorrectAnswer and
 * getSelectedAnswer then read the result. A question counts as answered only when the right answer
 * is picked or the attempts run out, and all three readers depend on that state.
 */
package com.pelralin.quiz.game;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.pelralin.quiz.database.entities.Question;
import com.pelralin.quiz.utils.Constants;
import com.pelralin.quiz.views.DifficultyView;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class GameQuestion {
    Random random;

    public final Question question;

    GameAnswer[] answers;

    Context context;

    boolean answered;

    int tickOfAnswer;

    /**
     * One attempt by default; the double-answer powerup raises it to two.
     */
    int remainingAttempts = 1;

    boolean timePowerupUsed = false;

    boolean doublePowerupUsed = false;

    boolean fiftyPowerupUsed = false;

    /**
     * answerViews must hold at least getAnswerCount views, and a question with more than four
     * answers makes AnswerPosition.fromInt throw.
     */
    public GameQuestion(Question question, Context ctx,
                        List<TextView> answerViews, DifficultyView difficultyView) {
        random = new Random();
        this.question = question;
        context = ctx;
        answers = new GameAnswer[question.getAnswerCount()];
        for (int i = 0; i < question.getAnswerCount(); i++) {
            answerViews.get(i).setVisibility(View.VISIBLE);
        }
        for (int i = question.getAnswerCount(); i < answerViews.size(); i++) {
            answerViews.get(i).setVisibility(View.GONE);
        }

        setRandomAnswerPositions(answers, answerViews);
        difficultyView.setDifficulty(question.getDifficulty());
    }

    /**
     * Each pass removes a random remaining answer string, so each answer appears exactly once. The
     * correct flag comes from text equality with getAnswerCorrect, so any answer with the same
     * text as the correct one is also marked correct.
     */
    private void setRandomAnswerPositions(GameAnswer[] answers, List<TextView> answerViews) {
        List<String> answersList = question.asStringArray();
        for (int i = 0; i < question.getAnswerCount(); i++) {
            String answer = answersList.remove(random.nextInt(answersList.size()));
            answers[i] = new GameAnswer(context, answer, answer.equals(question.getAnswerCorrect()),
                    answerViews.get(i), AnswerPosition.fromInt(i));
        }
    }

    /**
     * Returns true when the question is finished: either the pick was correct or it used the last
     * attempt. With two attempts, a wrong first pick returns false and stays marked pink until the
     * next call unchecks it.
     */
    public boolean checkAnswer(int answer, final int tick) {
        // Unchecking first keeps at most one answer checked, which isCorrectAnswer and
        // getSelectedAnswer rely on.
        uncheckAnswers();
        answers[answer].click();
        remainingAttempts--;
        boolean result;
        if (remainingAttempts == 0 || answers[answer].correct) {
            answered = true;
            tickOfAnswer = tick;
            result = true;
        } else {
            result = false;
        }
        return result;
    }

    /**
     * Leaves the question unanswered, so it scores zero points.
     */
    public void skip(final int tick) {
        tickOfAnswer = tick;
        answered = false;
    }

    /**
     * Keeps the tick of an earlier answer instead of overwriting it with the timeout tick.
     */
    public void timedOut(final int tick) {
        if (!answered) {
            tickOfAnswer = tick;
        }
    }

    public boolean isCorrectAnswer() {
        boolean result = false;
        if (isAnswered()) {
            for (GameAnswer answer : answers) {
                if (answer.checked) {
                    result = answer.correct;
                    break;
                }
            }
        }
        return result;
    }

    public String getSelectedAnswer() {
        String result = null;
        if (isAnswered()) {
            for (GameAnswer answer : answers) {
                if (answer.checked) {
                    result = answer.answerText;
                    break;
                }
            }
        }
        return result;
    }

    public int getAnswerTime() {
        return tickOfAnswer;
    }

    /**
     * With the time powerup the limit is twice DEFAULT_SECONDS.
     */
    public int getAvailableTime() {
        int result = Constants.DEFAULT_SECONDS;
        if (usedTimePowerup()) {
            result = 2 * Constants.DEFAULT_SECONDS;
        }
        return result;
    }

    private boolean usedTimePowerup() {
        return timePowerupUsed;
    }

    public void useTimePowerup() {
        timePowerupUsed = true;
    }

    /**
     * Hides false answers at random until only one is left. With four answers and three false, two
     * are hidden; with two answers, none are. A second call does nothing.
     */
    public void useFiftyPowerup() {
        if (!fiftyPowerupUsed) {
            fiftyPowerupUsed = true;
            hideFalse(getFalseAnswers());
        }
    }

    private List<GameAnswer> getFalseAnswers() {
        List<GameAnswer> result = new ArrayList<>();
        for (GameAnswer answer : answers) {
            if (!answer.correct) {
                result.add(answer);
            }
        }
        return result;
    }

    private void hideFalse(List<GameAnswer> falseAnswers) {
        while (falseAnswers.size() > 1) {
            falseAnswers.remove(random.nextInt(falseAnswers.size())).hide();
        }
    }

    /**
     * Adds an attempt only while attempts remain, and only once per question.
     */
    public void useDoubleAnswerPowerup() {
        if (remainingAttempts > 0 && !doublePowerupUsed) {
            doublePowerupUsed = true;
            remainingAttempts++;
        }
    }

    public boolean isAnswered() {
        return answered;
    }

    /**
     * Points are twice the difficulty plus the time bonus, given only for an answered, correct
     * question. For example, difficulty 3 answered at tick 8 gives 6 plus a bonus of 4, for 10
     * points.
     */
    public int getPoints() {
        int points = 0;
        if (answered && isCorrectAnswer()) {
            points = question.getDifficulty() * 2 + getTimeBonus();
        }
        return points;
    }

    private int getTimeBonus() {
        final int minimumAnswerTime = 2;
        final int defaultTime = 15;
        // Tick 2 gives the full bonus of difficulty + 5. Ticks past 15, reached with the time
        // powerup, give none.
        double percentsRemainingTime = ((double) Math.max(0, defaultTime - tickOfAnswer)) / (defaultTime - minimumAnswerTime);
        final int bonusFactor = 5;
        // For difficulty 3 at tick 8, this gives 8 × 7/13 ≈ 4.3, which is floored to 4.
        int maxBonus = question.getDifficulty() + bonusFactor;
        return (int) (Math.floor(maxBonus * percentsRemainingTime));
    }

    private void uncheckAnswers() {
        for (GameAnswer answer : answers) {
            answer.uncheck();
        }
    }

    /**
     * Animates the correct answer only when the picked answer is not correct, including when
     * nothing was picked.
     */
    public void revealCorrect() {
        if (!isCorrectAnswer()) {
            for (GameAnswer answer : answers) {
                if (answer.correct) {
                    answer.reveal();
                }
            }
        }
    }

    public void cancelAnimations() {
        for (GameAnswer answer : answers) {
            answer.cancelAnimation();
        }
    }
}
