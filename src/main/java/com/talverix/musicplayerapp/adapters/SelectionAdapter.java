/*
 * Keeps the selected row positions in one list that the subclasses share by package access;
 * toggling and clearing redraw every row.
 */
package com.talverix.musicplayerapp.adapters;

import android.support.v7.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/** Base of the lists whose rows can be selected; the selection keeps the order in which rows were picked. */
public abstract class SelectionAdapter extends RecyclerView.Adapter {
    final List<Integer> selectedPositions = new ArrayList<>();

    public int getSelectedCount() {
        return selectedPositions.size();
    }

    /** A copy of the selected positions, in the order they were selected. */
    public List<Integer> getSelectedPositions() {
        return new ArrayList<>(selectedPositions);
    }

    public boolean isSelected(int position) {
        return selectedPositions.contains(position);
    }

    /** Takes the row out of the selection when it is in, else puts it in; then redraws. */
    public void toggleSelection(int position) {
        // Boxing picks remove(Object), so position 3 removes the value 3, not the element at index
        // 3; false means it was absent, and it is then appended.
        if (!selectedPositions.remove(Integer.valueOf(position))) {
            selectedPositions.add(position);
        }
        notifyDataSetChanged();
    }

    public void clearSelection() {
        selectedPositions.clear();
        notifyDataSetChanged();
    }
}
