/*
 * Hosts the main drawer screen. It swaps the content fragment for the chosen drawer position,
 * starts GameActivity in each game mode and routes multiplayer invitations. Invitations arrive
 * from four places: the launching intent, the connection bundle in onConnected, the live listener
 * banner and the inbox screen result. Each path ends in the same check, which either starts
 * GameActivity to accept the invitation or hands it to another package. An invitation seen before
 * the games client connects is held in currentInvitation until onConnected. An interstitial ad is
 * created only when preferences allow ads, and it is reloaded on resume and after each close.
 */
package com.pelralin.quiz;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelralin.quiz.database.entities.PlayerScore;
import com.pelralin.quiz.fragments.AccountFragment;
import com.pelralin.quiz.fragments.AchievementsFragment;
import com.pelralin.quiz.fragments.HomeFragment;
import com.pelralin.quiz.fragments.LeaderboardsFragment;
import com.pelralin.quiz.fragments.OtherQuizesFragment;
import com.pelralin.quiz.fragments.QuizHistoryFragment;
import com.pelralin.quiz.fragments.SettingsFragment;
import com.pelralin.quiz.fragments.ShopFragment;
import com.pelralin.quiz.game.GameMode;
import com.pelralin.quiz.inapp.IabBroadcastReceiver;
import com.pelralin.quiz.social.LoggedUser;
import com.pelralin.quiz.utils.Constants;
import com.pelralin.quiz.utils.FontStyle;
import com.pelralin.quiz.utils.ModuleUtils;
import com.pelralin.quiz.utils.MultiplayerUtils;
import com.pelralin.quiz.utils.PreferenceUtils;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.multiplayer.Invitation;
import com.google.android.gms.games.multiplayer.Invitations;
import com.google.android.gms.games.multiplayer.OnInvitationReceivedListener;

/**
 * Serves as the listener for billing broadcasts, live invitations and the invitation load result,
 * and as the font swapper and ad shower for its fragments.
 */
public class HomeActivity extends BaseDrawerActivity
    implements
        IabBroadcastReceiver.IabBroadcastListener,
        AdShower,
        SettingsFragment.FontSwapper,
        OnInvitationReceivedListener,
        ResultCallback<Invitations.LoadInvitationsResult>{

    private final static String TAG = HomeActivity.class.getSimpleName();

    /**
     * Request code for the invitation inbox screen; onActivityResult matches it to read the chosen
     * invitation.
     */
    static final int RC_INVITATION_INBOX = 10002;

    /**
     * Stays null when ads are turned off in preferences; showAd and onResume check for null before
     * using it.
     */
    private InterstitialAd interstitialAd;

    // current invitation
    private Invitation currentInvitation = null;

    // invitation on the banner, accepted only by its button
    private Invitation bannerInvitation = null;

    /**
     * Banner views: onInvitationReceived shows them, and removal of the invitation or acceptance
     * of any invitation hides them.
     */
    private LinearLayout invitationLayout;
    private TextView invitationText;
    private Button invitationButton;

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        // Applies the stored font style on top of the theme; applyFont repeats this when the
        // setting changes.
        getTheme().applyStyle(PreferenceUtils.getFontStyle(this).getResId(),true);

        invitationLayout = findViewById(R.id.layout_invitation);
        invitationText = findViewById(R.id.text_invitation);
        invitationButton = findViewById(R.id.button_accept_invitation);

        if (getIntent() != null) {
            Log.d(TAG,"got intent "+getIntent());
            // A missing position extra falls back to the home entry.
            int fragNum = getIntent().getIntExtra(Constants.EXTRA_POSITION, HOME_POSITION);
            // Selects the drawer entry as if it were tapped, with no adapter view; for example, an
            // intent with no position extra opens the home fragment.
            onItemClick(null,null,fragNum,0);
            // Picks up an invitation passed in the intent, for example the extras InitActivity
            // copies over after startup.
            handleInvitation(getIntent());
        }


        if (PreferenceUtils.showAd(this)) {
            interstitialAd = new InterstitialAd(this);
            interstitialAd.setAdUnitId(getString(R.string.admob_interstitial_id));
            // Each closed ad triggers loading the next one, so a later showAd call can find an ad
            // ready.
            interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    requestNewInterstitial();
                }
            });
        }

    }

    private void handleInvitation(Intent intent) {
        Log.d(TAG,"trying to find invitation in intent");

        // The id read here and below is only logged; what happens next depends solely on the
        // parcelled invitation.
        String incId = intent.getStringExtra(Constants.EXTRA_INVITATION_ID);
        Log.d(TAG,"Invitation id could be: "+String.valueOf(incId));

        // When extras exist, reading the same key through getExtras overwrites the earlier value.
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            incId = bundle.getString(Constants.EXTRA_INVITATION_ID);
            Log.d(TAG,"Invitation id using getExtras() could be: "+String.valueOf(incId));
        }

        // The key "invitation" is the same one InitActivity and launchOrInstallWithParcelable use
        // to pass an invitation along.
        Invitation incomingInvitation = intent.getParcelableExtra("invitation");

        // When not yet connected, the invitation is only stored, and onConnected accepts it later.
        // When connected, it goes to the app it belongs to at once and is cleared, so a later
        // reconnect does not accept it again.
        if (incomingInvitation != null) {
            Log.d(TAG,"Storing invitation from intent");
            currentInvitation = incomingInvitation;
            if (apiClient.isConnected()) {
                acceptInvitationIngame(currentInvitation);
                currentInvitation = null;
            }
        }


    }

    @Override
    public void showAd() {
        // Shows nothing when ads are disabled, when no ad object exists or when no ad has loaded
        // yet; the call never waits for a load.
        if (PreferenceUtils.showAd(this)) {
            if (interstitialAd != null) {
                if (interstitialAd.isLoaded()) {
                    interstitialAd.show();
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (interstitialAd != null) {
            // Starts a load only if none is loaded, so returning to the screen keeps an ad that is
            // already ready.
            if (!interstitialAd.isLoaded()) {
                requestNewInterstitial();
            }
        }
    }

    private void requestNewInterstitial() {
        // an empty ad unit id disables ads
        if (!getResources().getString(R.string.admob_interstitial_id).equals("")) {
            interstitialAd.loadAd(new AdRequest.Builder().build());
        }
    }

    @Override
    protected void onNewIntent(Intent intent){
        super.onNewIntent(intent);
        Log.d(TAG,"new intent "+intent);
        // An already running instance receives the new intent here, so the drawer position and
        // invitation handling are applied again, just as in onCreate.
        int fragNum = intent.getIntExtra(Constants.EXTRA_POSITION,HOME_POSITION);
        onItemClick(null,null,fragNum,0);
        handleInvitation(intent);
    }

    @Override
    protected int getContentView(){
        return R.layout.activity_home;
    }

    @Override
    public void onConnected(Bundle bundle) {
        super.onConnected(bundle);
        // save progress
        boolean wasSaving = requestSaveGame();
        if (!wasSaving) {
            // load progress
            requestLoadGame();
        }

        // Once connected, the home fragment, if shown, refreshes its multiplayer buttons.
        Fragment f = getSupportFragmentManager().findFragmentById(R.id.container);
        if (f != null) {
            if (f instanceof HomeFragment) {
                ((HomeFragment) f).updateMultiplayerButtons();
            }
        }

        // An invitation in a non-null connection bundle is handled here, and with such a bundle
        // the stored currentInvitation is left untouched. With a null bundle the stored invitation
        // is used, and when there is none, pending invitations are loaded and only counted in
        // onResult.
        if (bundle != null) {
            Invitation incomingInvitation = bundle.getParcelable("invitation");

            if (incomingInvitation != null) {
                if (incomingInvitation.getInvitationId() != null) {
                    Log.d(TAG,"Invitation received ingame");

                    // The variant decides the route: isSameApp accepts the invitation here,
                    // otherwise the package that getPackageFromVariant returns is launched or
                    // installed with it.
                    int variant = incomingInvitation.getVariant();
                    if (MultiplayerUtils.isSameApp(this,variant)) {
                        Log.d(TAG,"Invitation was leading to this game, accepting");
                        acceptInvitation(incomingInvitation.getInvitationId());
                    } else {
                        Log.d(TAG,"Invitation was leading to another game, attempting to start activity");

                        ModuleUtils.launchOrInstallWithParcelable(
                                this,
                                MultiplayerUtils.getPackageFromVariant(this,variant),
                                incomingInvitation,
                                "invitation"
                        );
                    }
                }
            }
        } else {
            if (currentInvitation != null && currentInvitation.getInvitationId() != null) {
                Log.d(TAG,"Invitation handled onConnected");

                int variant = currentInvitation.getVariant();
                if (MultiplayerUtils.isSameApp(this,variant)) {
                    Log.d(TAG,"Invitation was leading to this game, accepting");
                    acceptInvitation(currentInvitation.getInvitationId());
                } else {
                    Log.d(TAG,"Invitation was leading to another game, attempting to start activity");

                    ModuleUtils.launchOrInstallWithParcelable(
                            this,
                            MultiplayerUtils.getPackageFromVariant(this,variant),
                            currentInvitation,
                            "invitation"
                    );
                }
                // Cleared after use so a later reconnect does not act on it again.
                currentInvitation = null;
            } else {
                // The result goes to onResult, which only logs the count and releases the buffer.
                Games.Invitations.loadInvitations(apiClient).setResultCallback(this);
            }
        }
        // Registered on every connect so live invitations reach onInvitationReceived.
        Games.Invitations.registerInvitationListener(apiClient,this);
    }

    @Override
    public void onResult(Invitations.LoadInvitationsResult loadInvitationsResult) {
        Log.d(TAG,"Invitations loaded");
        Log.d(TAG,"Invitations count: "+String.valueOf(loadInvitationsResult.getInvitations().getCount()));
        // The loaded buffer is released without its invitations being used.
        loadInvitationsResult.getInvitations().release();
    }

    @Override
    public void userLoaded(LoggedUser user) {
        super.userLoaded(user);
        // onConnectedCallback is inherited and may be null when nothing has subscribed; it is
        // checked before forwarding.
        if (onConnectedCallback != null) {
            onConnectedCallback.userLoaded(user);
        }
    }

    @Override
    public void scoreSaved(Boolean success, PlayerScore score) {
        // Only a successful save updates the local database copy through getHelper and notifies
        // the callback; a failed save does neither.
        if (success) {
            getHelper().update(score);
            if (onConnectedCallback != null) {
                onConnectedCallback.scoreSaved(score);
            }
        }
    }

    @Override
    public void onNavigationDrawerItemSelected(int position) {
        // Stays null for leaderboards and achievements when connected, because those screens open
        // as separate activities, and for unknown positions; no transaction runs then.
        Fragment fragment = null;
        switch (position) {
            case HOME_POSITION:
                fragment = HomeFragment.newInstance();
                break;
            case LEADERBOARDS_POSITION:
                if (apiClient.isConnected()) {
                    // The result returns to onActivityResult, where cancelling selects home again.
                    startActivityForResult(Games.Leaderboards.getAllLeaderboardsIntent(apiClient),Constants.REQUEST_LEADERBOARDS);
                } else {
                    fragment = LeaderboardsFragment.newInstance();
                }
                break;
            case ACHIEVEMENTS_POSITION:
                if (apiClient.isConnected()) {
                    startActivityForResult(Games.Achievements.getAchievementsIntent(apiClient),Constants.REQUEST_ACHIEVEMENTS);
                } else {
                    fragment = AchievementsFragment.newInstance();
                }
                break;
            case ACCOUNT_POSITION:
                fragment = AccountFragment.newInstance();
                break;
            case SHOP_POSITION:
                fragment = ShopFragment.newInstance();
                break;
            case HISTORY_POSITION:
                fragment = QuizHistoryFragment.newInstance();
                break;
            case OTHER_POSITION:
                fragment = OtherQuizesFragment.newInstance();
                break;
            case SETTINGS_POSITION:
                fragment = SettingsFragment.newInstance();
                break;
        }
        if (fragment != null) {
            // replace drops the previous content fragment, so the container holds one fragment at
            // a time.
            getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
        }
    }

    /**
     * Click handler; the three starters differ only in the GameMode extra passed to GameActivity.
     */
    public void startGame(View view) {
        Intent i = new Intent(this, GameActivity.class);
        i.putExtra(Constants.EXTRA_GAME_MODE,GameMode.SINGLEPLAYER);
        startActivity(i);
    }

    public void startQuickMultiplayer(View view) {
        Intent i = new Intent(this, GameActivity.class);
        i.putExtra(Constants.EXTRA_GAME_MODE,GameMode.QUICK_MULTIPLAYER);
        startActivity(i);
    }

    public void inviteMultiplayer(View view) {
        Intent i = new Intent(this, GameActivity.class);
        i.putExtra(Constants.EXTRA_GAME_MODE,GameMode.INVITE_MULTIPLAYER);
        startActivity(i);
    }

    /**
     * GameActivity receives the id under EXTRA_INVITATION_ID together with the ACCEPT_INVITATION
     * mode.
     */
    public void acceptInvitation(String invId) {
        Intent i = new Intent(this, GameActivity.class);
        i.putExtra(Constants.EXTRA_GAME_MODE,GameMode.ACCEPT_INVITATION);
        i.putExtra(Constants.EXTRA_INVITATION_ID,invId);
        startActivity(i);
    }

    public void showInvitations(View view) {
        // launch the intent to show the invitation inbox screen
        Intent intent = Games.Invitations.getInvitationInboxIntent(apiClient);
        startActivityForResult(intent, RC_INVITATION_INBOX);
    }



    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data){
        // Request code 10001 goes to the shop fragment, and the base class sees it only when that
        // fragment's activityResult returns true; with any other fragment showing, nothing handles
        // it.
        if (requestCode == 10001) {
            // Pass on the activity result to the fragment, so the shop fragment can update its UI
            Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.container);
            if (fragment != null) {
                if (fragment instanceof ShopFragment) {
                    if (((ShopFragment)fragment).activityResult(requestCode,resultCode,data)) {
                        super.onActivityResult(requestCode,resultCode,data);
                    }
                }
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);

            // Cancelling the external leaderboards or achievements screen means the user came
            // back, so the drawer selection, title and content are all reset to home, since no
            // fragment was shown for that entry.
            if (requestCode == Constants.REQUEST_ACHIEVEMENTS || requestCode == Constants.REQUEST_LEADERBOARDS) {
                if (resultCode == RESULT_CANCELED) {
                    // Just going back
                    adapter.setSelectedPosition(HOME_POSITION);
                    updateTitle(adapter.getItem(HOME_POSITION).name);
                    onNavigationDrawerItemSelected(HOME_POSITION);
                }
            } else if (requestCode == RC_INVITATION_INBOX) {
                if (resultCode != RESULT_OK) {
                    Log.d(TAG,"*** invitation inbox UI cancelled, "+resultCode);
                } else {
                    // The inbox result carries the chosen invitation under the "invitation" extra
                    // key.
                    Invitation inv =
                            data.getExtras().getParcelable("invitation");

                    acceptInvitationIngame(inv);
                }
            }
        }
    }

    public void showShop(View view) {
        // Goes through onItemClick, the same path as a drawer tap.
        onItemClick(null,null,SHOP_POSITION,0);
    }

    @Override
    public void applyFont(FontStyle fontStyle) {
        // Same style application as in onCreate, triggered by SettingsFragment through the
        // FontSwapper interface.
        getTheme().applyStyle(fontStyle.getResId(),true);
    }

    @Override
    public void onInvitationReceived(final Invitation invitation) {
        // The button accepts the invitation captured here, even if bannerInvitation changes or is
        // cleared later.
        bannerInvitation = invitation;
        // The banner text fills the invitation_text string with the inviter's display name.
        invitationLayout.setVisibility(View.VISIBLE);
        invitationText.setText(getResources().getString(R.string.invitation_text,invitation.getInviter().getDisplayName()));

        invitationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                acceptInvitationIngame(invitation);
            }
        });
    }

    @Override
    public void onInvitationRemoved(String invitationId) {
        // Hides the banner only when the removed id matches the banner's invitation; other
        // removals are ignored.
        if (bannerInvitation != null) {
            if (bannerInvitation.getInvitationId().equals(invitationId)) {
                bannerInvitation = null;
                invitationLayout.setVisibility(View.GONE);
            }
        }
    }

    public void acceptInvitationIngame(Invitation invitation) {
        // Hides the banner first, whichever path the invitation came from.
        invitationLayout.setVisibility(View.GONE);
        int variant = invitation.getVariant();
        if (MultiplayerUtils.isSameApp(this,variant)) {
            Log.d(TAG,"Invitation was leading to this game, accepting");
            acceptInvitation(invitation.getInvitationId());
        } else {
            Log.d(TAG,"Invitation was leading to another game, attempting to start activity");
            // For another variant, the invitation is sent to the mapped package under the
            // "invitation" key, the same key handleInvitation reads.
            ModuleUtils.launchOrInstallWithParcelable(
                    this,
                    MultiplayerUtils.getPackageFromVariant(this,variant),
                    invitation,
                    "invitation"
            );
        }
    }

    @Override
    public void receivedBroadcast() {
        // Billing broadcasts reach only a visible ShopFragment; other screens ignore them.
        Fragment f = getSupportFragmentManager().findFragmentById(R.id.container);
        if (f != null) {
            if (f instanceof ShopFragment) {
                ((ShopFragment)f).receivedBroadcast();
            }
        }
    }
}
