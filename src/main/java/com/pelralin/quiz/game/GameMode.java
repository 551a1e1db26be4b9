/*
 * Enumerates the four modes a game can be started in.
 */
package com.pelralin.quiz.game;

public enum GameMode {

    SINGLEPLAYER, QUICK_MULTIPLAYER, ACCEPT_INVITATION, INVITE_MULTIPLAYER

}
