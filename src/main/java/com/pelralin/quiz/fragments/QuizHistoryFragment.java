/*
 * Quiz history screen that loads its data through a HistoryLoaderTask and shows a progress layout
 * until workDone delivers the result. The result then fills the expandable list, or an empty
 * layout is shown when there is no history. The task field marks the latest load, so a task can be
 * checked against it through checkTaskValidity.
 */
package com.pelralin.quiz.fragments;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import com.pelralin.quiz.AdShower;
import com.pelralin.quiz.R;
import com.pelralin.quiz.adapters.QuizHistoryAdapter;
import com.pelralin.quiz.async.HistoryLoaderTask;
import com.pelralin.quiz.database.entities.PlayerScore;
import com.pelralin.quiz.game.HistoryBag;
import com.pelralin.quiz.social.LoggedUser;

import java.util.List;

public class QuizHistoryFragment extends BaseDrawerFragment {

    private QuizHistoryAdapter adapter;
    private ExpandableListView historyList;
    /**
     * False while a load is running; updateViews picks the progress or data layout from it.
     */
    boolean loaded = false;

    ViewGroup progressLayout;
    ViewGroup dataLayout;
    ViewGroup fullLayout;
    ViewGroup emptyLayout;

    AdShower adShower;

    HistoryLoaderTask task;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Cast without a check, so a host that is not an AdShower fails attachment with a
        // ClassCastException.
        adShower = (AdShower) context;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_quiz_history;
    }

    @Override
    protected void prepareView(View v) {
        progressLayout = v.findViewById(R.id.layout_progress);
        dataLayout = v.findViewById(R.id.layout_data);
        fullLayout = v.findViewById(R.id.layout_full);
        emptyLayout = v.findViewById(R.id.layout_empty);
        historyList = v.findViewById(R.id.list_quiz_history);

        startAsyncLoading();
    }

    @Override
    public void onResume() {
        super.onResume();

        if(adShower != null)
            adShower.showAd();
    }

    private void startAsyncLoading() {
        task = new HistoryLoaderTask(activity, this);
        task.execute();
    }

    /**
     * Resets to the progress view and replaces task, so any earlier task no longer passes
     * checkTaskValidity.
     */
    void reload() {
        loaded = false;
        updateViews();
        startAsyncLoading();
    }

    void updateViews() {
        if(isLoaded()) {
            dataLayout.setVisibility(View.VISIBLE);
            progressLayout.setVisibility(View.GONE);
        } else {
            dataLayout.setVisibility(View.GONE);
            progressLayout.setVisibility(View.VISIBLE);
        }
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void workDone(List<HistoryBag> history) {
        // A result arriving while the fragment is not added is dropped, leaving the views
        // untouched.
        if(!isAdded())
            return;

        // Set before updateViews so the data layout replaces the progress one.
        loaded = true;
        if (history.isEmpty()) {
            fullLayout.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
        } else {
            adapter = new QuizHistoryAdapter(getActivity(), history, activity.getHelper());

            historyList .setAdapter(adapter);
            fullLayout.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.GONE);
        }
        updateViews();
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

    /**
     * Identity comparison: true only for the task most recently started.
     */
    public boolean checkTaskValidity(HistoryLoaderTask historyLoaderTask) {
        return task == historyLoaderTask;
    }

    public static Fragment newInstance() {
        return new QuizHistoryFragment();
    }

}
