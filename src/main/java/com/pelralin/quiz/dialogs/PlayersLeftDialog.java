package com.pelralin.quiz.dialogs;

import com.pelralin.quiz.R;

/**
 * Tells that the other players left. Its button closes the game screen.
 */
public class PlayersLeftDialog extends MultiplayerErrorDialog {

    @Override
    protected int getMessage() {
        return R.string.dialog_players_left_message;
    }
}
