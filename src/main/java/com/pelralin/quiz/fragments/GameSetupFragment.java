/*
 * Game setup screen with a difficulty list and, when there is more than one category, a category
 * list, both defaulting to their first row. Pressing Play reads the selections and passes a
 * 1-based difficulty and the chosen Category to the host's GameListener.startGame. The host must
 * be both a BaseToolbarActivity, checked by the superclass, and a GameListener.
 */
package com.pelralin.quiz.fragments;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.pelralin.quiz.R;
import com.pelralin.quiz.adapters.CategoryChoiceAdapter;
import com.pelralin.quiz.adapters.DifficultyAdapter;
import com.pelralin.quiz.database.entities.Category;
import com.pelralin.quiz.database.entities.PlayerScore;
import com.pelralin.quiz.social.LoggedUser;

import java.util.List;

public class GameSetupFragment extends BaseToolbarFragment implements View.OnClickListener {

    ListView listDifficulty;
    ListView listCategory;

    DifficultyAdapter adapterDifficulty;
    CategoryChoiceAdapter adapterCategories;

    /**
     * Set in onAttach; it is the host activity itself, cast to GameListener.
     */
    GameListener listener;

    Category selected;

    public static GameSetupFragment newInstance() {
        return new GameSetupFragment();
    }

    /**
     * This screen does not react to sign-in or score events, so these callbacks are empty.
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

    public interface GameListener {
        public void startGame(int difficulty, Category category);
    }

    @Override
    public void onAttach(Context context) {
        // super.onAttach runs first so activity is set and registered before the second cast; a
        // host missing either type fails attachment.
        super.onAttach(context);
        try {
            listener = (GameListener) context;
        } catch(ClassCastException e) {
            throw new ClassCastException(context.getClass().getSimpleName() + " must implement GameSetupFragment.GameListener");
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_game_setup;
    }

    @Override
    protected void prepareView(View v) {
        loadAd(v);

        listDifficulty = v.findViewById(R.id.list_difficulty);
        listCategory = v.findViewById(R.id.list_category);
        Button buttonPlay = v.findViewById(R.id.button_play);

        // Rows come from the difficulties string array; their order defines the difficulty number
        // sent on Play.
        adapterDifficulty = new DifficultyAdapter(getActivity(),
                getActivity().getResources().getStringArray(R.array.difficulties));

        listDifficulty.setAdapter(adapterDifficulty);
        listDifficulty.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The selection is kept in the adapter, not the ListView, and read back in
                // onClick.
                adapterDifficulty.setSelected(i);
            }

        });
        // Defaulting to row 0 means Play works without any tap, giving difficulty 1.
        adapterDifficulty.setSelected(0);

        List<Category> categories = activity.getHelper().getAllCategories();
        // With exactly one category, the list is hidden and the category is fixed in selected.
        // Otherwise selected is read from the list when Play is pressed.
        if(categories.size() == 1) {
            selected = categories.get(0);
            listCategory.setVisibility(View.GONE);
        } else {
            adapterCategories = new CategoryChoiceAdapter(getActivity(), categories);
            listCategory.setAdapter(adapterCategories);
            listCategory.setVisibility(View.VISIBLE);
            listCategory.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    adapterCategories.setSelected(i);
                }

            });
            adapterCategories.setSelected(0);
        }

        buttonPlay.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        int difficulty = adapterDifficulty.getSelectedItem();
        // Adapter indices start at 0, so the third row (index 2) becomes difficulty 3.
        difficulty++;
        // The category list, when shown, is read on every press, so a later press takes the
        // category chosen since.
        if(adapterCategories != null) {
            int category = adapterCategories.getSelectedItem();
            // The selected index maps back to its Category through the adapter.
            selected = adapterCategories.getItem(category);
        }
        listener.startGame(difficulty, selected);
    }
}
