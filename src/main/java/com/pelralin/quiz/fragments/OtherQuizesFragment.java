/*
 * Shows a grid of other quizzes built from three parallel string arrays of packages, names and
 * images, leaving out the entry for this app itself.
 */
package com.pelralin.quiz.fragments;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.GridView;

import com.pelralin.quiz.R;
import com.pelralin.quiz.adapters.OtherQuizesAdapter;
import com.pelralin.quiz.database.entities.PlayerScore;
import com.pelralin.quiz.game.OtherQuiz;
import com.pelralin.quiz.social.LoggedUser;

import java.util.ArrayList;
import java.util.List;

public class OtherQuizesFragment extends BaseDrawerFragment {

    OtherQuizesAdapter adapter;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_other_quizes;
    }

    @Override
    protected void prepareView(View v) {
        adapter = new OtherQuizesAdapter(getActivity(), getOtherQuizes());
        GridView grid = v.findViewById(R.id.gridView);
        grid.setAdapter(adapter);
    }

    /**
     * Entries are matched by index, so names and images need at least as many items as packages.
     * For example, packages [a, this app, c] yields two quizzes, a and c, each with the name and
     * image at its own index, 0 or 2.
     */
    private List<OtherQuiz> getOtherQuizes() {
        List<OtherQuiz> result = new ArrayList<>();

        String[] packages = getActivity().getResources().getStringArray(R.array.packages);
        String[] names = getActivity().getResources().getStringArray(R.array.names);
        String[] images = getActivity().getResources().getStringArray(R.array.images);

        String packageThis = getActivity().getPackageName();

        for(int i=0; i<packages.length; i++) {
            if(!packages[i].equals(packageThis)) {
                result.add(new OtherQuiz(packages[i], names[i], images[i]));
            }
        }

        return result;
    }

    /**
     * Connection and score events change nothing in this list, so these callbacks are empty.
     */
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

    public static Fragment newInstance() {
        return new OtherQuizesFragment();
    }
}
