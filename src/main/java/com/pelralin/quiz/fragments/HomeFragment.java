/*
 * Home screen whose three multiplayer buttons are enabled only while the host activity reports a
 * connection. The state is refreshed on each resume, or whenever updateMultiplayerButtons is
 * called from outside; onConnectedCalled leaves it unchanged.
 */
package com.pelralin.quiz.fragments;

import android.view.View;
import android.widget.Button;

import com.pelralin.quiz.R;
import com.pelralin.quiz.database.entities.PlayerScore;
import com.pelralin.quiz.social.LoggedUser;

public class HomeFragment extends BaseDrawerFragment {

    Button quickMultiplayer;
    Button inviteMultiplayer;
    Button showInvitations;

    public static HomeFragment newInstance() {
        return new HomeFragment();
    }

    @Override
    public void onResume() {

        super.onResume();
        // The check runs on every resume, so returning to this screen picks up the current
        // connection state.
        updateMultiplayerButtons();
    }

    /**
     * Needs prepareView to have bound the three buttons first; all three always share one enabled
     * state.
     */
    public void updateMultiplayerButtons() {
        if (activity.isConnected()) {
            quickMultiplayer.setEnabled(true);
            inviteMultiplayer.setEnabled(true);
            showInvitations.setEnabled(true);
        } else {
            quickMultiplayer.setEnabled(false);
            inviteMultiplayer.setEnabled(false);
            showInvitations.setEnabled(false);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_home;
    }

    @Override
    protected void prepareView(View v) {
        loadAd(v);
        quickMultiplayer = v.findViewById(R.id.button_multiplayer_quick);
        inviteMultiplayer = v.findViewById(R.id.button_multiplayer_invite);
        showInvitations = v.findViewById(R.id.button_show_invitations);
    }

    @Override
    public void onConnectedCalled() {

    }

    @Override
    public void userLoaded(LoggedUser user) {

    }

    @Override
    public void scoreSaved(PlayerScore score) {

    }

    @Override
    public void scoreLoaded(PlayerScore score) {

    }
}
