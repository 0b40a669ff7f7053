/*
 * RecyclerView adapter that shows a list of strings, highlights the row at selectedPosition, and
 * passes clicks and long clicks by position to one listener. setPosition changes the highlight and
 * rebinds all rows. update swaps the list without notifying, so the caller must refresh the view.
 */
package com.bravinor.store.set.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bravinor.store.R;

import java.util.List;

public class FlyerAdapter extends  RecyclerView.Adapter<FlyerAdapter.ViewHolder> {

    private List<String> list;
    private Context mContext;
    private OnItemClickListener mOnItemClickListener;
    /**
     * A value of -1 highlights no row. The field is public, but setPosition is the path that also
     * refreshes the views.
     */
    public int selectedPosition = -1;

    public FlyerAdapter(Context mContext, List<String> list) {
        this.mContext = mContext;
        this.list = list;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    public interface OnItemClickListener {
        void onClick(int position);

        void onlongClick(int position);
    }

    public void update(List<String> data) {
        // Only replaces the reference. getItemCount reads the new list, but nothing is redrawn
        // until a notify call.
        list = data;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.address_detail_layout, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {
        holder.tvDetailAddress.setText("" + list.get(position));
        // Listeners are attached only if one was set before binding. Rows bound earlier get them
        // on their next bind.
        if (mOnItemClickListener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // position is the one captured when the row was bound.
                    mOnItemClickListener.onClick(position);
                }
            });

            //长按事件监听
            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    mOnItemClickListener.onlongClick(position);
                    // Returning false reports the long press as not consumed, so the view does not
                    // treat it as handled.
                    return false;
                }
            });
        }
        // Both branches set a color, so a recycled row drops any old highlight.
        if (position == selectedPosition){
            holder.llAddress.setBackgroundColor(mContext.getResources().getColor(R.color.btnAnglePress));
        }else {
            holder.llAddress.setBackgroundColor(mContext.getResources().getColor(R.color.all_black));
        }
    }


    public void setPosition(int position){
        selectedPosition = position;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvDetailAddress;
        LinearLayout llAddress;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            tvDetailAddress = itemView.findViewById(R.id.tv_detail_address);
            llAddress = itemView.findViewById(R.id.ll_address);
        }
    }
}
