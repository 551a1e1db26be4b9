/*
 * Shows a difficulty rating as a row of MAX_DIFFICULTY inflated star views, rebuilt on each
 * setDifficulty call: unlit stars come first, then as many lit stars as the difficulty, so the lit
 * ones sit on the right.
 */
package com.pelralin.quiz.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.pelralin.quiz.R;

public class DifficultyView extends LinearLayout {

    ViewGroup parentLayout;
    int difficulty = 1;
    final int MAX_DIFFICULTY = 4;
    View[] stars = new View[MAX_DIFFICULTY];

    public DifficultyView(Context context) {
        super(context);
    }

    public DifficultyView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setParentLayout(ViewGroup parent) {
        this.parentLayout = parent;
    }

    /**
     * Values from 0 to MAX_DIFFICULTY keep both loops inside stars; for difficulty 1, indices 0 to
     * 2 get the off star and index 3 gets the on star.
     */
    public void setDifficulty(int difficulty) {
        this.difficulty = difficulty;
        removeAllViews();

        for (int i = 0; i < MAX_DIFFICULTY - this.difficulty; i++) {
            stars[i] = LayoutInflater.from(getContext()).inflate(R.layout.difficulty_star_off, this, false);
            addView(stars[i]);
        }
        for (int i = MAX_DIFFICULTY - this.difficulty; i < MAX_DIFFICULTY; i++) {
            stars[i] = LayoutInflater.from(getContext()).inflate(R.layout.difficulty_star_on, this, false);
            addView(stars[i]);
        }

        invalidate();
    }
}
