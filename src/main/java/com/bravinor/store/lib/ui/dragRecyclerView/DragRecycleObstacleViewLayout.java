/*
 * Wraps one DragRecycleViewLayout that fills its width and passes on only its move and remove
 * events. Taps and long presses on chips are received and ignored. The list handed to
 * initRecyclerView is the one the strip shows, so the listener has to change that list when it
 * hears of a move or a removal.
 */
package com.bravinor.store.lib.ui.dragRecyclerView;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import java.util.List;

/**
 * The points of one obstacle area as a strip of chips: dragged along the strip a point changes
 * place, swiped up or down it is removed, both through the listener.
 */
public class DragRecycleObstacleViewLayout extends LinearLayout {

    public interface DragRecycleObstacleViewListenerImp {
        void onItemDissmiss(int position);

        void onItemMove(int fromPosition, int toPosition);
    }

    private final DragRecycleViewLayout strip;
    private DragRecycleObstacleViewListenerImp listenerImp;

    public DragRecycleObstacleViewLayout(Context context) {
        this(context, null);
    }

    public DragRecycleObstacleViewLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        strip = new DragRecycleViewLayout(context);
        // Forwarding checks listenerImp at each event, so events before
        // setDragRecycleViewListenerImp is called are dropped, and the listener can be swapped at
        // any time.
        strip.setDragRecycleViewListenerImp(new DragRecycleViewLayout.DragRecycleViewListenerImp() {
            @Override
            public void onItemClick(int position) {
            }

            @Override
            public void onItemLongClick(int position) {
            }

            @Override
            public void onItemDissmiss(int position) {
                if (listenerImp != null) listenerImp.onItemDissmiss(position);
            }

            @Override
            public void onItemMove(int fromPosition, int toPosition) {
                if (listenerImp != null) listenerImp.onItemMove(fromPosition, toPosition);
            }
        });
        addView(strip, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setDragRecycleViewListenerImp(DragRecycleObstacleViewListenerImp listenerImp) {
        this.listenerImp = listenerImp;
    }

    public void initRecyclerView(List list) {
        // Always type 3, with reordering enabled.
        strip.initRecyclerView(list, 3);
    }

    /** @param no the area's number, shown as the title */
    public void initTextView(String no) {
        // The name label is left empty.
        strip.initTextView(no, "");
    }
}
