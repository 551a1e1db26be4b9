/*
 * Binds each drawer item into an activated-style row, with its icon left of its name. Only the row
 * at the stored position is marked activated, and setSelectedPosition moves the mark and triggers
 * a redraw.
 */
package com.pelralin.quiz.drawer;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * Drawer rows with the item's icon and name. The selected row is shown activated.
 */
public class DrawerAdapter extends ArrayAdapter<DrawerItem> {

    /**
     * Starts on the first row.
     */
    private int selectedPosition = 0;

    public DrawerAdapter(Context context, List<DrawerItem> items) {
        super(context, android.R.layout.simple_list_item_activated_1, items);
    }

    public void setSelectedPosition(int position) {
        selectedPosition = position;
        notifyDataSetChanged();
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The cast relies on this layout's root being a TextView.
        TextView row = (TextView) super.getView(position, convertView, parent);
        DrawerItem item = getItem(position);
        row.setText(item.name);
        // item.icon is a drawable resource id placed on the left. A 0 on the other sides means no
        // drawable there.
        row.setCompoundDrawablesWithIntrinsicBounds(item.icon, 0, 0, 0);
        // Set on every bind, so a recycled row drops an earlier highlight.
        row.setActivated(position == selectedPosition);
        return row;
    }
}
