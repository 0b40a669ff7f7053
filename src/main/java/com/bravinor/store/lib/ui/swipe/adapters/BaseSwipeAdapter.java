/*
 * Builds list rows through the subclass and keeps every SwipeLayout it has inflated in one set, so
 * they can be closed together. getView calls generateView only when no recycled view is given,
 * finds the SwipeLayout by the id from getSwipeLayoutResourceId and registers it with an open
 * listener. A recycled row is closed instead, so an open state does not carry over to another
 * position. The listener reads mode each time a row opens, so changing it also affects rows
 * already made.
 */
package com.bravinor.store.lib.ui.swipe.adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.bravinor.store.lib.ui.swipe.SwipeLayout;
import com.bravinor.store.lib.ui.swipe.util.Attributes;

import java.util.HashSet;
import java.util.Set;

/**
 * List adapter for rows holding a SwipeLayout: rows are made by generateView and bound by
 * fillValues. In Single mode opening one row closes the other open rows.
 */
public abstract class BaseSwipeAdapter extends BaseAdapter {
    private Attributes.Mode mode = Attributes.Mode.Single;
    /**
     * Never shrinks: closeAllItems and the Single-mode listener walk every layout ever inflated,
     * including those on rows currently recycled.
     */
    private final Set<SwipeLayout> layouts = new HashSet<>();

    public abstract int getSwipeLayoutResourceId(int position);

    public abstract View generateView(int position, ViewGroup parent);

    public abstract void fillValues(int position, View convertView);

    public void setMode(Attributes.Mode mode) {
        this.mode = mode;
    }

    public Attributes.Mode getMode() {
        return mode;
    }

    public void notifyDatasetChanged() {
        super.notifyDataSetChanged();
    }

    public void closeAllItems() {
        for (SwipeLayout l : layouts) {
            l.close();
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        if (v == null) {
            v = generateView(position, parent);
            // A row with no view of that id, or whose view is not a SwipeLayout, is still returned
            // and bound but takes no part in closing.
            View s = v.findViewById(getSwipeLayoutResourceId(position));
            if (s instanceof SwipeLayout) {
                final SwipeLayout swipe = (SwipeLayout) s;
                layouts.add(swipe);
                swipe.setSwipeListener(new SwipeLayout.SwipeListener() {
                    @Override
                    public void onOpen(SwipeLayout layout) {
                        if (mode == Attributes.Mode.Single) {
                            for (SwipeLayout other : layouts) {
                                if (other != layout) other.close();
                            }
                        }
                    }
                });
            }
        } else {
            View s = v.findViewById(getSwipeLayoutResourceId(position));
            if (s instanceof SwipeLayout) {
                ((SwipeLayout) s).close();
            }
        }
        fillValues(position, v);
        return v;
    }
}
