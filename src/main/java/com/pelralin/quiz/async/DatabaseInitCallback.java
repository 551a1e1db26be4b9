/*
 * Receives each database setup progress step as a string resource id to display.
 */
package com.pelralin.quiz.async;

public interface DatabaseInitCallback {
    public void updateProgress(int stringId);
}
