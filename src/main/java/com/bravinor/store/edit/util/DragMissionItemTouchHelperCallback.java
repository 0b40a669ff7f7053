/*
 * Drives drag-to-reorder and swipe-to-dismiss for a RecyclerView backed by a
 * MissionItemListAdapter. ItemTouchHelper asks getMovementFlags which directions each item may
 * move, calls onMove again and again during a drag to reorder the adapter's live list, and calls
 * onSwiped to pass a position to the adapter's dismissal. onSelectedChanged keeps the picked
 * holder and animates its elevation up on pickup and back down on release. By default long-press
 * drag is off and swipe is on; the chainable setters change this before the callback is attached.
 */
package com.bravinor.store.edit.util;

import android.animation.ObjectAnimator;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import java.util.Collections;

/**
 * Extension of the ItemTouchHelper.Callback to support Drag and Drop on a RecyclerView
 */
public class DragMissionItemTouchHelperCallback extends ItemTouchHelper.Callback {

    private boolean isLongPressDragEnabled = false;
    private boolean isItemViewSwipeEnabled = true;
    /**
     * Last holder picked up. On release the helper passes null, so this reference is the only way
     * to find the view that must be lowered; it is not cleared afterwards.
     */
    RecyclerView.ViewHolder vh;
    private MissionItemListAdapter adapter;

    public DragMissionItemTouchHelperCallback(MissionItemListAdapter adapter) {
        this.adapter = adapter;
    }

    //是否需要滑动删除和拖动效果
    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        int dragFlags;
        int swipeFlags;
        // Grids drag in all four directions with no swipe. Any other layout manager, such as the
        // horizontal list, drags only left and right and removes items by swiping up, so drag and
        // swipe never share an axis.
        if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
            dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
            swipeFlags = 0;
        } else {
            dragFlags = ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
            //表示允许向上滑动删除
            swipeFlags = ItemTouchHelper.UP;
        }
        return makeMovementFlags(dragFlags, swipeFlags);
    }

    //拖动过程中会不断回调
    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
        int fromPosition = source.getAdapterPosition();
        int toPosition = target.getAdapterPosition();
        //交换数据(两个item交换)
        if (fromPosition < toPosition) {
            // Neighbour-by-neighbour swaps shift every item in between by one instead of
            // exchanging the two ends: moving from 1 to 4 swaps (1,2), (2,3), (3,4), so the
            // dragged item ends at 4 and the old items 2-4 move to 1-3, which is what
            // notifyItemMoved describes.
            for (int i = fromPosition; i < toPosition; i++) {
                Collections.swap(adapter.getDataList(), i, i + 1);

            }
        } else {
            // Same walk in the other direction: moving from 4 to 1 swaps (4,3), (3,2), (2,1).
            for (int i = fromPosition; i > toPosition; i--) {
                Collections.swap(adapter.getDataList(), i, i - 1);
            }
        }
        //刷新界面
        recyclerView.getAdapter().notifyItemMoved(fromPosition, toPosition);
        // Returning true tells the helper the move took effect, so it keeps tracking the item at
        // its new position.
        return true;
    }

    //滑动删除
    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        // The position is read when the swipe completes; the adapter removes that row and passes
        // the same position on to its listener.
        int position = viewHolder.getAdapterPosition();
        adapter.onItemDissmiss(position);
    }

    //选中时抬起动画,释放时复原动画
    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        super.onSelectedChanged(viewHolder, actionState);
        // A non-null holder means a drag or swipe has started; null means release, which lowers
        // the stored holder.
        if (viewHolder != null) {
            vh = viewHolder;
            pickUpAnimation(viewHolder.itemView);
        } else {
            if (vh != null) {
                putDownAnimation(vh.itemView);
            }
        }

    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return isLongPressDragEnabled;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return isItemViewSwipeEnabled;
    }

    //设置长按是否可以拖动
    public DragMissionItemTouchHelperCallback setLongPressDragEnabled(boolean isLongPressDragEnabled) {
        // Returns this so calls can be chained before the callback is wrapped in an
        // ItemTouchHelper.
        this.isLongPressDragEnabled = isLongPressDragEnabled;
        return this;
    }

    //设置item 是否可以侧滑
    public DragMissionItemTouchHelperCallback setItemViewSwipeEnabled(boolean isItemViewSwipeEnabled) {
        this.isItemViewSwipeEnabled = isItemViewSwipeEnabled;
        return this;
    }

    //抬起动画
    private void pickUpAnimation(View v){
        //抬高效果
        ObjectAnimator zoom = ObjectAnimator.ofFloat(v,"translationZ",1,10);
        // Raises translationZ from 1 to 10 over 300 ms with a decelerating curve. putDownAnimation
        // runs the exact reverse, so the view comes to rest at 1, not 0.
        zoom.setInterpolator(new DecelerateInterpolator());
        zoom.setDuration(300);
        zoom.start();
    }

    //复原动画
    private void putDownAnimation(View view){
        ObjectAnimator zoom = ObjectAnimator.ofFloat(view,"translationZ",10,1);
        zoom.setInterpolator(new DecelerateInterpolator());
        zoom.setDuration(300);
        zoom.start();
    }
}
