/*
 * Shows other quiz apps as list rows with a name and an icon, and tapping a row passes that quiz's
 * package name to ModuleUtils.launchOrInstall. The constructor copies the given list into the
 * ArrayAdapter. getView then fills a new or recycled row from getItem.
 */
package com.pelralin.quiz.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelralin.quiz.R;
import com.pelralin.quiz.game.OtherQuiz;
import com.pelralin.quiz.utils.ModuleUtils;
import com.pelralin.quiz.utils.ViewUtils;

import java.util.List;

public class OtherQuizesAdapter extends ArrayAdapter<OtherQuiz>{

    public OtherQuizesAdapter(Context context, List<OtherQuiz> values) {
        super(context, R.layout.item_other_quiz);
        addAll(values);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A row is inflated only when the list supplies no recycled view. A reused row keeps its
        // old click listener until the listener below replaces it with one bound to the current
        // item.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_other_quiz, parent, false);
        }
        final OtherQuiz current = getItem(position);

        TextView nameView = convertView.findViewById(R.id.text_name);
        nameView.setText(current.getName());

        ImageView iconImage = convertView.findViewById(R.id.image_icon);
        ViewUtils.loadUnscaledAssetPicture(getContext(), current.getDrawable(), iconImage);

        // The listener captures the final current item, so each tap launches the quiz shown in
        // that row, even on a recycled view.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ModuleUtils.launchOrInstall(getContext(), current.getPackageName());
            }
        });

        return convertView;
    }
}
