/*
 * Lists the difficulty strings as single-choice rows with only the stored position checked.
 * setSelected changes that position and redraws the list, and getSelectedItem returns it.
 */
package com.pelralin.quiz.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;

/**
 * Single-choice list of the difficulty names. getSelectedItem gives the selected position.
 */
public class DifficultyAdapter extends ArrayAdapter<String> {

    /**
     * Starts on the first difficulty. A position outside the array checks no row.
     */
    int selected = 0;

    public DifficultyAdapter(Context context, String[] difficulties) {
        super(context, android.R.layout.simple_list_item_single_choice, difficulties);
    }

    public void setSelected(int position) {
        selected = position;
        // Makes the rows rebind so the check moves.
        notifyDataSetChanged();
    }

    public int getSelectedItem() {
        return selected;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The base class supplies each string as the row text. The cast needs the layout's
        // CheckedTextView root.
        CheckedTextView row = (CheckedTextView) super.getView(position, convertView, parent);
        row.setChecked(position == selected);
        return row;
    }
}
