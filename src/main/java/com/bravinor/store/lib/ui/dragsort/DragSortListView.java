/*
 * Lets the user reorder or remove rows of a ListView by touch. A long press, or a call to
 * startDrag, records the row in dragFrom. From then on onInterceptTouchEvent claims every event,
 * so onTouchEvent runs the drag: it scrolls near the edges while the finger moves and, on release,
 * chooses between remove and drop. dragFrom is the only drag state, and both release and cancel
 * reset it. The view never moves rows itself; the listeners must change the adapter's data.
 */
package com.bravinor.store.lib.ui.dragsort;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

/**
 * A list whose rows can be reordered: long-press a row, drag it, and release it over another row
 * to move it there (DropListener.drop). Dragged sideways past half the width it is removed
 * (RemoveListener.remove). Held near the top or bottom edge the list scrolls at the speed given by
 * the DragScrollProfile.
 */
public class DragSortListView extends ListView {

    public interface DropListener {
        void drop(int from, int to);
    }

    public interface RemoveListener {
        void remove(int which);
    }

    public interface DragScrollProfile {
        /**
         * @param w how deep in the edge region the finger is, 0..1
         * @param t time since the last scroll step, ms
         * @return scroll speed, pixels per ms
         */
        float getSpeed(float w, long t);
    }

    private DropListener dropListener;
    private RemoveListener removeListener;
    private DragScrollProfile dragScrollProfile;
    /**
     * Row being dragged, or INVALID_POSITION when no drag runs; isDragging reads only this.
     */
    private int dragFrom = INVALID_POSITION;
    /**
     * X of the last ACTION_DOWN, recorded whether or not a drag is running, so the sideways
     * distance at release is measured from where the press began, before the long press fired.
     */
    private float downX;
    /**
     * Time of the previous scroll step or of the drag start; scrollNearEdge uses the gap to turn a
     * speed into a distance.
     */
    private long lastScroll;

    public DragSortListView(Context context) {
        this(context, null);
    }

    public DragSortListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                startDrag(position);
                // Consuming the long press keeps the ordinary item click from also firing when the
                // finger lifts.
                return true;
            }
        });
    }

    public void setDropListener(DropListener dropListener) {
        this.dropListener = dropListener;
    }

    public void setRemoveListener(RemoveListener removeListener) {
        this.removeListener = removeListener;
    }

    public void setDragScrollProfile(DragScrollProfile dragScrollProfile) {
        this.dragScrollProfile = dragScrollProfile;
    }

    /** Starts dragging the row at position (as a long press does). */
    public void startDrag(int position) {
        dragFrom = position;
        // Resets the scroll clock so the first edge scroll does not measure time from an earlier
        // drag.
        lastScroll = System.currentTimeMillis();
    }

    public boolean isDragging() {
        return dragFrom != INVALID_POSITION;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
        }
        // While a drag runs, every event is taken away from the child rows and sent to this view's
        // onTouchEvent.
        return isDragging() || super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!isDragging()) {
            if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) downX = ev.getX();
            return super.onTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                scrollNearEdge(ev.getY());
                return true;
            case MotionEvent.ACTION_UP: {
                int from = dragFrom;
                // Cleared before any listener is called, so a listener that starts a new drag or
                // changes the data sees no drag running.
                dragFrom = INVALID_POSITION;
                // Removal wins over dropping. With width 400, a release 210 px left or right of
                // the press removes the row, while 190 px goes on to the drop check.
                if (removeListener != null && Math.abs(ev.getX() - downX) > getWidth() / 2f) {
                    removeListener.remove(from);
                    return true;
                }
                int to = pointToPosition((int) ev.getX(), (int) ev.getY());
                if (to == INVALID_POSITION) {
                    // Released outside any row: above the list (negative y) means the first row,
                    // anywhere else the last. With an empty list getCount() - 1 is -1, which the
                    // to >= 0 test below rejects.
                    to = ev.getY() < 0 ? 0 : getCount() - 1;
                }
                // Dropping a row on its own position reports nothing.
                if (dropListener != null && to != from && to >= 0) {
                    dropListener.drop(from, to);
                }
                return true;
            }
            case MotionEvent.ACTION_CANCEL:
                dragFrom = INVALID_POSITION;
                return true;
        }
        // Other actions during a drag, such as extra pointers, are consumed and ignored.
        return true;
    }

    /**
     * Scrolls while the finger is in the top or bottom fifth of the list. Example: height 1000
     * gives edge 200, and y = 50 gives w = (200 - 50) / 200 = 0.75 with dir -1 (scroll up). The
     * distance is speed times elapsed ms, at least 1 px and at most one list height, so a long
     * pause cannot jump past the list.
     */
    private void scrollNearEdge(float y) {
        if (dragScrollProfile == null || getHeight() == 0) return;
        float edge = getHeight() / 5f;
        float w = 0;
        int dir = 0;
        if (y < edge) {
            w = (edge - y) / edge;
            dir = -1;
        } else if (y > getHeight() - edge) {
            w = (y - (getHeight() - edge)) / edge;
            dir = 1;
        }
        // The clock advances on every move, even outside the edge regions, so t is the time since
        // the last move event rather than since the last actual scroll.
        long now = System.currentTimeMillis();
        long t = now - lastScroll;
        lastScroll = now;
        if (dir != 0) {
            float speed = dragScrollProfile.getSpeed(Math.min(1f, w), t);
            scrollListBy((int) (dir * Math.max(1, Math.min(getHeight(), speed * t))));
        }
    }
}
