/*
 * Binds one answer string to its TextView and keeps the view's background and visibility in step
 * with two flags, checked and visible. click, uncheck and hide each change a flag and then redraw,
 * so after those calls the view matches the flags. reveal instead sets the green background
 * directly and starts an animation without touching the flags, and cancelAnimation stops that
 * animation.
 */
package com.pelralin.quiz.game;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.pelralin.quiz.R;
import com.pelralin.quiz.utils.ViewUtils;

public class GameAnswer {

    Context context;

    String answerText;

    boolean correct;

    boolean checked;

    boolean visible;

    TextView answerView;

    Animation animation;

    AnswerPosition position;

    public GameAnswer(Context ctx, String answer, boolean correct, TextView answerView, AnswerPosition position) {
        context = ctx;
        this.answerText = answer;
        this.correct = correct;
        this.answerView = answerView;
        this.answerView.setText(answerText);
        this.position = position;
        checked = false;
        visible = true;

        redrawTextView();
    }

    /**
     * The background comes from the position: normal when unchecked, green when checked and
     * correct, pink when checked and wrong. Hidden answers use INVISIBLE, so they keep their space
     * in the layout.
     */
    private void redrawTextView() {
        if (answerView != null) {
            if (checked) {
                if (correct) {
                    ViewUtils.setBackground(context, answerView, position.getCorrect());
                } else {
                    ViewUtils.setBackground(context, answerView, position.getWrong());
                }
            } else {
                ViewUtils.setBackground(context, answerView, position.getNormal());
            }
            if (visible) {
                answerView.setVisibility(View.VISIBLE);
            } else {
                answerView.setVisibility(View.INVISIBLE);
            }
        }
    }

    public void click() {
        checked = true;
        redrawTextView();
    }

    public void uncheck() {
        checked = false;
        redrawTextView();
    }

    public void hide() {
        visible = false;
        redrawTextView();
    }

    /**
     * Because checked is left unchanged, a later redraw replaces this green background with the
     * one the flags select.
     */
    public void reveal() {
        ViewUtils.setBackground(context, answerView, position.getCorrect());
        animation = AnimationUtils.loadAnimation(context, R.anim.anim_reveal_correct);
        answerView.startAnimation(animation);
    }

    /**
     * Clears the view's animation only if reveal has run, since animation is set nowhere else.
     */
    public void cancelAnimation() {
        if (animation != null) {
            answerView.clearAnimation();
        }
    }

}
