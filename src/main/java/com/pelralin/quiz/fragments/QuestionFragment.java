/*
 * Runs one quiz round of NUMBER_OF_QUESTIONS questions, either alone or against other players in a
 * real-time room. prepareView loads the questions, and updateDisplayed then shows the current one
 * with a new Timer, whose tick and end callbacks drive the countdown. An answer, a skip or a
 * timeout sets selected, and the round moves on through next(): by the button, by a delayed
 * auto-next, or in multiplayer once every joined peer has reported through handleMessage. After
 * the last question getResult builds a GameResult with its bonuses, hands it to the
 * GameEndListener and saves the history. Multiplayer progress is exchanged as small byte messages
 * through the MultiplayerProvider, and the host activity must implement both interfaces.
 */
package com.pelralin.quiz.fragments;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.pelralin.quiz.KvizApplication;
import com.pelralin.quiz.R;
import com.pelralin.quiz.async.SaveHistoryTask;
import com.pelralin.quiz.countdown.TickSubscriber;
import com.pelralin.quiz.countdown.Timer;
import com.pelralin.quiz.database.entities.Category;
import com.pelralin.quiz.database.entities.PlayerScore;
import com.pelralin.quiz.database.entities.Question;
import com.pelralin.quiz.dialogs.MultiplayerErrorDialog;
import com.pelralin.quiz.dialogs.ResumeDialog;
import com.pelralin.quiz.exceptions.QuestionNotFoundException;
import com.pelralin.quiz.game.GameQuestion;
import com.pelralin.quiz.game.GameResult;
import com.pelralin.quiz.multiplayer.MessageType;
import com.pelralin.quiz.multiplayer.MultiplayerResult;
import com.pelralin.quiz.multiplayer.ParticipantPoints;
import com.pelralin.quiz.social.LoggedUser;
import com.pelralin.quiz.utils.Constants;
import com.pelralin.quiz.utils.PreferenceUtils;
import com.pelralin.quiz.utils.ViewUtils;
import com.pelralin.quiz.views.DifficultyView;
import com.pelralin.quiz.views.ProgressDelimiter;
import com.pelralin.quiz.views.SegmentedProgressBar;
import com.google.android.gms.games.multiplayer.Participant;
import com.google.android.gms.games.multiplayer.realtime.RealTimeMessage;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Listens to its own answer, skip and powerup views, and to the Timer as its TickSubscriber. It
 * also receives the save-progress callbacks (scoreSaved, scoreLoaded) from the application.
 */
public class QuestionFragment extends BaseToolbarFragment implements
        View.OnClickListener, TickSubscriber {

    private static final String TAG = QuestionFragment.class.getSimpleName();

    /**
     * Sets the length of a round. It bounds the single-player question request, the number of
     * delimiter segments and the end check in updateDisplayed.
     */
    public static final int NUMBER_OF_QUESTIONS = 10;

    /**
     * Bound to the looper of the thread that creates the fragment. Every delayed next() is posted
     * through it, so the advance runs on that thread.
     */
    private final Handler handler = new Handler();

    /**
     * Bundle arguments.
     */
    Category category;
    /**
     * Set directly by newInstance together with category. prepareView reads both from these
     * fields, and difficulty also scales getMaxBonus.
     */
    int difficulty;

    /**
     * Multiplayer game members.
     */
    boolean multiplayer;

    /**
     * Game members.
     */
    List<Question> questions;

    /**
     * Index into questions. It runs 0 to NUMBER_OF_QUESTIONS - 1 while questions are shown.
     * Reaching NUMBER_OF_QUESTIONS ends the round, and multiplayer steps once more, to
     * NUMBER_OF_QUESTIONS + 1, after the totals are exchanged.
     */
    int currentQuestion;
    /**
     * The question being shown. It is replaced in updateDisplayed and added to finishedQuestions
     * by next().
     */
    GameQuestion gameQuestion;
    /**
     * Every question next() has moved past. It is the only input of getResult and of the saved
     * history.
     */
    List<GameQuestion> finishedQuestions;
    /**
     * Running sum of the points of final answers. It is published to the listener, sent to peers
     * and used for the ranking.
     */
    int currentPoints = 0;
    /**
     * Cached once the round ends, so that the multiplayer end, which passes through
     * updateDisplayed twice, reuses one result and only patches the others' scores.
     */
    GameResult result = null;

    /**
     * Views.
     */
    TextView question;
    TextView categoryText;
    TextView progressText;
    TextView answer1;
    TextView answer2;
    TextView answer3;
    TextView answer4;
    /**
     * The order of the list matters: index i here is the i passed to checkAnswer by onClick, from
     * 0 for answer1 to 3 for answer4.
     */
    List<TextView> textViews;
    Button nextQuestion;
    ImageView imageHint;

    DifficultyView difficultyView;

    ScrollView scrollView;
    SegmentedProgressBar segmentedProgressBar;

    ProgressDialog progressDialog;

    private SoundPool mSoundPool;
    private int mSoundCorrect;
    private int mSoundWrong;
    private int mSoundTimeLimit;
    private int mSoundOptionDoubleTime;
    private int mSoundOptionTwoAnswers;
    private int mSoundOptionHideTwo;
    /**
     * Read again from the preferences in every onResume. Each play method checks it first.
     */
    private boolean bSoundOn = true;

    // Game logic members
    boolean selected = false;
    /**
     * Read from the preferences in onResume. When it is set, single player advances by itself
     * after a delay and the next button does nothing once an answer is final.
     */
    boolean autoNext = false;
    Timer timer;
    /**
     * Set by onPause and cleared by onResume. A question shown while it is set gets its timer
     * paused at once, and the end of a round is deferred.
     */
    boolean paused = false;
    /**
     * Records that the round ended while paused, so that onResume reports the result exactly once.
     */
    boolean gameEndedWhilePaused = false;
    /**
     * Guards checkMultiplayerNext so that only one delayed next() is pending per question, even
     * when several messages arrive after everyone has reported.
     */
    boolean nextPending = false;

    ProgressDelimiter progressDelimiter;

    GameEndListener endListener;

    ImageView powerupDoubleTime;
    TextView powerupDoubleTimeText;
    ImageView powerupDoubleAnswer;
    TextView powerupDoubleAnswerText;
    ImageView powerupFifty;
    TextView powerupFiftyText;

    TextView multiplayerPosition;
    TextView multiplayerRelativePoints;
    /**
     * One entry for each other participant. It is created in onCreate, so it outlives view
     * re-creation and is filled only while empty. Each entry holds the last known points and
     * whether that peer has reported on the current question.
     */
    List<ParticipantPoints> participantPoints;
    MultiplayerProvider multiplayerProvider;

    /**
     * Single-player factory. The missing question ids later make prepareView pick random questions
     * for the category and difficulty.
     */
    public static QuestionFragment newInstance(int difficulty, Category category) {
        QuestionFragment fragment = new QuestionFragment();
        Bundle arg = new Bundle();
        arg.putInt(Constants.ARGUMENT_DIFFICULTY, difficulty);
        arg.putInt(Constants.ARGUMENT_CATEGORY_ID, category.getId());

        fragment.difficulty = difficulty;
        fragment.category = category;

        fragment.setArguments(arg);
        return fragment;
    }

    /**
     * Multiplayer factory. Every player gets the same questionIds, and their presence in the
     * arguments switches prepareView into multiplayer mode.
     */
    public static QuestionFragment newInstance(int difficulty, Category category, int[] questionIds) {
        QuestionFragment fragment = new QuestionFragment();
        Bundle arg = new Bundle();
        arg.putInt(Constants.ARGUMENT_DIFFICULTY, difficulty);
        arg.putInt(Constants.ARGUMENT_CATEGORY_ID, category.getId());
        arg.putIntArray(Constants.ARGUMENT_QUESTION_IDS, questionIds);

        fragment.difficulty = difficulty;
        fragment.category = category;

        fragment.setArguments(arg);
        return fragment;
    }

    /**
     * Implemented by the host activity. It sends this fragment's messages to the room and supplies
     * the participant list and the local id, which checkMultiplayerNext and initParticipants use
     * to skip themselves.
     */
    public interface MultiplayerProvider {
        public void sendMessage(byte[] message, boolean reliable);

        public ArrayList<Participant> getParticipants();

        public String getMyId();

        public void leaveRoomStaying();
    }

    /**
     * Implemented by the host activity. publishPoints gets the running total and the points of the
     * question after each final answer. gameFinished gets the result once at the end.
     */
    public interface GameEndListener {

        public void gameFinished(GameResult result);

        public void publishPoints(int total, int question);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_question;
    }

    @SuppressLint("NewApi")
    @Override
    protected void prepareView(View v) {

        // Reset with each new view, so that a re-created view starts scoring from an empty list.
        finishedQuestions = new ArrayList<>();

        question = v.findViewById(R.id.text_question);
        categoryText = v.findViewById(R.id.text_category);
        progressText = v.findViewById(R.id.text_progress);
        answer1 = v.findViewById(R.id.text_answer1);
        answer2 = v.findViewById(R.id.text_answer2);
        answer3 = v.findViewById(R.id.text_answer3);
        answer4 = v.findViewById(R.id.text_answer4);

        difficultyView = v.findViewById(R.id.view_difficulty);
        difficultyView.setParentLayout(v.findViewById(R.id.difficulty_parent));

        answer1.setOnClickListener(this);
        answer2.setOnClickListener(this);
        answer3.setOnClickListener(this);
        answer4.setOnClickListener(this);

        segmentedProgressBar = v.findViewById(R.id.segmented_progress);

        scrollView = v.findViewById(R.id.scrollView);

        View correct = v.findViewById(R.id.delimiter_correct);
        View wrong = v.findViewById(R.id.delimiter_wrong);
        View skipped = v.findViewById(R.id.delimiter_skipped);
        View unanswered = v.findViewById(R.id.delimiter_unanswered);

        // Colours one segment per question as correct, wrong or skipped. It is told in
        // checkAnswer, end and postponeNext.
        progressDelimiter = new ProgressDelimiter(correct, wrong, skipped, unanswered,
                NUMBER_OF_QUESTIONS);

        imageHint = v.findViewById(R.id.image_hint);

        nextQuestion = v.findViewById(R.id.button_next);
        nextQuestion.setOnClickListener(this);

        // The presence of ids is the only thing that tells multiplayer from single player.
        int[] ids = getArguments().getIntArray(Constants.ARGUMENT_QUESTION_IDS);

        if (ids == null) {
            // Asks for NUMBER_OF_QUESTIONS questions. updateDisplayed indexes up to that count, so
            // it relies on the list having that many.
            questions = activity.getHelper().getQuestionsForDifficulty(category, NUMBER_OF_QUESTIONS, difficulty);
        } else {
            try {
                questions = activity.getHelper().getQuestions(ids);
                // Set only when every id was found. On failure the method returns before the
                // timer, the views and the sounds are set up.
                multiplayer = true;
            } catch (QuestionNotFoundException e) {
                Log.e(TAG, "question id was not found");
                // Without its questions the game can't go on: the error dialog takes the player out
                // of the room.
                new MultiplayerErrorDialog().show(getFragmentManager(), null);
                return;
            }
        }

        // Restarts at the first question whenever a view is prepared.
        currentQuestion = 0;

        // Multiplayer replaces the double-time area with the position and point-gap area that
        // showParticipantPositions fills.
        if (multiplayer) {
            v.findViewById(R.id.layout_doubletime).setVisibility(View.GONE);
            v.findViewById(R.id.layout_multiplayer_progress).setVisibility(View.VISIBLE);
        } else {
            v.findViewById(R.id.layout_doubletime).setVisibility(View.VISIBLE);
            v.findViewById(R.id.layout_multiplayer_progress).setVisibility(View.GONE);
        }

        multiplayerPosition = v.findViewById(R.id.text_multiplayer_position);
        multiplayerRelativePoints = v.findViewById(R.id.text_multiplayer_relation);

        powerupDoubleTime = v.findViewById(R.id.powerup_doubletime);
        powerupDoubleTime.setOnClickListener(this);
        powerupDoubleAnswer = v.findViewById(R.id.powerup_two_answers);
        powerupDoubleAnswer.setOnClickListener(this);
        powerupFifty = v.findViewById(R.id.powerup_fifty);
        powerupFifty.setOnClickListener(this);

        powerupDoubleTimeText = v.findViewById(R.id.text_powerup_doubletime);
        powerupDoubleAnswerText = v.findViewById(R.id.text_powerup_two_answers);
        powerupFiftyText = v.findViewById(R.id.text_powerup_fifty);

        // Filled in answer order so that the list indices match checkAnswer(0..3).
        textViews = new ArrayList<>();
        textViews.add(answer1);
        textViews.add(answer2);
        textViews.add(answer3);
        textViews.add(answer4);

        // Subscribing to potential saves before the game begins
        if (((KvizApplication) activity.getApplication()).subscribeToProgress(this)) {
            // The first question is not shown yet. scoreSaved or scoreLoaded dismisses this dialog
            // and then calls updateDisplayed, so the timer starts only after the pending save.
            progressDialog = ProgressDialog.show(getActivity(),
                    getActivity().getResources().getString(R.string.dialog_saving_title), null,
                    true);
        } else {
            // No saving was happening
            updateDisplayed();
        }

        // Sound
        if (mSoundPool == null) {
            // AudioAttributes and SoundPool.Builder exist only from Lollipop. Older devices use
            // the deprecated stream-type constructor with the same limit of 3 streams.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                AudioAttributes attributes = new AudioAttributes.Builder()
                        .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                        .setLegacyStreamType(AudioManager.STREAM_MUSIC)
                        .setUsage(AudioAttributes.USAGE_GAME)
                        .build();

                mSoundPool = new SoundPool.Builder()
                        .setMaxStreams(3)
                        .setAudioAttributes(attributes)
                        .build();
            } else {
                mSoundPool = new SoundPool(3, AudioManager.STREAM_MUSIC, 0);
            }

            // Each load returns the sound id that the play methods pass to SoundPool.play, all
            // with priority 1.
            mSoundCorrect = mSoundPool.load(v.getContext(), R.raw.correct, 1);
            mSoundWrong = mSoundPool.load(v.getContext(), R.raw.wrong, 1);
            mSoundTimeLimit = mSoundPool.load(v.getContext(), R.raw.timetick, 1);
            mSoundOptionDoubleTime = mSoundPool.load(v.getContext(), R.raw.optiontime, 1);
            mSoundOptionTwoAnswers = mSoundPool.load(v.getContext(), R.raw.option2answer, 1);
            mSoundOptionHideTwo = mSoundPool.load(v.getContext(), R.raw.option2hide, 1);
        }
    }

    /**
     * Both casts must succeed, so the host activity has to implement both interfaces. Each failure
     * is rethrown naming the missing interface.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        try {
            endListener = (GameEndListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.getClass().getSimpleName()
                    + " must implement QuestionFragment.GameEndListener");
        }

        try {
            multiplayerProvider = (MultiplayerProvider) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.getClass().getSimpleName()
                    + " must implement QuestionFragment.MultiplayerProvider");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState != null) {
            // If this fragment recreated it means the activity was killed
            Log.d(TAG, "Activity was killed");
            if (getActivity() != null) {
                cancelGame();
            }
        }

        // Created here and not in prepareView, so the participant scores survive the view being
        // destroyed and rebuilt.
        participantPoints = new ArrayList<>();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // A view left without questions has no pool. Nulled so that a new view loads the sounds
        // again.
        if (mSoundPool != null) {
            mSoundPool.release();
            mSoundPool = null;
        }
    }

    public void cancelGame() {
        // Back would pop fragments while the restored ones are still being created.
        getActivity().finish();
    }

    /**
     * Central step of the round. It shows question currentQuestion with a new timer, or, past the
     * last question, ends the round. It is called from prepareView or the save callbacks, and then
     * from every next().
     */
    private void updateDisplayed() {

        // Posted next() calls can arrive after the fragment was detached. This guard keeps them
        // from touching the views or the listener.
        if (!isAdded()) {
            return;
        }

        // Stops the answer animations of the old question before its views are reused.
        if (gameQuestion != null) {
            gameQuestion.cancelAnimations();
        }

        // Clears every peer's reported flag for the new question, and also on reaching the end, so
        // that the TOTAL_POINTS reports can be counted.
        if (multiplayer) {
            resetParticipantStatus();
        }

        if (currentQuestion < NUMBER_OF_QUESTIONS) {

            if (multiplayer) {

                // Filled on the first question of a multiplayer round. Later questions reuse the
                // list with the scores updated by messages.
                if (participantPoints.isEmpty()) {
                    initParticipants();
                }

                showParticipantPositions();
            }

            // Points are fetched from the stored score each time. The powerups are enabled and
            // coloured only when the player has them left, which also undoes the disabling done by
            // a use on the previous question.
            segmentedProgressBar.reset();

            // undo the scrolling of multiple question
            scrollView.scrollTo(10, 10);

            PlayerScore score = activity.getHelper().getScore();

            updatePowerups(score);

            powerupDoubleTime.setEnabled(score.canUseDoubleTime());
            powerupDoubleAnswer.setEnabled(score.canUseDoubleAnswers());
            powerupFifty.setEnabled(score.canUseFifty());

            if (!score.canUseDoubleTime()) {
                powerupDoubleTime.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.transparent));
            } else {
                powerupDoubleTime.setBackgroundResource(R.drawable.btn_green);
            }

            if (!score.canUseDoubleAnswers()) {
                powerupDoubleAnswer.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.transparent));
            } else {
                powerupDoubleAnswer.setBackgroundResource(R.drawable.btn_green);
            }

            if (!score.canUseFifty()) {
                powerupFifty.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.transparent));
            } else {
                powerupFifty.setBackgroundResource(R.drawable.btn_green);
            }

            // The local variable hides the index field, which is why the index is written as
            // this.currentQuestion in these lines.
            Question currentQuestion = questions.get(this.currentQuestion);
            gameQuestion = new GameQuestion(currentQuestion, getActivity(), textViews,
                    difficultyView);

            activity.getHelper().refresh(currentQuestion.getCategory());

            question.setText(currentQuestion.getQuestion());
            categoryText.setText(currentQuestion.getCategory().getName());
            progressText.setText(String.format("%d/%d", this.currentQuestion + 1,
                    NUMBER_OF_QUESTIONS));

            ViewUtils
                    .setImageHint(getActivity(), imageHint, currentQuestion.getImageName());


            // Stops the previous question's timer so that its tick and end calls no longer reach
            // this fragment.
            if (timer != null) {
                timer.cancelWrapped();
            }

            // A fresh timer of DEFAULT_SECONDS for each question. This fragment subscribes for
            // tick and end.
            timer = new Timer(Constants.DEFAULT_SECONDS);
            timer.subscribe(this);

            // selected is cleared for the new question, which opens the answers and powerups
            // again.
            selected = false;
            updateProgress(0);
            timer.start();

            // A question shown while paused, for example by a save callback or a posted next(),
            // starts paused and waits for the ResumeDialog.
            if (paused) {
                timer.pause();
            }

            // Re-enables the next button that a skip disabled.
            nextQuestion.setEnabled(true);
        } else {
            // A game that ends while the fragment is paused is not reported here. onResume reports
            // it through gameEndedWhilePaused. The multiplayer total, which shows nothing, is still
            // sent at once, as the others wait for it.
            if (paused && !(multiplayer && currentQuestion == NUMBER_OF_QUESTIONS)) {
                gameEndedWhilePaused = true;
            } else {

                // Multiplayer reaches this branch twice, at NUMBER_OF_QUESTIONS and at
                // NUMBER_OF_QUESTIONS + 1. Caching keeps the first result, including its own
                // points.
                if (result == null) {
                    result = getResult();
                }

                // First pass of the multiplayer end. It sends this player's total, marks itself as
                // done and waits for every peer's TOTAL_POINTS before checkMultiplayerNext posts
                // the final next().
                if (multiplayer && currentQuestion == NUMBER_OF_QUESTIONS) {
                    // We've just ended, have to wait for others in multiplayer
                    sendTotal(result.getStars());
                    selected = true;
                    checkMultiplayerNext();
                    return;
                } else if (multiplayer) {
                    // Second pass of the multiplayer end. It copies the totals the peers reported
                    // into the cached result before it is handed over.
                    updateResult();
                }

                endListener.gameFinished(result);
                saveHistory(result);
            }
        }
    }

    /**
     * Overwrites each participant's score in the multiplayer result with the latest points, which
     * updateTotalPoints has set from the peers' totals by this time.
     */
    private void updateResult() {
        for (ParticipantPoints pp : participantPoints) {
            result.getMultiplayerResult().updateParticipantResult(pp.getParticipantId(), pp.getParticipantPoints());
        }
    }

    /**
     * Records the round, its category and every finished question through SaveHistoryTask.
     */
    private void saveHistory(GameResult result) {
        new SaveHistoryTask(activity, result, category, finishedQuestions)
                .execute();
    }

    /**
     * Sums points, time used and time available over finishedQuestions, and counts the correct
     * answers. The two bonuses are derived from these sums, and the multiplayer part, or null, is
     * added.
     */
    private GameResult getResult() {
        int totalPoints = 0;
        int timeUsed = 0;
        int availableTime = 0;
        int correctAnswers = 0;
        int overallQuestions = finishedQuestions.size();
        for (GameQuestion q : finishedQuestions) {
            totalPoints += q.getPoints();
            timeUsed += q.getAnswerTime();
            availableTime += q.getAvailableTime();
            if (q.isCorrectAnswer()) {
                correctAnswers++;
            }
        }

        // Both bonuses use the same 70 percent threshold, so a round below it earns neither.
        // Example: 6 of 10 correct gives 0 for both.
        int bonusTime = getTimeBonus(correctAnswers, overallQuestions, timeUsed, availableTime);
        int bonusSuccess = getSuccessBonus(correctAnswers, overallQuestions);

        return new GameResult(overallQuestions, correctAnswers, totalPoints, bonusTime,
                bonusSuccess, timeUsed, multiplayer, getMultiplayerResult());
    }

    /**
     * Takes a snapshot of every peer's current points and id beside this player's currentPoints.
     * Single player gets null.
     */
    private MultiplayerResult getMultiplayerResult() {
        MultiplayerResult multiplayerResult = null;

        if (multiplayer) {
            int[] otherScores = new int[participantPoints.size()];
            String[] otherIds = new String[participantPoints.size()];

            for (int i = 0; i < participantPoints.size(); i++) {
                otherScores[i] = participantPoints.get(i).getParticipantPoints();
                otherIds[i] = participantPoints.get(i).getParticipantId();
            }

            multiplayerResult = new MultiplayerResult(otherScores, otherIds, currentPoints);
        }

        return multiplayerResult;
    }

    /**
     * Integer form of the formula in the comment below. Adding 4 * overall - 1 before dividing
     * rounds up without floating point.
     */
    private int getSuccessBonus(int success, int overall) {

        // With no finished questions this is 0.0/0.0, which is NaN. NaN >= 0.7 is false, so the
        // bonus stays 0 and no integer division by zero is reached.
        double percent = (double) success / overall;
        int bonus = 0;

        if (percent >= 0.7) {
            // Maps 0.7..1.0 onto 0.25..1.0 as (percent - 0.6) * 10 / 4, in whole numbers, rounded
            // up. Example: 7 of 10 correct at difficulty 2 gives ceil(0.25 * 16) = 4, and 10 of 10
            // gives 16.
            int share = (10 * success - 6 * overall) * getMaxBonus();
            bonus = (share + 4 * overall - 1) / (4 * overall);
        }

        return bonus;
    }

    /**
     * Scales the time bonus by the share of time left, but only when at least 70 percent of the
     * answers are correct.
     */
    private int getTimeBonus(int success, int overall, int timeUsed, int availableTime) {

        double percent = (double) success / overall;
        int bonus = 0;

        if (percent >= 0.7) {
            // Rounded up. Example: with a time share of 0.6 and a maximum bonus of 10, ceil(6.0)
            // gives 6. A share of 0.61 would give ceil(6.1), which is 7.
            bonus = (int) Math.ceil(getTimePercents(timeUsed, availableTime) * getMaxBonus());
        }

        return bonus;
    }

    /**
     * Time left divided by the available time minus NUMBER_OF_QUESTIONS times a fixed per-question
     * minimum. A round answered that fast scores 1.0. Example: 300 available, 150 used and a
     * denominator of 250 give 150 / 250 = 0.6.
     */
    private double getTimePercents(int timeUsed, int availableTime) {
        double remainingTime = availableTime - timeUsed;
        return remainingTime / (availableTime - NUMBER_OF_QUESTIONS * Constants.NOBODY_IS_THAT_FAST);
    }

    /**
     * Grows linearly with the difficulty passed to the fragment. Both bonuses are capped at this
     * value.
     */
    private int getMaxBonus() {
        return Constants.MAX_BONUS_INCREMENT * difficulty + Constants.MAX_BONUS_BASE;
    }

    /**
     * Called by the timer on each tick. The segmented bar shows currentTick of maxTicks.
     */
    @Override
    public void tick(int currentTick, int maxTicks) {
        updateProgress(currentTick * 100 / maxTicks);

        segmentedProgressBar.updateProgress(currentTick, maxTicks);

        // Plays on every one of the last ticks, not once. Example: with maxTicks 20 and a warning
        // of 5, ticks 16 to 19 each play, since 20 - 16 = 4 < 5.
        if (maxTicks - currentTick < Constants.TIME_LIMIT_WARNING) {
            playTimeLimitWarning();
        }
    }

    /**
     * Called when the timer runs out. selected makes it a timeout only if no final answer or skip
     * came first, and then marks the question as skipped.
     */
    @Override
    public void end(int maxTicks) {

        if (!selected) {
            selected = true;

            playTimeLimitWarning();
            playUnselected();
            progressDelimiter.skippedAnswered();

            // Shows the right answer before the player moves on, in every mode.
            revealCorrectAnswer();

            if (multiplayer) {
                sendTimeout();
                checkMultiplayerNext();
            } else if (autoNext) {
                autoNextWrong();
            }

            // Fills the bar completely, since the last tick is not reported as maxTicks.
            segmentedProgressBar.updateProgress(maxTicks, maxTicks);

            gameQuestion.timedOut(maxTicks);
        }
    }

    void updateProgress(int progress) {
        // TODO maybe a progress bar?
    }

    /**
     * Answer views map to checkAnswer indices 0 to 3. The powerups work only while the question is
     * still open (selected false).
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.button_next) {

            // Skip. The button is disabled so that a second tap cannot skip twice. The skip time
            // is recorded from the current tick, and the timer is cancelled before postponeNext
            // schedules the move.
            if (!selected) {
                v.setEnabled(false);

                gameQuestion.skip(timer.getCurrentTick());
                timer.cancelWrapped();
                postponeNext();
            } else if (!autoNext && !multiplayer) {
                next();
            }

        } else if (id == R.id.text_answer1) {
            checkAnswer(0);
        } else if (id == R.id.text_answer2) {
            checkAnswer(1);
        } else if (id == R.id.text_answer3) {
            checkAnswer(2);
        } else if (id == R.id.text_answer4) {
            checkAnswer(3);
        } else if (id == R.id.powerup_doubletime) {
            if (!selected) {
                useDoubleTimePowerup();
            }
        } else if (id == R.id.powerup_two_answers) {
            if (!selected) {
                useDoubleAnswerPowerup();
            }
        } else if (id == R.id.powerup_fifty) {
            if (!selected) {
                useFiftyPowerup();
            }
        }
    }

    /**
     * Moves to the next question, increments currentQuestion and updates
     * text views
     */
    private void next() {
        // In multiplayer next() also runs after the totals at the end, with currentQuestion equal
        // to NUMBER_OF_QUESTIONS. The check keeps the last question from being added twice.
        if (currentQuestion < NUMBER_OF_QUESTIONS) {
            finishedQuestions.add(gameQuestion);
        }
        currentQuestion++;
        checkedAnswer = 0;

        updateDisplayed();
    }

    /**
     * Hides two false options. The used powerup is consumed, and the number of powerups is
     * updated in the database.
     */
    private void useFiftyPowerup() {
        // Each powerup follows the same pattern: play its sound, apply it to the current
        // GameQuestion, disable its button for this question, take one use off the stored score,
        // write it back and refresh the counts.
        playOptionHideTwo();

        gameQuestion.useFiftyPowerup();
        powerupFifty.setEnabled(false);
        powerupFifty.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.transparent));

        PlayerScore score = activity.getHelper().getScore();
        score.useFifty();
        activity.getHelper().update(score);

        updatePowerups(score);
    }

    /**
     * Allows two answers for the current question. The used powerup is consumed,
     * and the number of powerups is updated in the database.
     */
    private void useDoubleAnswerPowerup() {
        playOptionTwoAnswers();

        gameQuestion.useDoubleAnswerPowerup();
        powerupDoubleAnswer.setEnabled(false);
        powerupDoubleAnswer
                .setBackgroundColor(ContextCompat.getColor(getContext(), R.color.transparent));

        PlayerScore score = activity.getHelper().getScore();
        score.useDoubleAnswers();
        activity.getHelper().update(score);

        updatePowerups(score);
    }

    /**
     * Doubles the time of the current question. The powerup is consumed and the number of
     * powerups for doubletime is updated in the database.
     */
    private void useDoubleTimePowerup() {
        playOptionDoubleTime();

        // doubleTime returns the timer to use from now on, so the field is replaced. The bar is
        // extended by the same DEFAULT_SECONDS that a question starts with.
        timer = timer.doubleTime();
        segmentedProgressBar.addTime(Constants.DEFAULT_SECONDS);
        gameQuestion.useTimePowerup();
        powerupDoubleTime.setEnabled(false);
        powerupDoubleTime.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.transparent));

        PlayerScore score = activity.getHelper().getScore();
        score.useDoubleTime();
        activity.getHelper().update(score);

        updatePowerups(score);
    }

    /**
     * Shows each remaining powerup count as a number followed by x, for example 3x.
     */
    private void updatePowerups(PlayerScore score) {
        powerupDoubleTimeText.setText(String.format("%dx", score.getPowerupDoubleTime()));
        powerupDoubleAnswerText.setText(String.format("%dx", score.getPowerupDoubleAnswers()));
        powerupFiftyText.setText(String.format("%dx", score.getPowerupFifty()));
    }

    int checkedAnswer;

    /**
     * Ignored once the question is finished. The sound plays on every accepted tap, but only a
     * final answer stops the timer, scores, and schedules or awaits the next question.
     */
    private void checkAnswer(int i) {

        if (!selected) {
            int currentTick = timer.getCurrentTick();

            checkedAnswer = i;
            // Returns false when the double-answer powerup leaves a second try. The question then
            // stays open, and the timer keeps running.
            boolean answerFinal = gameQuestion.checkAnswer(i, currentTick);

            if (gameQuestion.isCorrectAnswer()) {
                playCorrect();
            } else {
                playWrong();
            }

            if (answerFinal) {
                timer.cancelWrapped();
                selected = true;

                // Points come from the GameQuestion after the final answer. They go both into the
                // running total and to the listener as the points for this question.
                int addedPoints = gameQuestion.getPoints();
                currentPoints += addedPoints;
                endListener.publishPoints(currentPoints, addedPoints);

                if (!gameQuestion.isCorrectAnswer()) {
                    revealCorrectAnswer();
                    progressDelimiter.wrongAnswered();
                } else {
                    progressDelimiter.correctAnswered();
                }

                // Multiplayer sends the outcome to the peers and then checks whether every peer
                // has also reported before moving on.
                if (multiplayer) {
                    if (gameQuestion.isCorrectAnswer()) {
                        sendCorrect(addedPoints, currentPoints);
                    } else {
                        sendWrong();
                    }
                    checkMultiplayerNext();
                }
                // Auto-next only for single player
                else if (autoNext) {
                    if (gameQuestion.isCorrectAnswer()) {
                        autoNextCorrect();
                    } else {
                        autoNextWrong();
                    }
                }
            }
        }
    }

    private void revealCorrectAnswer() {
        gameQuestion.revealCorrect();
    }

    /**
     * The correct and wrong delays differ. A timeout and a skip both use the wrong delay.
     */
    private void autoNextCorrect() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                next();
            }
        }, Constants.DELAY_NEXT_CORRECT);
    }

    private void autoNextWrong() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                next();
            }
        }, Constants.DELAY_NEXT_WRONG);
    }

    /**
     * Shared by the skip button. It reveals the answer, plays the wrong sound and marks the
     * question as skipped. In multiplayer it reports a timeout like end() does, and otherwise it
     * advances after DELAY_NEXT_WRONG whatever autoNext is set to.
     */
    private void postponeNext() {

        revealCorrectAnswer();
        playUnselected();

        progressDelimiter.skippedAnswered();

        if (multiplayer) {
            selected = true;
            sendTimeout();
            checkMultiplayerNext();
        } else {
            // The skipped question takes no answer or powerup while it waits.
            selected = true;
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    next();
                }
            }, Constants.DELAY_NEXT_WRONG);
        }
    }

    /**
     * Each play method needs sound turned on and a live pool. The arguments are full left and
     * right volume, priority 1, no loop and normal rate.
     */
    private void playCorrect() {
        if (bSoundOn) {
            if (mSoundPool != null) {
                mSoundPool.play(mSoundCorrect, 1, 1, 1, 0, 1);
            }
        }
    }

    private void playWrong() {
        if (bSoundOn) {
            if (mSoundPool != null) {
                mSoundPool.play(mSoundWrong, 1, 1, 1, 0, 1);
            }
        }
    }

    /**
     * A skip or timeout has no sound of its own and uses the wrong-answer sound.
     */
    private void playUnselected() {
        playWrong();
    }

    private void playTimeLimitWarning() {
        if (bSoundOn) {
            if (mSoundPool != null) {
                mSoundPool.play(mSoundTimeLimit, 1, 1, 1, 0, 1);
            }
        }
    }

    private void playOptionDoubleTime() {
        if (bSoundOn) {
            if (mSoundPool != null) {
                mSoundPool.play(mSoundOptionDoubleTime, 1, 1, 1, 0, 1);
            }
        }
    }

    private void playOptionTwoAnswers() {
        if (bSoundOn) {
            if (mSoundPool != null) {
                mSoundPool.play(mSoundOptionTwoAnswers, 1, 1, 1, 0, 1);
            }
        }
    }

    private void playOptionHideTwo() {
        if (bSoundOn) {
            if (mSoundPool != null) {
                mSoundPool.play(mSoundOptionHideTwo, 1, 1, 1, 0, 1);
            }
        }
    }

    /**
     * Clears paused first, so that questions shown from here on are not paused on arrival.
     */
    @Override
    public void onResume() {
        super.onResume();
        paused = false;

        if (getActivity() == null || !isAdded()) {
            // If activity was deallocated, there is nothing to do
            return;
        }

        autoNext = PreferenceUtils.autoNext(getActivity());
        bSoundOn = PreferenceUtils.playSounds(getContext());

        // A timer paused by onPause or forcePause is not restarted here. The ResumeDialog, with
        // this fragment as target, lets the player resume it.
        if (timer != null && timer.isPaused()) {
            ResumeDialog resume = new ResumeDialog();
            resume.setTargetFragment(this, 0);
            resume.show(getActivity().getSupportFragmentManager(), null);
        }

        // This finishes a game whose end was deferred in updateDisplayed while paused, once.
        if (gameEndedWhilePaused) {
            gameEndedWhilePaused = false;
            // A fresh result from finishedQuestions, used for the deferred single-player end or
            // the second pass of the multiplayer end.
            GameResult result = getResult();

            if (result != null) {
                endListener.gameFinished(result);
                saveHistory(result);
            } else {
                Log.e(TAG, "Possible data loss upon resume - handle activity killed state");
            }
        }
    }

    /**
     * Replaces the field with the timer that resume returns. The isPaused check makes a second
     * call harmless.
     */
    public void resumeTimer() {
        // Leaving twice before answering shows a second dialog, which finds the timer running.
        if (timer != null && timer.isPaused()) {
            timer = timer.resume();
        }
    }

    /**
     * Pauses the running question's timer and sets paused, which also defers the reporting of a
     * round that ends meanwhile.
     */
    @Override
    public void onPause() {
        super.onPause();
        paused = true;

        if (timer != null) {
            timer.pause();
        }
    }

    /**
     * Pauses the timer on request of the activity.
     */
    public void forcePause() {
        // Pauses the timer without setting paused, so questions shown later are not affected, and
        // an end of round is still reported at once.
        if (timer != null) {
            timer.pause();
        }
    }

    /**
     * Both save callbacks show the first question only if the dialog from prepareView is still
     * showing. Calls without that dialog change nothing.
     */
    @Override
    public void scoreSaved(PlayerScore score) {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            updateDisplayed();
        }
    }

    @Override
    public void scoreLoaded(PlayerScore score) {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            updateDisplayed();
        }
    }

    @Override
    public void userLoaded(LoggedUser user) {

    }

    @Override
    public void onConnectedCalled() {

    }

    /**
     * A one-byte message carrying only the type, sent reliably. A skip reports the same type as a
     * timeout.
     */
    void sendTimeout() {
        byte[] message = new byte[1];
        message[0] = MessageType.ANSWER_TIMEOUT.getValue();

        multiplayerProvider.sendMessage(message, true);
    }

    void sendWrong() {
        byte[] message = new byte[1];
        message[0] = MessageType.ANSWER_WRONG.getValue();

        multiplayerProvider.sendMessage(message, true);
    }

    /**
     * Nine bytes: the type byte, then the points of this question and the running total, both as
     * big-endian ints, which updatePoints reads in that order.
     */
    void sendCorrect(int addedPoints, int overallPoints) {
        ByteBuffer buffer = ByteBuffer.allocate(9);
        buffer.put(MessageType.ANSWER_CORRECT.getValue()).putInt(addedPoints).putInt(overallPoints);

        multiplayerProvider.sendMessage(buffer.array(), true);
    }

    /**
     * Five bytes: the type byte and one int, read back by updateTotalPoints.
     */
    void sendTotal(int totalPoints) {
        Log.d(TAG, "Sending total points at the end of game: " + totalPoints);

        ByteBuffer buffer = ByteBuffer.allocate(5);
        buffer.put(MessageType.TOTAL_POINTS.getValue()).putInt(totalPoints);

        multiplayerProvider.sendMessage(buffer.array(), true);
    }

    /**
     * The buffer must already be positioned past the type byte, since the update methods read only
     * the ints. Every case marks the sender as reported, and a correct answer or a total also
     * updates the sender's points.
     */
    public void handleMessage(MessageType type, ByteBuffer buffer,
                              RealTimeMessage messageGot) {

        switch (type) {
            case ANSWER_CORRECT:
                Log.d(TAG, "Correct answer from participant "
                        + messageGot.getSenderParticipantId());
                updatePoints(messageGot.getSenderParticipantId(), buffer);
                updateStatus(messageGot.getSenderParticipantId());
                break;
            case ANSWER_WRONG:
                Log.d(TAG, "Wrong answer from participant "
                        + messageGot.getSenderParticipantId());
                updateStatus(messageGot.getSenderParticipantId());
                break;
            case ANSWER_TIMEOUT:
                Log.d(TAG, "Timeout from participant "
                        + messageGot.getSenderParticipantId());
                updateStatus(messageGot.getSenderParticipantId());
                break;
            case TOTAL_POINTS:
                Log.d(TAG, "Total points from participant "
                        + messageGot.getSenderParticipantId());
                updateTotalPoints(messageGot.getSenderParticipantId(), buffer);
                updateStatus(messageGot.getSenderParticipantId());
                break;
            default:
                Log.e(TAG, "Wrong message type handed to QuestionFragment");
        }

        // Every message can complete a question, so the check for moving on runs after each one.
        checkMultiplayerNext();
    }

    /**
     * The first int, the points of the question, is skipped. Only the sender's running total is
     * kept. Unknown senders are ignored.
     */
    private void updatePoints(String senderParticipantId, ByteBuffer buffer) {
        buffer.getInt(); // remove partial points

        int points = buffer.getInt(); // get total points

        for (ParticipantPoints p : participantPoints) {
            if (p.getParticipantId().equals(senderParticipantId)) {
                p.setPoints(points);
                break;
            }
        }
    }

    /**
     * A total message carries a single int, the sender's final score.
     */
    private void updateTotalPoints(String senderParticipantId, ByteBuffer buffer) {
        int points = buffer.getInt(); // get total points

        for (ParticipantPoints p : participantPoints) {
            if (p.getParticipantId().equals(senderParticipantId)) {
                p.setPoints(points);
                break;
            }
        }
    }

    /**
     * Marks the sender as having finished the current question. resetParticipantStatus clears the
     * mark on the next question.
     */
    private void updateStatus(String senderParticipantId) {
        for (ParticipantPoints p : participantPoints) {
            if (p.getParticipantId().equals(senderParticipantId)) {
                p.setChecked(true);
                break;
            }
        }
    }

    /**
     * Moves on only when this player has finished the question and every other participant still
     * joined has reported. Those who left are skipped, which is why playersLeft runs the check
     * again.
     */
    private void checkMultiplayerNext() {

        boolean others = true;

        for (Participant participant : multiplayerProvider
                .getParticipants()) {
            // Counts only participants with STATUS_JOINED, leaving this player out. One joined
            // peer without a report is enough to keep waiting.
            if (participant.getStatus() == Participant.STATUS_JOINED
                    && !participant.getParticipantId().equals(
                    multiplayerProvider.getMyId())
                    && !isParticipantChecked(participant
                    .getParticipantId())) {
                others = false;
                break;
            }
        }

        // Peers may all have reported before this player answers. The question then stays open
        // until this player's own answer, skip or timeout.
        if (!selected) {
            others = false;
        }

        if (others && !nextPending) {
            // selected stays set, so the finished question takes no more input. nextPending makes
            // sure that a later message for the same question cannot post a second next(). The
            // checked flags are then cleared by updateDisplayed for the new question.
            nextPending = true;
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    nextPending = false;
                    next();
                }
            }, Constants.DELAY_NEXT_WRONG);
        }
    }

    /**
     * A peer leaving can remove the last one being waited for, so the check runs again whenever
     * someone left.
     */
    public void playersLeft(List<String> playersLeft) {
        if (!playersLeft.isEmpty()) {
            checkMultiplayerNext();
        }
    }

    /**
     * A participant missing from the list counts as not reported, which keeps the round waiting.
     */
    private boolean isParticipantChecked(String participantId) {
        for (ParticipantPoints p : participantPoints) {
            if (p.getParticipantId().equals(participantId)) {
                return p.isChecked();
            }
        }

        Log.e(TAG, "Querying an unexistant participant for status");
        return false;
    }

    private void resetParticipantStatus() {
        for (ParticipantPoints p : participantPoints) {
            p.setChecked(false);
        }
    }

    /**
     * Adds every participant except this player, whatever their status, each starting with 0
     * points.
     */
    private void initParticipants() {

        Log.d(TAG, "Number of participants: "
                + multiplayerProvider.getParticipants().size());

        for (Participant participant : multiplayerProvider
                .getParticipants()) {
            if (!participant.getParticipantId()
                    .equals(multiplayerProvider.getMyId())) {
                participantPoints.add(new ParticipantPoints(participant
                        .getParticipantId(), participant.getDisplayName(), 0));
            }
        }
    }

    /**
     * Sorts the peers by points, highest first, then finds this player's rank and the point gap
     * shown beside it.
     */
    private void showParticipantPositions() {

        Collections.sort(participantPoints,
                new Comparator<ParticipantPoints>() {
                    @Override
                    public int compare(ParticipantPoints lhs,
                                       ParticipantPoints rhs) {
                        return rhs.getParticipantPoints()
                                - lhs.getParticipantPoints();
                    }
                });

        int position = -1;
        int diff = 0;
        // The first peer with no more points than this player gives the rank, so a tie ranks this
        // player ahead. Example: peers at 50, 30 and 10 with this player at 40 give i = 1, rank 2
        // of 4 and gap 40 - 50 = -10.
        for (int i = 0; i < participantPoints.size(); i++) {
            if (currentPoints >= participantPoints.get(i)
                    .getParticipantPoints()) {
                position = i + 1;
                // In first place the gap is the lead over the runner-up, for example 60 against 50
                // shows +10. Otherwise it is the distance to the peer just above.
                if (position == 1) {
                    diff = currentPoints
                            - participantPoints.get(i)
                            .getParticipantPoints();
                } else {
                    diff = currentPoints
                            - participantPoints.get(i - 1)
                            .getParticipantPoints();
                }
                break;
            }
        }

        // This player is below everyone, so last place, and the gap is measured to the lowest
        // peer. Example: 5 against a lowest of 10 shows rank 4 of 4 and -5.
        if (position == -1) {
            position = participantPoints.size() + 1;
            diff = currentPoints
                    - participantPoints.get(participantPoints.size() - 1)
                    .getParticipantPoints();
        }

        multiplayerPosition.setText(String.format("%d/%d", position,
                participantPoints.size() + 1));

        // A positive gap gets an explicit plus sign. Zero and negative gaps print as they are,
        // since the minus sign comes from the number itself.
        if (diff > 0) {
            multiplayerRelativePoints.setText(String.format("(+%d)", diff));
        } else {
            multiplayerRelativePoints.setText(String.format("(%d)", diff));
        }
    }
}
