/*
 * One row of the multiplayer results list: a display name, points and whether the row is the local
 * player, rendered into the item_multiplayer_result layout by getView.
 */
package com.pelralin.quiz.multiplayer;

import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelralin.quiz.R;

public class ParticipantResult {

    String displayName;
    int points;
    boolean me;

    /**
     * Rows built with this constructor are never highlighted.
     */
    public ParticipantResult(String displayName, int points) {
        this.displayName = displayName;
        this.points = points;
        me = false;
    }

    public ParticipantResult(String displayName, int points, boolean me) {
        this.displayName = displayName;
        this.points = points;
        this.me = me;
    }

    /**
     * Inflates without attaching to container, so the caller adds the returned view itself;
     * position is printed exactly as passed.
     */
    public View getView(int position, LayoutInflater layoutInflater, ViewGroup container)  {
        View layout = layoutInflater.inflate(R.layout.item_multiplayer_result, container, false);

        TextView userPosition = layout.findViewById(R.id.text_user_position);
        userPosition.setText(Integer.toString(position));
        TextView userName = layout.findViewById(R.id.text_user_name);
        userName.setText(displayName);
        TextView userScore = layout.findViewById(R.id.text_user_score);
        userScore.setText(Integer.toString(points));

        // Bold on all three texts marks the local player's row.
        if (me) {
            userPosition.setTypeface(null, Typeface.BOLD);
            userName.setTypeface(null, Typeface.BOLD);
            userScore.setTypeface(null, Typeface.BOLD);
        }

        return layout;
    }

    public int getPoints() {
        return points;
    }
}
