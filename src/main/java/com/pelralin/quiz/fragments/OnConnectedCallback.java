/*
 * Events a host activity passes to its registered fragment: connection made, user loaded, score
 * saved, and score loaded.
 */
package com.pelralin.quiz.fragments;

import com.pelralin.quiz.database.entities.PlayerScore;
import com.pelralin.quiz.social.LoggedUser;

public interface OnConnectedCallback {

    public void onConnectedCalled();

    public void userLoaded(LoggedUser user);
    public void scoreSaved(PlayerScore score);
    public void scoreLoaded(PlayerScore score);

}
