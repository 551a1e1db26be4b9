/*
 * Runs one quiz session for one game mode, read from the start intent. Single player goes from the
 * setup fragment to a question fragment and then to a recap. Multiplayer modes first show a
 * waiting fragment and check the database version. Once that check passes and the Games client is
 * connected, they create or join a real-time room. After the waiting room succeeds, the
 * participant with the largest ID picks the questions and broadcasts their IDs, and every player
 * starts the same QuestionFragment. The room ID, own participant ID and participant list are
 * shared with that fragment through the provider methods at the end.
 */
package com.pelralin.quiz;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelralin.quiz.async.CheckAchievementsTask;
import com.pelralin.quiz.async.CheckDatabaseVersionTask;
import com.pelralin.quiz.async.SingleGameAchievementTask;
import com.pelralin.quiz.database.entities.Category;
import com.pelralin.quiz.database.entities.PlayerScore;
import com.pelralin.quiz.database.entities.Question;
import com.pelralin.quiz.dialogs.MultiplayerErrorDialog;
import com.pelralin.quiz.dialogs.PlayersLeftDialog;
import com.pelralin.quiz.dialogs.RequestUpdateDialog;
import com.pelralin.quiz.fragments.GameSetupFragment;
import com.pelralin.quiz.fragments.QuestionFragment;
import com.pelralin.quiz.fragments.RecapFragment;
import com.pelralin.quiz.fragments.WaitingRoomFragment;
import com.pelralin.quiz.game.GameMode;
import com.pelralin.quiz.game.GameResult;
import com.pelralin.quiz.multiplayer.MessageType;
import com.pelralin.quiz.social.LoggedUser;
import com.pelralin.quiz.utils.Constants;
import com.pelralin.quiz.utils.MultiplayerUtils;
import com.pelralin.quiz.utils.PreferenceUtils;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesActivityResultCodes;
import com.google.android.gms.games.GamesStatusCodes;
import com.google.android.gms.games.multiplayer.Invitation;
import com.google.android.gms.games.multiplayer.Multiplayer;
import com.google.android.gms.games.multiplayer.OnInvitationReceivedListener;
import com.google.android.gms.games.multiplayer.Participant;
import com.google.android.gms.games.multiplayer.realtime.RealTimeMessage;
import com.google.android.gms.games.multiplayer.realtime.RealTimeMessageReceivedListener;
import com.google.android.gms.games.multiplayer.realtime.Room;
import com.google.android.gms.games.multiplayer.realtime.RoomConfig;
import com.google.android.gms.games.multiplayer.realtime.RoomStatusUpdateListener;
import com.google.android.gms.games.multiplayer.realtime.RoomUpdateListener;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

public class GameActivity extends BaseToolbarActivity
        implements GameSetupFragment.GameListener,
        QuestionFragment.GameEndListener, QuestionFragment.MultiplayerProvider, RoomUpdateListener,
        RoomStatusUpdateListener, RealTimeMessageReceivedListener, OnInvitationReceivedListener {
    /**
     * Used as the log tag and also as the screen name passed to trackScreen in onCreate.
     */
    private static final String TAG = GameActivity.class.getSimpleName();

    // Request codes
    static final int RC_SELECT_PLAYERS = 10000;
    static final int RC_INVITATION_INBOX = 10001;
    /**
     * onActivityResult matches this code to handle the result of the waiting room screen that
     * showWaitingRoom opens.
     */
    static final int RC_WAITING_ROOM = 10002;

    // UI elements
    TextView userName;
    ImageView userIcon, starIcon;
    TextView userScore;

    // Setting variables
    GameMode mode;
    /**
     * Difficulty and category are stored here only on the invitation path in startGame, so
     * handleSelectPlayersResult can encode them into the room variant once the opponents have been
     * picked.
     */
    int difficulty;
    Category category;

    // Starting an invitation
    boolean startingInvitation = false;

    // Player count limits
    private final int MIN_PLAYERS = 1;
    /**
     * MIN_PLAYERS and MAX_PLAYERS bound the opponent picker opened in startGame. The _QUICK pair
     * sets the automatch criteria in setUpQuickGame.
     */
    private final int MAX_PLAYERS = 7;
    private final int MIN_PLAYERS_QUICK = 1;
    private final int MAX_PLAYERS_QUICK = 7;

    // ID of the current room
    String mRoomId = null;

    // My participant ID in the currently active game
    String mMyId = null;

    // ID of the invitation to accept
    String invitationId = null;

    // Participants in the current room
    ArrayList<Participant> mParticipants = null;

    // Task for checking the database version
    CheckDatabaseVersionTask databaseVersionTask = null;

    // What the finished version check said
    boolean databaseUpToDate = false;

    @Override
    protected int getContentView() {
        return R.layout.activity_game;
    }

    @Override
    public void userLoaded(LoggedUser user) {
        // Fills the header name and icon after the base class has processed the user.
        super.userLoaded(user);
        userName.setText(user.userName);
        userIcon.setImageBitmap(user.userIcon);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before any view setup, so the activity stays in its current orientation family
        // (portrait or landscape) for the whole game.
        forceKeepScreenOrientation();

        // Overlays the user's chosen font style on the theme; passing true lets it override
        // attributes the theme already sets.
        getTheme().applyStyle(PreferenceUtils.getFontStyle(this).getResId(), true);
        ((KvizApplication) getApplication()).trackScreen(TAG);

        userName = findViewById(R.id.text_user_name);
        userScore = findViewById(R.id.text_user_score);
        userIcon = findViewById(R.id.image_user_icon);
        starIcon = findViewById(R.id.image_star);

        // A missing intent, or one without the mode extra (checked just below), falls back to
        // SINGLEPLAYER.
        Intent i = this.getIntent();
        if (i != null) {
            mode = (GameMode) i.getSerializableExtra(Constants.EXTRA_GAME_MODE);
        } else {
            mode = GameMode.SINGLEPLAYER;
        }

        if (mode == null) {
            Log.e(TAG, "Game mode was null in onCreate - start intent was initialized incorrectly!");
            mode = GameMode.SINGLEPLAYER;
        }

        // Only multiplayer modes start the version check; its result reaches versionChecked, which
        // together with onConnected decides when room setup happens.
        switch (mode) {
            case SINGLEPLAYER:
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.container, GameSetupFragment.newInstance()).commit();
                break;
            default:
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.container, WaitingRoomFragment.newInstance()).commit();
                databaseVersionTask = new CheckDatabaseVersionTask(this);
                databaseVersionTask.execute();
                break;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onBackPressed() {
        // leaveRoom also calls finish(), so pressing back always closes the activity, whether or
        // not a room was joined.
        leaveRoom();
        super.onBackPressed();
    }

    // Create an automatch room
    private void setUpQuickGame() {
        // auto-match criteria to invite between MIN_PLAYERS_QUICK and MAX_PLAYERS_QUICK random opponents.
        Bundle am = RoomConfig.createAutoMatchCriteria(MIN_PLAYERS_QUICK, MAX_PLAYERS_QUICK, 0);

        // build the room config:
        RoomConfig.Builder roomConfigBuilder = RoomConfig.builder(this);
        roomConfigBuilder.setMessageReceivedListener(this);
        roomConfigBuilder.setRoomStatusUpdateListener(this);
        roomConfigBuilder.setAutoMatchCriteria(am);
        // Auto-match only pairs players whose variant is equal, so the current settings decide who
        // can be matched. After the waiting room, onActivityResult decodes difficulty and category
        // back from this variant. The create result arrives in onRoomCreated.
        roomConfigBuilder.setVariant(MultiplayerUtils.getVariant(this));

        // create room:
        Games.RealTimeMultiplayer.create(apiClient, roomConfigBuilder.build());
    }

    /**
     * Setting the flag makes the next startGame call open the opponent picker instead of starting
     * play. The setup fragment goes on the back stack so startGame can pop it off again.
     */
    private void setUpInvitedGame() {
        startingInvitation = true;
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.container, GameSetupFragment.newInstance()).addToBackStack(null).commit();
    }

    private void acceptInvitation() {
        // invitationId is set only in versionChecked, from the intent extra. The join result
        // arrives in onJoinedRoom.
        if (invitationId == null) {
            Log.e(TAG, "invitation ID was null when accepting invitation");
        } else {
            Log.d(TAG, "Accepting invitation: " + invitationId);
            RoomConfig.Builder roomConfigBuilder = RoomConfig.builder(this);
            roomConfigBuilder.setInvitationIdToAccept(invitationId)
                    .setMessageReceivedListener(this)
                    .setRoomStatusUpdateListener(this);
            Games.RealTimeMultiplayer.join(apiClient, roomConfigBuilder.build());
        }
    }

    @Override
    public void onConnected(Bundle connectionHint) {
        super.onConnected(connectionHint);
        // Room setup runs here only if no version check is pending and a finished one said up to
        // date. Otherwise versionChecked does it. Both paths check for a connected client, so the
        // setup happens in whichever finishes second.
        if (databaseVersionTask == null || (databaseVersionTask.getStatus() == AsyncTask.Status.FINISHED
                && databaseUpToDate)) {
            // In SINGLEPLAYER the task is null, so this block is entered, but no branch matches
            // and nothing is set up.
            if (mode == GameMode.QUICK_MULTIPLAYER) {
                setUpQuickGame();
            } else if (mode == GameMode.INVITE_MULTIPLAYER) {
                setUpInvitedGame();
            } else if (mode == GameMode.ACCEPT_INVITATION) {
                acceptInvitation();
            }
        }
    }

    @Override
    public void startGame(int difficulty, Category category) {
        // Set starting user score
        if (userScore != null && starIcon != null) {
            userScore.setText("0");
            starIcon.setVisibility(View.VISIBLE);
        }

        ((KvizApplication) getApplication()).trackEvent(Constants.GOOGLEANALYTICS_CATEGORY_GAME, Constants.GOOGLEANALYTICS_EVENT_START);
        // For invitations the game can't start yet. The settings are stored, the opponent picker
        // is opened, and the setup fragment is popped, which leaves the waiting fragment from
        // onCreate showing until the room is ready.
        if (startingInvitation) {
            // defer new fragment until result is received
            this.difficulty = difficulty;
            this.category = category;

            Intent i = Games.RealTimeMultiplayer.getSelectOpponentsIntent(apiClient, MIN_PLAYERS, MAX_PLAYERS);
            // The picker's result comes back through onActivityResult to
            // handleSelectPlayersResult.
            startActivityForResult(i, RC_SELECT_PLAYERS);

            // pop the setup fragment
            getSupportFragmentManager().popBackStack();

        } else {
            // Uses the factory without question IDs, unlike startGameWithIDs, which passes in IDs
            // chosen by the multiplayer master.
            QuestionFragment gameFragment = QuestionFragment.newInstance(difficulty, category);
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container, gameFragment).commit();
        }
    }

    @Override
    public void gameFinished(GameResult result) {
        // The score is updated first, so the score that checkGameAchievements passes to
        // CheckAchievementsTask is read after this game's result has been applied.
        getHelper().getUpdatedScore(result);
        checkGameAchievements(result);
        requestSaveGame();
        ((KvizApplication) getApplication()).trackEvent(Constants.GOOGLEANALYTICS_CATEGORY_GAME, Constants.GOOGLEANALYTICS_EVENT_RESULT);

        RecapFragment recapFragment = RecapFragment.newInstance(result);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.container, recapFragment).commit();
    }

    private void checkGameAchievements(GameResult result) {
        // Without a connected client, achievement checks for this game are skipped rather than
        // queued.
        if (apiClient != null && apiClient.isConnected()) {
            new SingleGameAchievementTask(apiClient, this, result).execute();
            new CheckAchievementsTask(this, apiClient, result, getHelper().getScore()).execute();
        }
    }

    @Override
    public void publishPoints(final int totalPoints, int gainedPoints) {
        // With zero gain nothing changes on screen. Otherwise, for example total 120 and gain 20,
        // the label blinks "+20" and shows "120" when the animation ends.
        if (gainedPoints != 0) {
            Animation animation = AnimationUtils.loadAnimation(this, R.anim.anim_blink);
            userScore.setText(String.format("+%d", gainedPoints));
            userScore.startAnimation(animation);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    userScore.setText(String.format("%d", totalPoints));
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
        }
    }

    @Override
    public void scoreSaved(Boolean result, PlayerScore score) {
        // Only a successful save is pushed into the helper's stored score.
        if (result) {
            getHelper().update(score);
        }
    }

    public void startNewGame(View view) {
        // Single player restarts by replacing the activity with a fresh one. Multiplayer modes
        // show the waiting fragment and leave the current room without finishing the activity.
        if (mode == GameMode.SINGLEPLAYER) {
            Intent i = new Intent(this, GameActivity.class);
            i.putExtra(Constants.EXTRA_GAME_MODE, GameMode.SINGLEPLAYER);
            finish();
            startActivity(i);
        } else if (mode == GameMode.QUICK_MULTIPLAYER) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container, WaitingRoomFragment.newInstance()).commit();
            // If the client isn't connected, only the waiting fragment is shown. A later
            // onConnected sets up the game from the current mode, because the version check has
            // already finished with a positive result.
            if (apiClient.isConnected()) {
                leaveRoomStaying();
                setUpQuickGame();
            }
        } else {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container, WaitingRoomFragment.newInstance()).commit();
            // Invite and accept modes both switch to INVITE_MULTIPLAYER, so a rematch is a new
            // invitation sent by this player, also when it is set up later in onConnected.
            mode = GameMode.INVITE_MULTIPLAYER;
            if (apiClient.isConnected()) {
                leaveRoomStaying();
                setUpInvitedGame();
            }
        }
    }

    public void showDetails(View view) {
        // Opens the home screen at the history drawer entry and closes this game.
        Intent i = new Intent(this, HomeActivity.class);
        i.putExtra(Constants.EXTRA_POSITION, BaseDrawerActivity.HISTORY_POSITION);
        finish();
        startActivity(i);
    }

    public void showShop(View view) {
        // Opens the home screen at the shop drawer entry and closes this game.
        Intent i = new Intent(this, HomeActivity.class);
        i.putExtra(Constants.EXTRA_POSITION, BaseDrawerActivity.SHOP_POSITION);
        finish();
        startActivity(i);
    }

    public void shareApp(View view) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");

        // Fills the package name into the share URL format, then fills the app name and that URL
        // into the share text, sent as plain text with ACTION_SEND.
        String url = String.format(getResources().getString(R.string.share_url_format), getPackageName());
        String text = String.format(getResources().getString(R.string.share_text_default_format),
                getResources().getString(R.string.app_name), url);
        intent.putExtra(Intent.EXTRA_TEXT, text);
        startActivity(intent);
    }

    // ########## RC ACTIVITY FUNCTIONS ###############//

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == RC_SELECT_PLAYERS) {
            handleSelectPlayersResult(resultCode, data);
        } else if (requestCode == RC_WAITING_ROOM) {
            // we got the result from the "waiting room" UI.
            if (resultCode == Activity.RESULT_OK) {
                // ready to start playing
                Room createdRoom = data.getParcelableExtra(Multiplayer.EXTRA_ROOM);
                // The room's variant carries the difficulty and category that its creator chose,
                // decoded here for startMultiplayerGame.
                if (createdRoom != null) {
                    int variant = createdRoom.getVariant();
                    Log.d(TAG, MultiplayerUtils.variantToString(createdRoom.getVariant()));
                    startMultiplayerGame(MultiplayerUtils.getDifficulty(variant), MultiplayerUtils.getCategory(variant));
                } else {
                    Log.d(TAG, "Room was null, cant print variant");
                    // Without a room the game starts with difficulty 1 and category ID 0, which
                    // startMultiplayerGame treats as the first category.
                    startMultiplayerGame(1, 0);
                }
            } else if (resultCode == GamesActivityResultCodes.RESULT_LEFT_ROOM) {
                // player indicated that they want to leave the room
                leaveRoom();
            } else if (resultCode == Activity.RESULT_CANCELED) {
                // Dialog was cancelled (user pressed back key, for instance). In our game,
                // this means leaving the room too.
                leaveRoom();
            }
        }
    }

    // ########## LISTENER FUNCTIONS ###############//

    @Override
    public void onInvitationReceived(Invitation invitation) {
    }

    @Override
    public void onInvitationRemoved(String invitationId) {
    }

    @Override
    public void onRealTimeMessageReceived(RealTimeMessage realTimeMessage) {
        // Each message starts with one MessageType byte; any payload follows. Empty messages are
        // logged and dropped.
        byte[] message = realTimeMessage.getMessageData();
        if (message == null || message.length < 1) {
            Log.e(TAG, "Received empty message");
            return;
        }

        // read message data
        ByteBuffer buffer = ByteBuffer.wrap(message);
        byte typeValue = buffer.get();
        // fromValue yields null for a byte that matches no type, which ends in the log below.
        MessageType type = MessageType.fromValue(typeValue);
        if (type != null) {
            switch (type) {
                case QUESTION_IDS:
                    int[] questionIDs = new int[QuestionFragment.NUMBER_OF_QUESTIONS];
                    // The payload must hold the difficulty int, the category int and one int per
                    // question, all 4 bytes each. With 10 questions that is 48 bytes after the
                    // type byte; shorter messages are dropped.
                    if (buffer.remaining() < (questionIDs.length + 2) * 4) {
                        Log.e(TAG, "Message with question IDs was too short: " + message.length);
                        break;
                    }
                    int difficulty = buffer.getInt();
                    int categoryId = buffer.getInt();
                    Log.d(TAG, "Received message with question IDs. Difficulty " + difficulty + ", category ID: " + categoryId);
                    Category category = getHelper().getCategory(categoryId);
                    // An unknown category ID falls back to the first category, the same fallback
                    // the master uses.
                    if (category == null) {
                        Log.e(TAG, "Wrong category ID");
                        category = getHelper().getAllCategories().get(0);
                    }
                    for (int i = 0; i < questionIDs.length; i++) {
                        questionIDs[i] = buffer.getInt();
                    }
                    startGameWithIDs(difficulty, category, questionIDs);
                    break;
                case ANSWER_CORRECT:
                case ANSWER_WRONG:
                case ANSWER_TIMEOUT:
                case TOTAL_POINTS:
                    // Answer and points messages go to the running QuestionFragment, with the
                    // buffer already past the type byte. If no question fragment is showing, they
                    // are dropped.
                    Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.container);
                    if (fragment instanceof QuestionFragment) {
                        ((QuestionFragment) fragment).handleMessage(type, buffer, realTimeMessage);
                    }
                    break;
            }
        } else {
            Log.e(TAG, "Unknown message type: " + typeValue);
        }
    }

    private void startGameWithIDs(int difficulty, Category category, int[] questionIDs) {
        // This can run from a message callback after the activity's state has been saved.
        // commitAllowingStateLoss avoids the exception a plain commit would throw there, at the
        // cost of losing the transaction if the activity is restored.
        getSupportFragmentManager().beginTransaction().replace(R.id.container,
                QuestionFragment.newInstance(difficulty, category, questionIDs)).commitAllowingStateLoss();
    }

    @Override
    public void onRoomConnecting(Room room) {
        Log.d(TAG, "onRoomConnecting");
        // Refreshes the cached participant list as soon as the room starts connecting.
        updateRoom(room);
    }

    @Override
    public void onRoomAutoMatching(Room room) {
        Log.d(TAG, "onRoomAutoMatching");
    }

    @Override
    public void onPeerInvitedToRoom(Room room, List<String> invitedPlayerIds) {
        Log.d(TAG, "onPeerInvitedToRoom");
    }

    @Override
    public void onPeerDeclined(Room room, List<String> declinedPlayerIds) {
        Log.d(TAG, "onPeerDeclined");
    }

    @Override
    public void onPeerJoined(Room room, List<String> joinedPlayerIds) {
        Log.d(TAG, "onPeerJoined");
    }

    @Override
    public void onPeerLeft(Room room, List<String> peersWhoLeft) {
        Log.d(TAG, "onPeerLeft");
        // Refreshes participants and tells a running question fragment which peers left.
        updateRoom(room, peersWhoLeft);
    }

    @Override
    public void onConnectedToRoom(Room room) {
        Log.d(TAG, "onConnectedToRoom");

        // get participants and my ID:
        mParticipants = room.getParticipants();
        // The participant ID is the current player's ID within this room, not their player ID. The
        // master election and sendMessageBroadcast compare against it.
        mMyId = room.getParticipantId(Games.Players.getCurrentPlayerId(apiClient));

        // save room ID if its not initialized in onRoomCreated() so we can leave cleanly before the game starts.
        if (mRoomId == null) {
            mRoomId = room.getRoomId();
        }

        Log.d(TAG, "Room ID: " + mRoomId);
        Log.d(TAG, "My ID " + mMyId);
        Log.d(TAG, "<< CONNECTED TO ROOM>>");
    }

    @Override
    public void onDisconnectedFromRoom(Room room) {
        Log.d(TAG, "onDisconnectedFromRoom");

        // pause a running game and tell the player that the others left
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.container);
        // A running game is paused before the dialog appears.
        if (fragment != null && fragment instanceof QuestionFragment) {
            ((QuestionFragment) fragment).forcePause();
        }

        // The dialog is skipped on the recap screen, where the game is already over, and when the
        // container is empty.
        if (fragment != null && !(fragment instanceof RecapFragment)) {
            PlayersLeftDialog dialog = new PlayersLeftDialog();
            dialog.show(getSupportFragmentManager(), null);
        }
    }

    @Override
    public void onPeersConnected(Room room, List<String> peers) {
        Log.d(TAG, "onPeersConnected");
    }

    @Override
    public void onPeersDisconnected(Room room, List<String> peers) {
        Log.d(TAG, "onPeersDisconnected");
        // Keeps mParticipants current so broadcasts skip peers that are no longer joined.
        updateRoom(room);
    }

    @Override
    public void onP2PConnected(String participantId) {
        Log.d(TAG, "onP2PConnected");
    }

    @Override
    public void onP2PDisconnected(String participantId) {
        Log.d(TAG, "onP2PDisconnected");
    }

    // ########## INVITATION FUNCTIONS ###############//

    @Override
    public void onRoomCreated(int statusCode, Room room) {
        Log.d(TAG, "onRoomCreated(" + statusCode + ", " + room + ")");
        // On failure no room ID is stored and only the error dialog is shown.
        if (statusCode != GamesStatusCodes.STATUS_OK) {
            Log.e(TAG, "*** Error: onRoomCreated, status " + statusCode);
            showGameError();
            return;
        }

        // save room ID so we can leave cleanly before the game starts.
        mRoomId = room.getRoomId();

        // show the waiting room UI
        showWaitingRoom(room);
    }

    @Override
    public void onJoinedRoom(int statusCode, Room room) {
        Log.d(TAG, "onJoinedRoom");
        // The room ID isn't saved here; onConnectedToRoom fills it for joined rooms.
        if (statusCode != GamesStatusCodes.STATUS_OK) {
            Log.e(TAG, "*** Error: onRoomConnected, status " + statusCode);
            showGameError();
            return;
        }

        // show the waiting room UI
        showWaitingRoom(room);
    }

    @Override
    public void onLeftRoom(int statusCode, String roomId) {
        Log.d(TAG, "onLeftRoom");
    }

    // Called when the room is fully connected.
    @Override
    public void onRoomConnected(int statusCode, Room room) {
        Log.d(TAG, "onRoomConnected");
        // Only the participant list is refreshed here. Play starts when the waiting room returns
        // RESULT_OK.
        if (statusCode != GamesStatusCodes.STATUS_OK) {
            Log.e(TAG, "*** Error: onRoomConnected, status " + statusCode);
            showGameError();
            return;
        }

        updateRoom(room);
    }

    void showGameError() {
        // Shown for any failed room status code from create, join or connect.
        MultiplayerErrorDialog dialog = new MultiplayerErrorDialog();
        dialog.show(getSupportFragmentManager(), null);
    }

    void showWaitingRoom(Room room) {
        // minimum number of players required for our game
        // For simplicity, we require everyone to join the game before we start it
        // (this is signaled by Integer.MAX_VALUE).
        final int MIN_PLAYERS = Integer.MAX_VALUE;
        // This local constant hides the MIN_PLAYERS field (1) for this call only.
        Intent i = Games.RealTimeMultiplayer.getWaitingRoomIntent(apiClient, room, MIN_PLAYERS);

        // show waiting room UI
        startActivityForResult(i, RC_WAITING_ROOM);
    }

    // Updates the room
    void updateRoom(Room room) {
        // A null room keeps the previous participant list instead of clearing it.
        if (room != null) {
            mParticipants = room.getParticipants();
        }
        if (mParticipants != null) {
            updatePeerScoresDisplay();
        }
    }

    void updateRoom(Room room, List<String> peersWhoLeft) {
        updateRoom(room);
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.container);
        if (fragment instanceof QuestionFragment) {
            ((QuestionFragment) fragment).playersLeft(peersWhoLeft);
        }
    }

    void updatePeerScoresDisplay() {
    }

    private void handleSelectPlayersResult(int response, Intent data) {
        // Cancelling the opponent picker ends the whole activity.
        if (response != Activity.RESULT_OK) {
            Log.w(TAG, "*** invitation inbox UI cancelled, " + response);
            finish();
            return;
        }

        Log.d(TAG, "Select players UI succeeded.");

        // get the invitee list
        final ArrayList<String> invitees =
                data.getStringArrayListExtra(Games.EXTRA_PLAYER_IDS);
        Log.d(TAG, "Invitee count: " + invitees.size());

        // get the automatch criteria
        Bundle autoMatchCriteria = null;
        // Both counts default to 0. When both are 0, no automatch criteria are added, and the room
        // holds only the invited players.
        int minAutoMatchPlayers = data.getIntExtra(Multiplayer.EXTRA_MIN_AUTOMATCH_PLAYERS, 0);
        int maxAutoMatchPlayers = data.getIntExtra(Multiplayer.EXTRA_MAX_AUTOMATCH_PLAYERS, 0);
        if (minAutoMatchPlayers > 0 || maxAutoMatchPlayers > 0) {
            autoMatchCriteria =
                    RoomConfig.createAutoMatchCriteria(minAutoMatchPlayers,
                            maxAutoMatchPlayers, 0);
            Log.d(TAG, "Automatch criteria: " + autoMatchCriteria);
        }

        // create the room
        Log.d(TAG, "Creating room...");
        RoomConfig.Builder rtmConfigBuilder = RoomConfig.builder(this);
        rtmConfigBuilder.addPlayersToInvite(invitees);
        rtmConfigBuilder.setMessageReceivedListener(this);
        rtmConfigBuilder.setRoomStatusUpdateListener(this);
        // Encodes the stored difficulty and category so invitees decode the same settings from the
        // variant after their waiting room.
        rtmConfigBuilder.setVariant(MultiplayerUtils.getVariant(this, difficulty, category.getId()));
        if (autoMatchCriteria != null) {
            rtmConfigBuilder.setAutoMatchCriteria(autoMatchCriteria);
        }
        // The result arrives in onRoomCreated, which opens the waiting room.
        Games.RealTimeMultiplayer.create(apiClient, rtmConfigBuilder.build());
        Log.d(TAG, "Room created, waiting for it to be ready...");
    }

    // Start the gameplay phase of the game.
    private void startMultiplayerGame(int difficulty, int categoryId) {
        // Every device computes the master from the same participant list, so all agree without
        // exchanging messages. IDs are compared as strings; for example, with "a", "c" and "b",
        // "c" becomes master.
        Log.d(TAG, "starting multiplayer game");
        // The participant with the largest ID is the master
        String masterPid = mMyId;
        for (Participant participant : mParticipants) {
            String pid = participant.getParticipantId();
            if (pid.equals(mMyId)) continue;
            if (pid.compareTo(masterPid) > 0) {
                masterPid = pid;
            }
        }
        // The master picks the questions and sends them to everyone else.
        if (masterPid.equals(mMyId)) {
            Log.d(TAG, "I AM MASTER");
            Category category;
            // Category ID 0 means no particular category was chosen and selects the first
            // category.
            if (categoryId == 0) {
                category = getHelper().getAllCategories().get(0);
            } else {
                category = getHelper().getCategory(categoryId);
                if (category == null) {
                    Log.e(TAG, "Wrong category ID");
                    category = getHelper().getAllCategories().get(0);
                }
            }

            // Question IDs are taken in list order, and that order is the one every device plays.
            List<Question> questions = getHelper().getQuestionsForDifficulty(category, QuestionFragment.NUMBER_OF_QUESTIONS, difficulty);
            int[] questionIDs = new int[QuestionFragment.NUMBER_OF_QUESTIONS];
            for (int i = 0; i < questionIDs.length; i++) {
                questionIDs[i] = questions.get(i).getId();
            }
            // The IDs are broadcast before the master starts locally, so peers get them as early
            // as possible.
            broadcastQuestionIDs(difficulty, category, questionIDs);
            startGameWithIDs(difficulty, category, questionIDs);
        } else {
            // Non-masters wait for the QUESTION_IDS message, which onRealTimeMessageReceived turns
            // into a game start.
            Log.d(TAG, "I AM SLAVE");
        }
    }

    private void broadcastQuestionIDs(int difficulty, Category category, int[] questionIDs) {
        Log.d(TAG, "Sending message with question IDs. Difficulty " + difficulty + ", category ID: "
                + category.getId());
        // One type byte plus 4 bytes each for difficulty, category and every question ID; with 10
        // questions that is 49 bytes. ByteBuffer is big-endian by default on both the writing and
        // the reading side.
        ByteBuffer buffer = ByteBuffer.allocate((questionIDs.length + 2) * 4 + 1);
        buffer.put(MessageType.QUESTION_IDS.getValue());
        buffer.putInt(difficulty);
        buffer.putInt(category.getId());
        for (int id : questionIDs) {
            buffer.putInt(id);
        }
        // Sent reliably, because a peer that missed the IDs could never start.
        sendMessageBroadcast(buffer.array(), true);
    }


    // Broadcast a message to all the other participants
    private void sendMessageBroadcast(byte[] message, boolean reliable) {
        // Skips this player and any participant whose status isn't joined.
        for (Participant p : mParticipants) {
            if (p.getParticipantId().equals(mMyId)) {
                continue;
            }
            if (p.getStatus() != Participant.STATUS_JOINED) {
                continue;
            }
            // The reliable send passes a null callback, so delivery confirmations are not observed
            // here.
            if (reliable) {
                Games.RealTimeMultiplayer.sendReliableMessage(apiClient, null, message,
                        mRoomId, p.getParticipantId());
            } else {
                Games.RealTimeMultiplayer.sendUnreliableMessage(apiClient, message, mRoomId,
                        p.getParticipantId());
            }
        }
    }

    // Leave the room.
    void leaveRoom() {
        // Passing this as the listener routes the result to onLeftRoom. Clearing the ID keeps a
        // second call from leaving again, and the activity finishes even when no room was joined.
        Log.d(TAG, "Leaving room.");
        if (mRoomId != null) {
            Games.RealTimeMultiplayer.leave(apiClient, this, mRoomId);
            mRoomId = null;
        }
        finish();
    }

    @Override
    public void leaveRoomStaying() {
        // Same as leaveRoom but keeps the activity open; startNewGame uses it before setting up a
        // new room.
        Log.d(TAG, "Leaving room.");
        if (mRoomId != null) {
            Games.RealTimeMultiplayer.leave(apiClient, this, mRoomId);
            mRoomId = null;
        }
    }

    @Override
    public void sendMessage(byte[] message, boolean reliable) {
        // Lets the question fragment send answers and points through the same broadcast that skips
        // this player and unjoined peers.
        sendMessageBroadcast(message, reliable);
    }

    @Override
    public ArrayList<Participant> getParticipants() {
        // Returns the field itself, which updateRoom and onConnectedToRoom replace as the room
        // changes.
        return mParticipants;
    }

    @Override
    public String getMyId() {
        return mMyId;
    }

    public void versionChecked(Boolean result) {
        // The result is stored before acting, so a later onConnected sees that the check passed.
        // If the client isn't connected yet, onConnected does the setup; a failed check shows the
        // update dialog, and no room is ever set up.
        databaseUpToDate = result;
        if (result) {
            switch (mode) {
                case QUICK_MULTIPLAYER:
                    if (apiClient.isConnected()) {
                        setUpQuickGame();
                    }
                    break;
                case ACCEPT_INVITATION:
                    // The invitation ID is read from the intent only here, on the accepting path.
                    invitationId = getIntent().getStringExtra(Constants.EXTRA_INVITATION_ID);
                    if (apiClient.isConnected()) {
                        acceptInvitation();
                    }
                    break;
                case INVITE_MULTIPLAYER:
                    if (apiClient.isConnected()) {
                        setUpInvitedGame();
                    }
                    break;
                default:
                    Log.e(TAG, "wrong mode after checking DB version");
                    break;
            }

        } else {
            RequestUpdateDialog dialog = new RequestUpdateDialog();
            dialog.show(getSupportFragmentManager(), null);
        }
    }

    @SuppressLint("InlinedApi")
    protected void forceKeepScreenOrientation() {
        // Only portrait or landscape lead to a lock; any other orientation value leaves the
        // requested orientation unchanged. The sensor variants still allow the upside-down form of
        // the locked orientation.
        int currentOrientation = getResources().getConfiguration().orientation;
        if (currentOrientation == Configuration.ORIENTATION_PORTRAIT) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        } else if (currentOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }
    }
}
