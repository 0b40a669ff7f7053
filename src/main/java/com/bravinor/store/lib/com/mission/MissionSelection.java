/*
 * Holds the user's selected mission items in the order they were selected and tells registered
 * listeners after each change. Listeners get a copy of the list and are walked over a copy, so a
 * callback may read the selection or add or remove listeners without a
 * ConcurrentModificationException.
 */
package com.bravinor.store.lib.com.mission;

import com.bravinor.store.lib.com.mission.item.MissionItemProxy;

import java.util.ArrayList;
import java.util.List;

/**
 * The mission items the user has selected, with listeners told of every change.
 */
public class MissionSelection {

    public interface OnSelectionUpdateListener {
        void onSelectionUpdate(List<MissionItemProxy> selected);
    }

    private final List<MissionItemProxy> mSelectedItems = new ArrayList<>();
    private final List<OnSelectionUpdateListener> mSelectionsListeners = new ArrayList<>();

    /**
     * Returns the live list; changing it directly does not notify listeners.
     */
    public List<MissionItemProxy> getSelected() {
        return mSelectedItems;
    }

    public boolean selectionContains(MissionItemProxy item) {
        return mSelectedItems.contains(item);
    }

    /**
     * Notifies listeners even when the selection was already empty.
     */
    public void clearSelection() {
        mSelectedItems.clear();
        notifySelectionUpdate();
    }

    public void setSelectionTo(MissionItemProxy item) {
        mSelectedItems.clear();
        mSelectedItems.add(item);
        notifySelectionUpdate();
    }

    public void addToSelection(MissionItemProxy item) {
        // Ignores null and items already selected; listeners hear only when something was added.
        if (item != null && !mSelectedItems.contains(item)) {
            mSelectedItems.add(item);
            notifySelectionUpdate();
        }
    }

    public void removeItemFromSelection(MissionItemProxy item) {
        if (mSelectedItems.remove(item)) {
            notifySelectionUpdate();
        }
    }

    public void removeItemsFromSelection(List<MissionItemProxy> items) {
        // removeAll drops every occurrence, and listeners fire once for the whole batch.
        if (mSelectedItems.removeAll(items)) {
            notifySelectionUpdate();
        }
    }

    public void notifySelectionUpdate() {
        List<MissionItemProxy> selected = new ArrayList<>(mSelectedItems);
        for (OnSelectionUpdateListener listener : new ArrayList<>(mSelectionsListeners)) {
            listener.onSelectionUpdate(selected);
        }
    }

    public void addSelectionUpdateListener(OnSelectionUpdateListener listener) {
        if (listener != null && !mSelectionsListeners.contains(listener)) {
            mSelectionsListeners.add(listener);
        }
    }

    public void removeSelectionUpdateListener(OnSelectionUpdateListener listener) {
        mSelectionsListeners.remove(listener);
    }
}
