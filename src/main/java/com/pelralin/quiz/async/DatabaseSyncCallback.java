/*
 * Told each progress message id while the database loads, and then once when loading finishes.
 */
package com.pelralin.quiz.async;

public interface DatabaseSyncCallback {
    public void updateProgressText(int id);
    public void loaded();
}
