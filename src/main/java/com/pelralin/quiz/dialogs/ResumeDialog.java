/*
 * Shows a prompt that cannot be cancelled, whose only button resumes the timer of the fragment set
 * as this dialog's target.
 */
package com.pelralin.quiz.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.pelralin.quiz.R;
import com.pelralin.quiz.fragments.QuestionFragment;

/**
 * Asks to go on with a paused question. Its button resumes the timer of the target
 * QuestionFragment.
 */
public class ResumeDialog extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Back and outside taps cannot dismiss the dialog, so the button is the only way back to
        // the timed question.
        setCancelable(false);
        return new AlertDialog.Builder(getActivity())
                .setMessage(R.string.dialog_resume_message)
                .setPositiveButton(R.string.dialog_resume_button, new DialogInterface.OnClickListener() {
                    // The target fragment must be a QuestionFragment set before showing. Any other
                    // target fails the cast, and no target at all fails the call.
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ((QuestionFragment) getTargetFragment()).resumeTimer();
                    }
                })
                .create();
    }
}
