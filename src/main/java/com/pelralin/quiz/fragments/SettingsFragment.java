/*
 * Lets the player switch sounds and auto-next on or off and choose one of three font sizes.
 * prepareView finds and wires the views, onResume fills them from stored values, and onPause
 * writes them back, so between those calls the widgets hold the current choices. Picking a font
 * size passes it to the host's FontSwapper right away and resizes the preview text. onAttach casts
 * the host context to FontSwapper, so the host must implement it.
 */
package com.pelralin.quiz.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.View;
import android.widget.RadioButton;
import android.widget.Switch;
import android.widget.TextView;

import com.pelralin.quiz.R;
import com.pelralin.quiz.database.entities.PlayerScore;
import com.pelralin.quiz.social.LoggedUser;
import com.pelralin.quiz.utils.Constants;
import com.pelralin.quiz.utils.FontStyle;
import com.pelralin.quiz.utils.PreferenceUtils;

public class SettingsFragment extends BaseDrawerFragment implements View.OnClickListener {

    Switch soundToggle;
    Switch autoNextToggle;

    RadioButton buttonSmall;
    RadioButton buttonMedium;
    RadioButton buttonLarge;

    TextView fontPreview;

    /**
     * Current font choice, set by loadPreferences and by radio clicks and persisted by
     * savePreferences.
     */
    FontStyle selected;

    FontSwapper fontSwapper;

    /**
     * Implemented by the host context, which receives each font style as soon as it is picked.
     */
    public interface FontSwapper{
        void applyFont(FontStyle newStyle);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // A host that does not implement FontSwapper throws ClassCastException at attach time
        // rather than on the first click.
        fontSwapper = (FontSwapper) context;
    }

    public static Fragment newInstance() {
        return new SettingsFragment();
    }

    @Override
    public void onClick(View v) {
        // Only the three radio buttons use this listener. getDimensionPixelSize turns the style's
        // size resource into pixels, and COMPLEX_UNIT_PX sets them without further scaling.
        if (v.getId() == R.id.radio_small) selected = FontStyle.Small;
        else if (v.getId() == R.id.radio_medium) selected = FontStyle.Medium;
        else if (v.getId() == R.id.radio_large) selected = FontStyle.Large;

        fontSwapper.applyFont(selected);

        float fontSize = getActivity().getResources().getDimensionPixelSize(selected.getFontSizeId());
        fontPreview.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
        fontPreview.invalidate();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_settings;
    }

    @Override
    protected void prepareView(View view) {
        soundToggle = view.findViewById(R.id.toggle_settings_sounds);
        autoNextToggle = view.findViewById(R.id.toggle_settings_auto_next);

        // Tapping anywhere on the row flips the switch, so the row acts as a larger touch target;
        // the stored value is taken from the switch state in onPause.
        View.OnClickListener toggleListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                soundToggle.setChecked(!soundToggle.isChecked());
            }
        };
        View.OnClickListener autoNextToggleListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                autoNextToggle.setChecked(!autoNextToggle.isChecked());
            }
        };

        view.findViewById(R.id.layout_settings_sound).setOnClickListener(toggleListener);
        view.findViewById(R.id.layout_settings_auto_next).setOnClickListener(autoNextToggleListener);

        buttonSmall = view.findViewById(R.id.radio_small);
        buttonMedium = view.findViewById(R.id.radio_medium);
        buttonLarge = view.findViewById(R.id.radio_large);

        buttonSmall.setOnClickListener(this);
        buttonMedium.setOnClickListener(this);
        buttonLarge.setOnClickListener(this);

        fontPreview = view.findViewById(R.id.text_font_preview);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Pairs with the save in onPause, so each visit starts from the stored values.
        loadPreferences();
    }

    @Override
    public void scoreLoaded(PlayerScore score) {

    }

    @Override
    public void scoreSaved(PlayerScore score) {

    }

    @Override
    public void userLoaded(LoggedUser user) {

    }

    @Override
    public void onConnectedCalled() { }

    @Override
    public void onPause() {
        super.onPause();
        // Choices are stored when the screen is paused, not on each change, so switch flips
        // persist only once the user leaves.
        savePreferences();
    }

    private void savePreferences() {
        // apply() writes in the background, so onPause does not wait on disk.
        SharedPreferences preferences = getActivity().getSharedPreferences(Constants.SHARED_PREFERENCES_NAME,Context.MODE_PRIVATE);

        preferences.edit()
                .putBoolean(Constants.PREFERENCES_SOUND, soundToggle.isChecked())
                .putBoolean(Constants.PREFERENCES_AUTO_NEXT, autoNextToggle.isChecked())
                .apply();

        // The font style is stored through PreferenceUtils, which loadPreferences also reads it
        // from.
        PreferenceUtils.setFontStyle(getActivity(), selected);
    }

    private void loadPreferences(){
        SharedPreferences preferences = getActivity().getSharedPreferences(Constants.SHARED_PREFERENCES_NAME,Context.MODE_PRIVATE);

        // The file name and keys match savePreferences. When nothing is stored yet, sound defaults
        // to on, and auto-next to on as the game reads it (PreferenceUtils.autoNext).
        soundToggle.setChecked(preferences.getBoolean(Constants.PREFERENCES_SOUND,true));
        autoNextToggle.setChecked(preferences.getBoolean(Constants.PREFERENCES_AUTO_NEXT,true));

        selected = PreferenceUtils.getFontStyle(getActivity());
        float fontSize = getActivity().getResources().getDimensionPixelSize(selected.getFontSizeId());
        fontPreview.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
        fontPreview.invalidate();

        // Checks the radio button that matches the stored style, so the buttons agree with the
        // preview size set above.
        switch (selected){
            case Small: buttonSmall.setChecked(true); break;
            case Medium: buttonMedium.setChecked(true); break;
            case Large: buttonLarge.setChecked(true); break;
        }
    }
}
