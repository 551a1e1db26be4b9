/*
 * Shows the end-of-game summary for a GameResult passed in through the fragment arguments:
 * newInstance writes the result into a Bundle, and prepareView rebuilds it, fills in the point
 * breakdown and the account totals and, for multiplayer games, lists the participants ranked by
 * points. prepareView also picks an animation drawable and creates a MediaPlayer according to the
 * share of correct answers. onResume starts both, and onDestroyView releases the player. The host
 * context must implement QuestionFragment.MultiplayerProvider, which onAttach casts to and asks to
 * leave the room while staying.
 */
package com.pelralin.quiz.fragments;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelralin.quiz.R;
import com.pelralin.quiz.database.entities.PlayerScore;
import com.pelralin.quiz.game.GameResult;
import com.pelralin.quiz.multiplayer.MultiplayerResult;
import com.pelralin.quiz.multiplayer.ParticipantResult;
import com.pelralin.quiz.social.LoggedUser;
import com.pelralin.quiz.utils.PreferenceUtils;
import com.pelralin.quiz.utils.ViewUtils;
import com.google.android.gms.games.multiplayer.Participant;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class RecapFragment extends BaseToolbarFragment {
    private static final String TAG = RecapFragment.class.getSimpleName();

    ImageView imageAnimation;

    ViewGroup multiplayerBonusLayout;
    TextView textCorrectAnswers;
    TextView textTotalAnswers;

    TextView textBasic;
    TextView textSuccess;
    TextView textTime;
    TextView textTotal;
    TextView textMultiplayer;

    TextView textAccountStars;
    TextView textCrowns;
    TextView textAccountCrowns;

    /**
     * Created in prepareView with one of three result sounds, started in onResume when sounds are
     * enabled, then released and set to null in onDestroyView.
     */
    private MediaPlayer mSoundMenuPlayer;

    /**
     * Set in onAttach from the host context; prepareView uses it for the participant list and for
     * the local player's id.
     */
    QuestionFragment.MultiplayerProvider multiplayerProvider;
    private AnimationDrawable animationDrawable;

    /**
     * Stores the result in the argument Bundle so the fragment can be recreated with it;
     * prepareView reads it back through new GameResult(getArguments()).
     */
    public static RecapFragment newInstance(GameResult gameResult){
        RecapFragment fragment = new RecapFragment();

        Bundle args = new Bundle();
        gameResult.write(args);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_recap;
    }

    @Override
    protected void prepareView(View view) {
        loadAd(view);

        textBasic = view.findViewById(R.id.text_basic_result_number);
        textSuccess = view.findViewById(R.id.text_success_bonus_number);
        textTime = view.findViewById(R.id.text_time_bonus_number);
        textTotal = view.findViewById(R.id.text_total_result_number);
        textMultiplayer = view.findViewById(R.id.text_multiplayer_bonus_number);

        textCorrectAnswers = view.findViewById(R.id.text_correct_answers);
        textTotalAnswers = view.findViewById(R.id.text_total_answers);

        textAccountStars = view.findViewById(R.id.text_account_score);
        textCrowns = view.findViewById(R.id.text_gained_crowns);
        textAccountCrowns = view.findViewById(R.id.text_account_crowns);

        multiplayerBonusLayout = view.findViewById(R.id.layout_bonus_multiplayer);

        imageAnimation = view.findViewById(R.id.image_animation);

        // Stored account totals, shown in brackets after the stars and crowns gained in this game.
        PlayerScore score = activity.getHelper().getScore();
        GameResult gameResult = new GameResult(getArguments());

        if (gameResult.isMultiplayer()){
            multiplayerBonusLayout.setVisibility(View.VISIBLE);

            MultiplayerResult multiplayerResult = gameResult.getMultiplayerResult();
            textMultiplayer.setText(String.format("+%d", multiplayerResult.getMultiplayerBonus()));

            List<ParticipantResult> participantResultList = new ArrayList<>();
            ArrayList<Participant> participants = multiplayerProvider.getParticipants();
            // A participant that has a result is listed as is. One without a result is added only
            // when it is the local player, built from this game's stars, so the player still
            // appears in the list. Any other participant without a result is left out.
            for (Participant p : participants) {
                ParticipantResult participantResult = multiplayerResult.getParticipantResult(p);
                if (participantResult != null) participantResultList.add(participantResult);
                else if (p.getParticipantId().equals(multiplayerProvider.getMyId()))
                    participantResultList.add(new ParticipantResult(p.getDisplayName(), gameResult.getStars(), true));
            }
            // Orders by points, highest first: rhs minus lhs is positive when rhs scored more. For
            // example, lhs 40 and rhs 55 gives 15, so rhs comes first.
            Collections.sort(participantResultList, new Comparator<ParticipantResult>() {
                @Override
                public int compare(ParticipantResult lhs, ParticipantResult rhs) {
                    return rhs.getPoints()-lhs.getPoints();
                }
            });

            ViewGroup layoutMultiplayerScores = view.findViewById(R.id.layout_multiplayer_scores);
            layoutMultiplayerScores.setVisibility(View.VISIBLE);
            LayoutInflater inflater = LayoutInflater.from(getActivity());
            // The rank passed to getView is i+1, so after sorting the top scorer is shown as 1.
            for (int i=0;i<participantResultList.size();i++){
                View scoreView = participantResultList.get(i).getView(i+1, inflater, layoutMultiplayerScores);
                layoutMultiplayerScores.addView(scoreView);
            }
        }

        textCorrectAnswers.setText(String.format("%d", gameResult.getCorrectAnswers()));
        textTotalAnswers.setText(String.format("/%d", gameResult.getTotalAnswers()));

        textBasic.setText(String.format("+%d", gameResult.getAnswerPoints()));
        textSuccess.setText(String.format("+%d", gameResult.getSuccessBonus()));
        textTime.setText(String.format("+%d", gameResult.getTimeBonus()));

        textTotal.setText(String.format("+%d", gameResult.getStars()));
        textAccountStars.setText(String.format("(%s %d)", getActivity().getResources().getString(R.string.total_recap), score.getStars()));

        textCrowns.setText(String.format("+%d", gameResult.getCrowns()));
        textAccountCrowns.setText(String.format("(%s %d)", getActivity().getResources().getString(R.string.total_recap), score.getCrowns()));


        // Pick the owl animation and result sound from the share of correct answers
        double success = (double)gameResult.getCorrectAnswers()/gameResult.getTotalAnswers();
        // For example, 7 of 10 correct gives 0.7 and takes the success branch, 2 of 10 gives 0.2
        // and takes the bad branch, and 3 of 10 gives exactly 0.3 and is mediocre. With zero total
        // and zero correct answers, 0.0/0 is NaN, which fails both tests and ends up mediocre.
        if (success >= 0.7) {
            imageAnimation.setImageDrawable(ViewUtils.getDrawable(getActivity(), R.anim.anim_owl_success));
            mSoundMenuPlayer = MediaPlayer.create(getActivity(), R.raw.result1);
        }
        else if (success < 0.3){
            imageAnimation.setImageDrawable(ViewUtils.getDrawable(getActivity(), R.anim.anim_owl_bad));
            mSoundMenuPlayer = MediaPlayer.create(getActivity(), R.raw.result2);
        }
        else {
            imageAnimation.setImageDrawable(ViewUtils.getDrawable(getActivity(), R.anim.anim_owl_mediocre));
            mSoundMenuPlayer = MediaPlayer.create(getActivity(), R.raw.result3);
        }

    }

    @Override
    public void onResume() {
        super.onResume();

        startAnimation();

        // Plays only while the fragment is attached, the sound setting is on and a player exists;
        // MediaPlayer.create returns null when it cannot create one.
        if(getActivity() != null
                && isAdded()
                && PreferenceUtils.playSounds(getContext())
                && mSoundMenuPlayer != null)
            mSoundMenuPlayer.start();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Release frees the player's native resources, and setting the field to null lets this
        // check and the one in onResume skip a released player.
        if (mSoundMenuPlayer!=null){
            mSoundMenuPlayer.release();
            mSoundMenuPlayer = null;
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host without the provider interface fails here with a message naming its class.
        // leaveRoomStaying is called on every attach that passes the cast.
        try {
            multiplayerProvider = (QuestionFragment.MultiplayerProvider) context;

            multiplayerProvider.leaveRoomStaying();
        } catch (ClassCastException e) {
            throw new ClassCastException(context.getClass().getSimpleName()
                    + " must implement QuestionFragment.MultiplayerProvider");
        }
    }

    /**
     * Base-fragment callbacks left empty, because this screen does not react to connection, score
     * or user events.
     */
    @Override
    public void onConnectedCalled() { }

    @Override
    public void scoreLoaded(PlayerScore score) {

    }

    @Override
    public void scoreSaved(PlayerScore score) {

    }

    @Override
    public void userLoaded(LoggedUser user) {

    }
    /**
     * Relies on prepareView having set an AnimationDrawable on the image, and does nothing before
     * the view exists. setVisible(false, true) stops any run in progress, so start() plays again
     * from the first frame on each resume.
     */
    public void startAnimation() {
        if (imageAnimation != null) {
            animationDrawable = (AnimationDrawable) imageAnimation.getDrawable();
            animationDrawable.setVisible(false, true);
            animationDrawable.start();
            Log.d(TAG, "animation started");
        }
    }
}
