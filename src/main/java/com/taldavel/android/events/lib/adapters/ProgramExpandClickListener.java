/*
 * Toggles one group of an ExpandableListView on click: the group index is fixed at construction,
 * and each click collapses that group if it is expanded and expands it otherwise.
 */
package com.taldavel.android.events.lib.adapters;

import android.view.View;
import android.widget.ExpandableListView;

public class ProgramExpandClickListener implements View.OnClickListener {

    private ExpandableListView listView;
    private int position;

    public ProgramExpandClickListener(ExpandableListView lsView, int position) {
        this.listView = lsView;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        if(listView.isGroupExpanded(position)) {
            listView.collapseGroup(position);
        } else {
            listView.expandGroup(position);
        }
    }
}
