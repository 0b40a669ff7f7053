/*
 * Builds a vertical layout: a header row with two white labels, then a horizontal RecyclerView of
 * square chips numbered from 1. init binds a list to a ChipAdapter and attaches an
 * ItemTouchHelper, whose drags and swipes go to the listener first and then to the adapter. The
 * adapter holds the list without copying it, so the listener's changes to it are what the chips
 * show after a refresh. type only records which kind of points the strip holds and is read back
 * through getType.
 */
package com.bravinor.store.lib.ui.dragRecyclerView;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * A titled strip of numbered point chips (work area, obstacle areas, RTK, alternate or break
 * points). A tap or long press on a chip is reported; a chip dragged along the strip is moved,
 * one swiped up or down is removed, both through the listener, which changes the list.
 */
public class DragRecycleViewLayout extends LinearLayout {

    public interface DragRecycleViewListenerImp {
        void onItemClick(int position);

        void onItemLongClick(int position);

        void onItemDissmiss(int position);

        void onItemMove(int fromPosition, int toPosition);
    }

    private final TextView tvNo;
    private final TextView tvName;
    private final RecyclerView recyclerView;
    private DragRecycleViewListenerImp listenerImp;
    private ChipAdapter adapter;
    /** What the strip shows: 1 work area, 2 obstacle areas, 4 RTK, 5 alternate, 6 break points. */
    private int type;

    public DragRecycleViewLayout(Context context) {
        this(context, null);
    }

    public DragRecycleViewLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LinearLayout header = new LinearLayout(context);
        tvNo = new TextView(context);
        tvName = new TextView(context);
        tvNo.setTextColor(Color.WHITE);
        tvName.setTextColor(Color.WHITE);
        // Raw pixels, not dp.
        tvName.setPadding(16, 0, 0, 0);
        header.addView(tvNo);
        header.addView(tvName);
        addView(header);
        recyclerView = new RecyclerView(context);
        // Horizontal and not reversed, so chip 1 is leftmost.
        recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        addView(recyclerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setDragRecycleViewListenerImp(DragRecycleViewListenerImp listenerImp) {
        this.listenerImp = listenerImp;
    }

    /**
     * Chips can be dragged sideways to reorder.
     */
    public void initRecyclerView(List list, int type) {
        init(list, type, true);
    }

    /** As initRecyclerView, for lists whose chips are not reordered (obstacle areas). */
    public void initRecyclerView2(List list, int type) {
        init(list, type, false);
    }

    public int getType() {
        return type;
    }

    /**
     * Each call replaces the adapter, and the list passed in becomes the adapter's data directly.
     */
    private void init(List list, int type, final boolean movable) {
        this.type = type;
        adapter = new ChipAdapter(list);
        recyclerView.setAdapter(adapter);
        new ItemTouchHelper(new ItemTouchHelper.Callback() {
            @Override
            public int getMovementFlags(@NonNull RecyclerView rv, @NonNull RecyclerView.ViewHolder vh) {
                // Left and right drag flags are set only when movable; up and down swipe flags are
                // always set, so removal works in both modes.
                int drag = movable ? ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT : 0;
                return makeMovementFlags(drag, ItemTouchHelper.UP | ItemTouchHelper.DOWN);
            }

            @Override
            public boolean onMove(@NonNull RecyclerView rv, @NonNull RecyclerView.ViewHolder from, @NonNull RecyclerView.ViewHolder to) {
                // The listener runs first, so the list is reordered before the adapter is told;
                // notifyItemMoved only shifts the existing views and does not rebind their labels.
                int f = from.getAdapterPosition(), t = to.getAdapterPosition();
                if (listenerImp != null) listenerImp.onItemMove(f, t);
                adapter.notifyItemMoved(f, t);
                // Returning true tells ItemTouchHelper the move was accepted, so dragging
                // continues from the new slot.
                return true;
            }

            @Override
            public void onSwiped(@NonNull RecyclerView.ViewHolder vh, int direction) {
                // The listener removes the item, then notifyDataSetChanged rebinds every chip, so
                // with four chips and chip 2 swiped away the rest show 1 to 3.
                if (listenerImp != null) listenerImp.onItemDissmiss(vh.getAdapterPosition());
                adapter.notifyDataSetChanged();
            }
        }).attachToRecyclerView(recyclerView);
    }

    public void initTextView(String no, String name) {
        tvNo.setText(no);
        tvName.setText(name);
    }

    /**
     * Rebinds and renumbers every chip, including after drags; before any init there is no adapter
     * and nothing happens.
     */
    public void notifyDataSetChanged() {
        if (adapter != null) adapter.notifyDataSetChanged();
    }

    /**
     * Each chip's label is its position plus one; the list items themselves are never shown.
     */
    private class ChipAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private final List list;

        ChipAdapter(List list) {
            this.list = list;
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            TextView tv = new TextView(parent.getContext());
            tv.setGravity(Gravity.CENTER);
            tv.setTextColor(Color.WHITE);
            tv.setBackgroundColor(Color.rgb(51, 153, 255));
            // A 36 dp square.
            int size = (int) (36 * parent.getResources().getDisplayMetrics().density);
            RecyclerView.LayoutParams lp = new RecyclerView.LayoutParams(size, size);
            // Margins are in raw pixels.
            lp.setMargins(4, 4, 4, 4);
            tv.setLayoutParams(lp);
            // An empty subclass, because RecyclerView.ViewHolder is abstract.
            return new RecyclerView.ViewHolder(tv) {
            };
        }

        /**
         * The listeners read getAdapterPosition at click time rather than the bound position, so
         * they report the current slot after moves; it can be RecyclerView.NO_POSITION (-1) while
         * a chip is being removed.
         */
        @Override
        public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, int position) {
            ((TextView) holder.itemView).setText(String.valueOf(position + 1));
            holder.itemView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listenerImp != null) listenerImp.onItemClick(holder.getAdapterPosition());
                }
            });
            holder.itemView.setOnLongClickListener(new OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (listenerImp != null) listenerImp.onItemLongClick(holder.getAdapterPosition());
                    return true;
                }
            });
        }

        @Override
        public int getItemCount() {
            // A null list shows no chips.
            return list == null ? 0 : list.size();
        }
    }
}
