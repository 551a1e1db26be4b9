package com.pelralin.quiz.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.pelralin.quiz.R;

/**
 * Tells that the multiplayer game could not go on. Its button closes the game screen the way Back
 * does, leaving the room.
 */
public class MultiplayerErrorDialog extends DialogFragment {

    protected int getMessage() {
        return R.string.dialog_multiplayer_error_message;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        setCancelable(false);
        return new AlertDialog.Builder(getActivity())
                .setMessage(getMessage())
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        getActivity().onBackPressed();
                    }
                })
                .create();
    }
}
