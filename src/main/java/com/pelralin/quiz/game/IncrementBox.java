/*
 * Pairs an achievement id with the number of steps to advance that achievement by.
 */
package com.pelralin.quiz.game;

public class IncrementBox {

    public final int achievementId;

    public final int stepsToIncrease;

    public IncrementBox(int achievementId, int stepsToIncrease) {
        this.achievementId = achievementId;
        this.stepsToIncrease = stepsToIncrease;
    }

}
