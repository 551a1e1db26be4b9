package com.pelralin.quiz.dialogs;

import com.pelralin.quiz.R;

/**
 * Asks to update the app when its question database differs from the server's. Its button closes
 * the game screen.
 */
public class RequestUpdateDialog extends MultiplayerErrorDialog {

    @Override
    protected int getMessage() {
        return R.string.dialog_request_update_message;
    }
}
