/*
 * Achievements screen offering just a sign-in button; the host activity performs the sign-in and
 * reports back through onConnectedCalled.
 */
package com.pelralin.quiz.fragments;

import android.support.v4.app.Fragment;
import android.view.View;

import com.pelralin.quiz.BaseDrawerActivity;
import com.pelralin.quiz.R;
import com.pelralin.quiz.database.entities.PlayerScore;
import com.pelralin.quiz.social.LoggedUser;
import com.google.android.gms.common.SignInButton;

public class AchievementsFragment extends BaseDrawerFragment {

    SignInButton signInButton;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_achievements;
    }

    @Override
    protected void prepareView(View v) {
        // Only the click is wired here; the button stays visible until a connection is reported.
        signInButton = v.findViewById(R.id.button_login);
        signInButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                logIn();
            }
        });
    }

    public static Fragment newInstance() {
        return new AchievementsFragment();
    }

    /**
     * Goes straight to the host; the outcome arrives later through onConnectedCalled, not as a
     * return value.
     */
    private void logIn() {
        activity.logIn();
    }

    /**
     * After sign-in, the button is hidden and navigation goes to the drawer's achievements entry.
     */
    @Override
    public void onConnectedCalled() {
        signInButton.setVisibility(View.GONE);
        activity.onNavigationDrawerItemSelected(BaseDrawerActivity.ACHIEVEMENTS_POSITION);
    }

    /**
     * User and score events carry nothing this screen shows, so the remaining callbacks are empty.
     */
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
