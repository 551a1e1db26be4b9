/*
 * Shows each category's name in a single-choice row and checks only the row at the stored
 * position. setSelected moves the check and redraws the list, and getSelectedItem returns that
 * position rather than the Category.
 */
package com.pelralin.quiz.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;

import com.pelralin.quiz.database.entities.Category;

import java.util.List;

/**
 * Single-choice list of the categories by name. getSelectedItem gives the selected position.
 */
public class CategoryChoiceAdapter extends ArrayAdapter<Category> {

    /**
     * Starts on the first category. A position past the end of the list checks no row.
     */
    int selected = 0;

    public CategoryChoiceAdapter(Context context, List<Category> categories) {
        super(context, android.R.layout.simple_list_item_single_choice, categories);
    }

    public void setSelected(int position) {
        selected = position;
        // Makes the list rebind its rows so the old check is cleared and the new one is drawn.
        notifyDataSetChanged();
    }

    public int getSelectedItem() {
        return selected;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The cast relies on the single-choice layout's root being a CheckedTextView.
        CheckedTextView row = (CheckedTextView) super.getView(position, convertView, parent);
        // Replaces the base class's toString text with the category name.
        row.setText(getItem(position).getName());
        row.setChecked(position == selected);
        return row;
    }
}
