/*
 * Turns taps into position callbacks and leaves selection to the caller: a tap never changes the
 * highlight itself. The caller decides which row counts as chosen, passes it to setSelecte and
 * then refreshes the list.
 */
package com.bravinor.store.set.frame.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.recyclerview.widget.RecyclerView;

import com.bravinor.store.R;

/**
 * 机架类型：每个类型一个按钮（文字为字符串资源），选中的一项用 bg_button_2 背景。
 */
public class FrameTypeRecycleAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private int[] itemString;
    /**
     * -1 means nothing is highlighted; any index outside 0 to length-1 likewise highlights no row.
     */
    private int selecte = -1;
    private OnButtonClickImp onClickListener;

    public FrameTypeRecycleAdapter(Context context, int[] itemString) {
        this.context = context;
        this.itemString = itemString;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with a null root, so the layout params on the item's root tag are dropped and
        // RecyclerView supplies default ones.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_child_button_layout, null);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        ViewHolder viewHolder = (ViewHolder) holder;
        // The array holds string resource ids, so setText(int) looks up the text; an id with no
        // matching resource throws.
        viewHolder.bt.setText(itemString[position]);
        // A fresh listener is set on every bind with the bound position captured, so a recycled
        // holder reports the row it currently shows.
        viewHolder.bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onClickListener != null) onClickListener.click(position);
            }
        });
        // Both branches set a background on every bind, so a recycled holder never keeps the
        // highlight of the row it showed before.
        viewHolder.bt.setBackground(context.getDrawable(position == selecte ? R.drawable.bg_button_2 : R.drawable.bg_button_3));
    }

    @Override
    public int getItemCount() {
        return itemString.length;
    }

    private class ViewHolder extends RecyclerView.ViewHolder {
        Button bt;

        ViewHolder(View itemView) {
            super(itemView);
            this.bt = itemView.findViewById(R.id.bt_item_child);
        }
    }

    /**
     * Only stores the index; the highlight changes once the caller notifies the adapter, for
     * example with notifyDataSetChanged.
     */
    public void setSelecte(int selecte) {
        this.selecte = selecte;
    }

    public interface OnButtonClickImp {
        void click(int position);
    }

    /**
     * Null is allowed, and taps are then ignored.
     */
    public void setOnClickListener(OnButtonClickImp onButtonClickImp) {
        this.onClickListener = onButtonClickImp;
    }
}
