/*
 * Shows a progress screen while DatabaseInitTask prepares the database, then starts HomeActivity
 * and finishes. An invitation id or parcelled invitation from the launching intent is kept in
 * fields and copied onto the HomeActivity intent, so an invitation survives this startup step.
 */
package com.pelralin.quiz;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.pelralin.quiz.async.DatabaseInitTask;
import com.pelralin.quiz.async.DatabaseSyncCallback;
import com.pelralin.quiz.database.entities.PlayerScore;
import com.pelralin.quiz.utils.Constants;
import com.google.android.gms.games.multiplayer.Invitation;

public class InitActivity extends BaseToolbarActivity implements DatabaseSyncCallback {
    private static final String TAG = InitActivity.class.getSimpleName();

    String invitationId;
    Invitation invitation;

    TextView progressText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        invitationId = getIntent().getStringExtra(Constants.EXTRA_INVITATION_ID);
        invitation = getIntent().getParcelableExtra("invitation");

        progressText = findViewById(R.id.text_progress);

        // The task reports back through updateProgressText and loaded from DatabaseSyncCallback.
        new DatabaseInitTask(this,getHelper()).execute();
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_init;
    }

    @Override
    public void scoreSaved(Boolean success, PlayerScore score) {
        // score saving is not handled here
    }

    @Override
    protected void onStart() {
        super.onStart(false);
    }

    @Override
    public void updateProgressText(int resource) {
        if (progressText != null) {
            progressText.setText(resource);
        }
    }

    @Override
    public void loaded() {
        Intent i = new Intent(this,HomeActivity.class);
        // Each extra is copied only when present, so HomeActivity falls back to its defaults
        // otherwise.
        if (invitationId != null) {
            i.putExtra(Constants.EXTRA_INVITATION_ID,invitationId);
        }
        if (invitation != null) {
            i.putExtra("invitation",invitation);
        }

        startActivity(i);
        // finish removes this screen from the back stack, so leaving home does not return here.
        finish();
    }
}
