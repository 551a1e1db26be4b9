/*
 * Waiting screen that only inflates fragment_waiting; prepareView and all four connection and
 * score callbacks are empty, so it shows a static layout and reacts to none of those events.
 */
package com.pelralin.quiz.fragments;

import android.view.View;

import com.pelralin.quiz.R;
import com.pelralin.quiz.database.entities.PlayerScore;
import com.pelralin.quiz.social.LoggedUser;

public class WaitingRoomFragment extends BaseToolbarFragment {
    /**
     * Factory with no arguments, since the fragment holds no state.
     */
    public static WaitingRoomFragment newInstance(){
        return new WaitingRoomFragment();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_waiting;
    }

    @Override
    protected void prepareView(View view) {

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
