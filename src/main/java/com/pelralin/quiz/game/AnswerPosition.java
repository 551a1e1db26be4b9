/*
 * Maps the four answer slots, 0 to 3, to positions A to D. Each position carries three background
 * drawables: white for an unchecked answer, green for a correct pick and pink for a wrong one.
 * GameAnswer asks its position for these whenever it redraws its view.
 */
package com.pelralin.quiz.game;

import com.pelralin.quiz.R;

public enum AnswerPosition {

    A, B, C, D;

    private int normal;

    private int correct;

    private int wrong;

    static {
        // The static block fills in every drawable id once, when the enum class is initialized.
        A.normal = R.drawable.btn_optiona_white;
        B.normal = R.drawable.btn_optionb_white;
        C.normal = R.drawable.btn_optionc_white;
        D.normal = R.drawable.btn_optiond_white;
        A.correct = R.drawable.btn_optiona_green;
        B.correct = R.drawable.btn_optionb_green;
        C.correct = R.drawable.btn_optionc_green;
        D.correct = R.drawable.btn_optiond_green;
        A.wrong = R.drawable.btn_optiona_pink;
        B.wrong = R.drawable.btn_optionb_pink;
        C.wrong = R.drawable.btn_optionc_pink;
        D.wrong = R.drawable.btn_optiond_pink;
    }

    /**
     * The slot index is the order of the answer views, and any value outside 0 to 3 throws.
     */
    public static AnswerPosition fromInt(int pos) {
        switch (pos) {
            case 0:
                return A;
            case  1:
                return B;
            case 2:
                return C;
            case 3:
                return D;
            default:
                throw new IllegalArgumentException("Only values between 0 and 3 have a representative. Given value was: " + pos);
        }
    }

    public int getNormal() {
        return normal;
    }

    public int getCorrect() {
        return correct;
    }

    public int getWrong() {
        return wrong;
    }

}
