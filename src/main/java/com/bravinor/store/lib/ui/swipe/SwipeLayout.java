/*
 * Turns a FrameLayout into a swipeable row. Only translationX changes: the surface (the last
 * child) moves between 0 and -dragRange(), the width of the action view (the first child), and
 * setOffset moves the action view to match. onInterceptTouchEvent watches the gesture and claims
 * it once it is clearly horizontal. onTouchEvent then follows the finger and, on release, snaps
 * the row open or closed. The open flag is the resting state that onLayout restores after each
 * layout.
 */
package com.bravinor.store.lib.ui.swipe;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * A list row with actions under it: the last child is the surface, the first child the action
 * view at the right edge. Dragging the surface left reveals the actions; released past half of
 * their width the row stays open, otherwise it closes again.
 */
public class SwipeLayout extends FrameLayout {

    /** LayDown: the actions lie still under the surface. PullOut: they are pulled in beside it. */
    public enum ShowMode {
        LayDown, PullOut
    }

    public interface SwipeListener {
        void onOpen(SwipeLayout layout);
    }

    private ShowMode showMode = ShowMode.PullOut;
    /**
     * Distance in px the finger must move before a gesture counts as a drag rather than a tap or a
     * vertical scroll.
     */
    private final int touchSlop;
    /**
     * Where the current gesture began and the surface offset at that moment, so a drag continues
     * from an open or half-open row.
     */
    private float downX, downY, startOffset;
    private boolean dragging;
    private boolean open;
    private SwipeListener swipeListener;

    public SwipeLayout(Context context) {
        this(context, null);
    }

    public SwipeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setShowMode(ShowMode showMode) {
        this.showMode = showMode;
        requestLayout();
    }

    public void setSwipeListener(SwipeListener swipeListener) {
        this.swipeListener = swipeListener;
    }

    public boolean isOpen() {
        return open;
    }

    private View getSurfaceView() {
        // A FrameLayout draws its last child on top, which is why that child serves as the
        // surface.
        return getChildCount() > 0 ? getChildAt(getChildCount() - 1) : null;
    }

    private View getBottomView() {
        return getChildCount() > 1 ? getChildAt(0) : null;
    }

    /**
     * How far the surface can move left; 0 with fewer than two children, which disables swiping.
     */
    private int dragRange() {
        View bottom = getBottomView();
        return bottom == null ? 0 : bottom.getMeasuredWidth();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        View bottomView = getBottomView();
        if (bottomView != null) {
            // the actions sit at the right edge, the surface covers the whole row
            int w = bottomView.getMeasuredWidth();
            // Pins the action view to the right edge whatever its layout gravity, keeping its
            // measured size.
            bottomView.layout(getWidth() - w, 0, getWidth(), bottomView.getMeasuredHeight());
        }
        // Re-applies the resting offset, since the action view's width, and with it dragRange, may
        // have changed.
        setOffset(open ? -dragRange() : 0);
    }

    private void setOffset(float offset) {
        View surface = getSurfaceView();
        if (surface == null) return;
        surface.setTranslationX(offset);
        View bottomView = getBottomView();
        if (bottomView != null) {
            // PullOut example with range 120: closed (offset 0), the actions sit 120 px to the
            // right, outside the row; at offset -60 they are shifted 60 px; open (-120), they rest
            // at their laid-out place beside the surface.
            bottomView.setTranslationX(showMode == ShowMode.PullOut ? dragRange() + offset : 0);
        }
    }

    public void open() {
        open = true;
        setOffset(-dragRange());
        if (swipeListener != null) {
            // Reported on every call, also when the row was already open or when a release merely
            // keeps it open.
            swipeListener.onOpen(this);
        }
    }

    public void close() {
        open = false;
        setOffset(0);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                View s = getSurfaceView();
                startOffset = s == null ? 0 : s.getTranslationX();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - downX, dy = ev.getY() - downY;
                // Claims the gesture only when the horizontal move passes the slop and beats the
                // vertical one, and there is something to reveal; otherwise the children and the
                // scrolling parent keep the events.
                if (Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(dy) && dragRange() > 0) {
                    dragging = true;
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                View s = getSurfaceView();
                startOffset = s == null ? 0 : s.getTranslationX();
                return true;
            case MotionEvent.ACTION_MOVE:
                dragging = true;
                // Clamps the offset to [-range, 0]. Example: range 120, an open row (start -120)
                // and a finger moving 50 px right give -70.
                float offset = Math.max(-dragRange(), Math.min(0, startOffset + ev.getX() - downX));
                setOffset(offset);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                View surface = getSurfaceView();
                // Snaps at half the range: -70 means 70 > 60, so the row opens, while -50 closes
                // it. A release without movement also ends up here.
                if (surface != null && -surface.getTranslationX() > dragRange() / 2f) {
                    open();
                } else {
                    close();
                }
                return true;
        }
        return super.onTouchEvent(ev);
    }
}
