/*
 * Cycles a TextView through a list of strings on the main thread. setItems copies the list,
 * cancels any pending step and shows the first item. showCurrent sets the text and posts the next
 * runnable 3 s later; that runnable advances index and calls showCurrent again, so only one chain
 * of posts exists at a time. The chain ends when the list is empty, when a non-looping view passes
 * its last item, or when the view leaves the window.
 */
package com.bravinor.store.lib.ui.loopview;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows its items one after another, a few seconds each. Looping, it starts over after the last
 * item; not looping, it hides itself after the last one and tells the GoneViewImp.
 */
public class LoopView extends AppCompatTextView {

    public interface GoneViewImp {
        void goneView();
    }

    private static final long INTERVAL = 3000;
    /**
     * Own copy of the strings, so later changes to the caller's list have no effect.
     */
    private final List<String> items = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean loop = true;
    private int index;
    private GoneViewImp goneViewImp;

    private final Runnable next = new Runnable() {
        @Override
        public void run() {
            index++;
            if (index >= items.size()) {
                if (!loop) {
                    setVisibility(View.GONE);
                    if (goneViewImp != null) {
                        goneViewImp.goneView();
                    }
                    return;
                }
                index = 0;
            }
            showCurrent();
        }
    };

    public LoopView(Context context) {
        this(context, null);
    }

    public LoopView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setNotLoop() {
        loop = false;
    }

    public void setGoneViewImp(GoneViewImp goneViewImp) {
        this.goneViewImp = goneViewImp;
    }

    public void setItems(List<String> list) {
        // Cancels the pending step first; otherwise the old chain and the new one would both run
        // and the items would change twice as often.
        handler.removeCallbacks(next);
        items.clear();
        if (list != null) {
            items.addAll(list);
        }
        index = 0;
        // Makes visible again a view that an earlier non-looping run hid.
        setVisibility(View.VISIBLE);
        showCurrent();
    }

    private void showCurrent() {
        // Empty list: the text is cleared and nothing is posted, so the cycle stops until setItems
        // is called again. The view is not hidden.
        if (items.isEmpty()) {
            setText("");
            return;
        }
        setText(items.get(index));
        handler.postDelayed(next, INTERVAL);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Removes the pending step so the runnable stops running while detached; only setItems
        // starts the cycle again after a reattach.
        handler.removeCallbacks(next);
        super.onDetachedFromWindow();
    }
}
