/*
 * Sets up a subclass's layout with a toolbar as the action bar and builds a Google API client for
 * games, profile and app-folder storage. The client connects in onStart unless a stored
 * "cancelled" flag is set: a cancelled sign-in or logOut sets it, and a successful connection
 * clears it. A failed connection starts a sign-in resolution on the first automatic attempt or
 * after logIn, and onActivityResult handles its outcome. The class also lazily holds a database
 * helper, released in onDestroy, and passes score save and load requests to the application
 * object.
 */
package com.pelralin.quiz;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;

import com.pelralin.quiz.async.LoadProfilePictureTask;
import com.pelralin.quiz.database.SQLiteHelper;
import com.pelralin.quiz.database.entities.PlayerScore;
import com.pelralin.quiz.fragments.OnConnectedCallback;
import com.pelralin.quiz.social.LoggedUser;
import com.pelralin.quiz.utils.Constants;
import com.pelralin.quiz.utils.GameUtils;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.drive.Drive;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesActivityResultCodes;
import com.google.android.gms.plus.Plus;
import com.google.android.gms.plus.model.people.Person;
import com.j256.ormlite.android.apptools.OpenHelperManager;

/**
 * This class forms the basis for the toolbar implementation that is used by the application.
 * All the basic structural code here is also part of this class (toolbar implementation)
 * so that it can be easily shared between all the screens that need it.
 */
public abstract class BaseToolbarActivity extends AppCompatActivity implements
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {

    private static final String TAG = BaseToolbarActivity.class.getSimpleName();

    protected GoogleApiClient apiClient;

    /**
     * Request code given to the sign-in resolution; onActivityResult ignores results with any
     * other code.
     */
    private static int RC_SIGN_IN = 9001;

    Toolbar toolbar;

    SQLiteHelper helper;

    LoggedUser user;

    /**
     * Stays true while a resolution screen is pending, so failures reported in the meantime do not
     * start a second one.
     */
    private boolean mResolvingConnectionFailure = false;
    /**
     * Lets only the first failure start a resolution without user action; it is cleared once that
     * attempt begins.
     */
    private boolean mAutoStartSignInflow = true;
    private boolean mSignInClicked = false;

    /**
     * May be null; it is told about each connection and each successful score load.
     */
    OnConnectedCallback onConnectedCallback;

    public void setOnConnectedCallback(OnConnectedCallback onConnectedCallback) {
        this.onConnectedCallback = onConnectedCallback;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // With the flag set, no connection is tried until logIn is called.
        if (!wasCancelled())
            apiClient.connect();
    }

    /**
     * Calls the superclass onStart directly and skips the override above, so subclasses can start
     * without connecting by passing false.
     */
    protected void onStart(boolean connect) {
        super.onStart();
        if (connect && !wasCancelled())
            apiClient.connect();
    }

    public boolean isConnected() {
        return apiClient != null && apiClient.isConnected();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before findViewById, because the layout from getContentView has to contain
        // R.id.toolbar.
        setContentView(getContentView());
        // Only builds the client; connect is called later in onStart, logIn or after a sign-in
        // result.
        apiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(Games.API).addScope(Games.SCOPE_GAMES)
                .addApi(Plus.API).addScope(Plus.SCOPE_PLUS_PROFILE)
                .addApi(Drive.API).addScope(Drive.SCOPE_APPFOLDER)
                .build();

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
        }
    }

    protected abstract int getContentView();

    public void updateTitle(int title) {
        if (getSupportActionBar() != null)
            getSupportActionBar().setTitle(title);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The up arrow acts as back, so subclasses that override onBackPressed, such as the
            // drawer screen, also control it.
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    public SQLiteHelper getHelper() {
        // Created on first use and released in onDestroy, so callers must use this getter and not
        // the field.
        if (helper == null) {
            helper = OpenHelperManager.getHelper(this, SQLiteHelper.class);
        }
        return helper;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The client's callbacks hold this activity, so the connection ends with it.
        apiClient.disconnect();
        if (helper != null) {
            OpenHelperManager.releaseHelper();
            helper = null;
        }
    }

    @Override
    public void onConnected(Bundle bundle) {
        // Clearing the flag here lets later onStart calls connect on their own again.
        resetCancelled();
        Log.d(TAG, "logged in!");
        if (onConnectedCallback != null)
            onConnectedCallback.onConnectedCalled();

        // The current person can be null, and the picture is loaded only when it is not.
        Person p = Plus.PeopleApi.getCurrentPerson(apiClient);
        if (p != null) {
            String name = p.getDisplayName();
            String pictureUrl = p.getImage().getUrl();
            new LoadProfilePictureTask(this).execute(pictureUrl, name);
        }
    }

    @Override
    public void onConnectionSuspended(int i) {
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        if (!mResolvingConnectionFailure) {
            // Only resolve when the user pressed sign in or on the automatic first attempt.
            if (mSignInClicked || mAutoStartSignInflow) {
                mAutoStartSignInflow = false;
                mSignInClicked = false;
                mResolvingConnectionFailure = true;

                // When no resolution could be started, the pending flag is reset. Both trigger
                // flags are already false, so a later failure resolves only after logIn.
                if (!GameUtils.resolveConnectionFailure(this, apiClient, connectionResult,
                        RC_SIGN_IN, getResources().getText(R.string.signin_other_error).toString())) {
                    mResolvingConnectionFailure = false;
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (requestCode == RC_SIGN_IN) {
            // A reconnect-required result is treated like success and connects again.
            if (resultCode == GamesActivityResultCodes.RESULT_RECONNECT_REQUIRED ||
                    resultCode == RESULT_OK) {
                mResolvingConnectionFailure = false;
                apiClient.connect();
            } else if (resultCode == RESULT_CANCELED) {
                mResolvingConnectionFailure = false;
                // A cancel is stored, so later onStart calls skip connecting until the user signs
                // in again.
                setCancelled();
            } else {
                mResolvingConnectionFailure = false;

                GameUtils.showAlert(this, getResources().getString(R.string.signin_other_error));
            }
        }
    }

    public void userLoaded(LoggedUser user) {
        this.user = user;
    }

    public LoggedUser getLoggedUser() {
        return user;
    }

    public void logOut() {
        // Signs out of games only if connected, then resets the locally stored score and sets the
        // cancelled flag so the next start does not connect.
        user = null;

        if (apiClient != null && apiClient.isConnected()) {
            Games.signOut(apiClient);
            apiClient.disconnect();
        }
        PlayerScore score = getHelper().getScore();
        score.resetOnLogout();
        getHelper().update(score);
        setCancelled();
    }

    public void logIn() {
        if (apiClient != null) {
            // Sets the click flag so the next failure starts a resolution even after the automatic
            // attempt has been used.
            mSignInClicked = true;
            apiClient.connect();
        }
    }

    public void setCancelled() {
        // All three methods must share this file name and key.
        SharedPreferences settings = getSharedPreferences(Constants.SHARED_PREFERENCES_NAME, MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(Constants.PREFERENCE_CANCELLED, true).apply();
    }

    public void resetCancelled() {
        SharedPreferences settings = getSharedPreferences(Constants.SHARED_PREFERENCES_NAME, MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(Constants.PREFERENCE_CANCELLED, false).apply();
    }

    public boolean wasCancelled() {
        SharedPreferences settings = getSharedPreferences(Constants.SHARED_PREFERENCES_NAME, MODE_PRIVATE);
        // Defaults to false when nothing has been stored, so a first launch tries to connect.
        return settings.getBoolean(Constants.PREFERENCE_CANCELLED, false);
    }

    public boolean requestSaveGame() {
        PlayerScore ls = getHelper().getScore();
        // Saves only when connected and the stored score is not yet marked saved; otherwise it
        // returns false without calling the application.
        if (apiClient.isConnected() && !ls.isSaved()) {
            return ((KvizApplication) getApplication()).saveScore(this, ls, apiClient);
        }
        return false;
    }

    public boolean requestLoadGame() {
        PlayerScore ls = getHelper().getScore();
        // Loads only when connected and the stored score is already marked saved.
        if (apiClient.isConnected() && ls.isSaved()) {
            return ((KvizApplication) getApplication()).loadScore(this, ls, apiClient);
        }
        return false;
    }

    public abstract void scoreSaved(Boolean success, PlayerScore ls);

    public void scoreLoaded(Boolean success, PlayerScore ls) {
        // A failed load changes nothing: the local score stays as it is and the callback is not
        // told.
        if (success) {
            getHelper().update(ls);
            if (onConnectedCallback != null)
                onConnectedCallback.scoreLoaded(ls);
        }
    }
}
