/*
 * Shows the account screen: local scores, plus either the signed-in user's name and icon or a
 * sign-in button. The buttons call into the host activity, and its callbacks (onConnectedCalled,
 * userLoaded, scoreSaved, scoreLoaded) update the panels afterwards. Logging out with an unsaved
 * score first asks the activity to save. When that save is reported as pending, a progress dialog
 * stays open and the logout itself finishes in scoreSaved.
 */
package com.pelralin.quiz.fragments;

import android.app.ProgressDialog;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelralin.quiz.R;
import com.pelralin.quiz.database.entities.PlayerScore;
import com.pelralin.quiz.social.LoggedUser;
import com.google.android.gms.common.SignInButton;

public class AccountFragment extends BaseDrawerFragment {

    private static final String TAG = AccountFragment.class.getSimpleName();

    LinearLayout loggedIn;
    RelativeLayout loggedOut;

    SignInButton logInButton;
    Button logOutButton;

    ImageView userIcon;
    TextView userName;

    TextView stars;
    TextView starsLocal;
    TextView crowns;

    /**
     * Non-null only while a logout waits for a pending save; scoreSaved treats a showing dialog as
     * the cue to finish that logout.
     */
    ProgressDialog loggingOutDialog;

    public static AccountFragment newInstance() {
        return new AccountFragment();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_my_account;
    }

    @Override
    protected void prepareView(View v) {
        loggedIn = v.findViewById(R.id.layout_logged_in);
        loggedOut = v.findViewById(R.id.layout_logged_out);

        logInButton = v.findViewById(R.id.button_login);
        logOutButton = v.findViewById(R.id.button_logout);

        logOutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                logOut();
            }
        });

        logInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                logIn();
            }
        });

        userIcon = v.findViewById(R.id.image_user_icon);
        userName = v.findViewById(R.id.text_user_name);

        stars = v.findViewById(R.id.text_total_stars);
        starsLocal = v.findViewById(R.id.text_total_stars_local);
        crowns = v.findViewById(R.id.text_total_crowns);

        // Local scores are shown first regardless of sign-in state; scoreLoaded and scoreSaved
        // refresh these counts later.
        PlayerScore localScore = activity.getHelper().getScore();
        showPlayerScore(localScore);

        if(activity != null && activity.isConnected()) {
            showLoggedIn();

            // The user may not be loaded yet when connected; userLoaded fills in the name and icon
            // once it arrives.
            LoggedUser user = activity.getLoggedUser();
            if(user != null) {
                displayUser(user);
            }

        } else {
            showLoggedOut();
        }
    }

    private void showPlayerScore(PlayerScore playerScore) {
        // Each count is formatted with %d, which uses the default locale's digits.
        stars.setText(String.format("%d", playerScore.getStars()));
        starsLocal.setText(String.format("%d", playerScore.getStarsLocal()));
        crowns.setText(String.format("%d", playerScore.getCrowns()));
    }

    private void logOut() {
        if(activity != null) {
            PlayerScore localScore = activity.getHelper().getScore();
            // A score already marked saved allows an immediate logout; otherwise a save is
            // requested first.
            if(!localScore.isSaved()) {
                Log.d(TAG, "logging out, score is not saved - saving and showing dialog");
                // A true result is treated as a save still in progress, so the logout is deferred
                // to scoreSaved behind an indeterminate progress dialog; false means nothing is
                // pending and the logout happens now.
                boolean cloud = activity.requestSaveGame();
                if(cloud) {
                    loggingOutDialog = ProgressDialog.show(getActivity(),
                            getActivity().getResources().getString(R.string.dialog_logout_title),
                            null, true);
                } else {
                    activity.logOut();
                    PlayerScore score = activity.getHelper().getScore();
                    showPlayerScore(score);
                }
            } else {
                activity.logOut();
                PlayerScore score = activity.getHelper().getScore();
                showPlayerScore(score);
            }
        }
        // The logged-out panel is shown at once, even while a deferred logout still waits on
        // scoreSaved.
        showLoggedOut();
    }

    private void logIn() {
        if(activity != null) {
            activity.logIn();
        }
    }

    private void showLoggedIn() {
        loggedIn.setVisibility(View.VISIBLE);
        loggedOut.setVisibility(View.GONE);
    }

    private void showLoggedOut() {
        // Name and icon are cleared so the previous user's details do not linger if the panels are
        // switched back.
        userName.setText("");
        userIcon.setImageBitmap(null);
        loggedIn.setVisibility(View.GONE);
        loggedOut.setVisibility(View.VISIBLE);
    }

    @Override
    public void onConnectedCalled() {
        showLoggedIn();
    }

    @Override
    public void userLoaded(LoggedUser user) {
        displayUser(user);
    }

    private void displayUser(LoggedUser user) {
        userIcon.setImageBitmap(user.userIcon);
        userName.setText(user.userName);
    }

    @Override
    public void scoreSaved(PlayerScore score) {
        showPlayerScore(score);
        // Only a showing dialog means a logout is pending; ordinary saves just refresh the counts
        // above.
        if(loggingOutDialog != null && loggingOutDialog.isShowing()) {
            Log.d(TAG, "score saved before logout, dismissing dialog");
            loggingOutDialog.dismiss();
            // Cleared before activity.logOut so a later scoreSaved call does not run the logout a
            // second time.
            loggingOutDialog = null;
            activity.logOut();
            PlayerScore s = activity.getHelper().getScore();
            showPlayerScore(s);
        }
    }

    @Override
    public void scoreLoaded(PlayerScore score) {
        showPlayerScore(score);
    }
}
