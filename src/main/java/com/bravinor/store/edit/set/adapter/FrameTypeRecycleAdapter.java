/*
 * Shows one button per int value, labelled with the number, and reports taps by index. selecte
 * marks the highlighted button and changes only through setSelecte. A tap requests a rebind of all
 * buttons and then calls the OnButtonClickImp listener, so the highlight moves only if the caller
 * updates selecte.
 */
package com.bravinor.store.edit.set.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.recyclerview.widget.RecyclerView;

import com.bravinor.store.R;

import java.util.Locale;

public class FrameTypeRecycleAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private int[] values;
    private int selecte = -1;
    private OnButtonClickImp onClickListener;

    public FrameTypeRecycleAdapter(Context context, int[] values) {
        this.context = context;
        this.values = values;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_child_button_layout, null);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        ViewHolder viewHolder = (ViewHolder) holder;
        // Locale.US keeps the label in ASCII digits whatever the device locale is.
        viewHolder.bt.setText(String.format(Locale.US, "%d", values[position]));

        viewHolder.bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // notifyDataSetChanged only schedules the rebind, so a setSelecte call made inside
                // the callback still shows.
                notifyDataSetChanged();
                if (onClickListener != null) onClickListener.click(position);
            }
        });

        // With the default selecte of -1, no button is highlighted.
        if (position == selecte) {
            viewHolder.bt.setBackground(context.getDrawable(R.drawable.bg_button_2));
        } else {
            viewHolder.bt.setBackground(context.getDrawable(R.drawable.bg_button_3));
        }

    }

    @Override
    public int getItemCount() {
        return values.length;
    }

    private class ViewHolder extends RecyclerView.ViewHolder {
        Button bt;

        ViewHolder(View itemView) {
            super(itemView);
            this.bt = itemView.findViewById(R.id.bt_item_child);
        }
    }

    public void setSelecte(int selecte) {
        this.selecte = selecte;
    }

    public interface OnButtonClickImp {
        void click(int position);
    }

    public void setOnClickListener(OnButtonClickImp onButtonClickImp) {
        this.onClickListener = onButtonClickImp;
    }
}
