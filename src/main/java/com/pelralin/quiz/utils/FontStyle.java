/*
 * Three text size choices, each tying a theme style, a display title and a text size dimension.
 */
package com.pelralin.quiz.utils;

import com.pelralin.quiz.R;

public enum FontStyle {

    /**
     * PreferenceUtils stores these by constant name, so renaming a constant breaks reading a saved
     * choice.
     */
    Small(R.style.FontStyle_Small, "Small", R.dimen.text_size_small),
    Medium(R.style.FontStyle_Medium, "Medium", R.dimen.text_size_medium),
    Large(R.style.FontStyle_Large, "Large", R.dimen.text_size_large);

    private int resId;
    private String title;
    private int fontSizeId;

    FontStyle(int resId, String title, int fontSizeId) {
        this.resId = resId;
        this.title = title;
        this.fontSizeId = fontSizeId;
    }

    public int getResId() {
        return resId;
    }

    public String getTitle() {
        return title;
    }

    public int getFontSizeId() {
        return fontSizeId;
    }
}
