/*
 * RecyclerView adapter that lists strings and shows a check box on one selected row. The row equal
 * to the initial value is checked when it is first bound. Tapping a row moves the check to that
 * row and, 800 ms later on a new thread, posts a closeFragment EventBus event carrying that row's
 * text.
 */
package com.bravinor.store.set.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bravinor.store.R;
import com.bravinor.store.lib.util.eventbus.MessageEventBus;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class DeviceAdapter extends RecyclerView.Adapter<DeviceAdapter.ViewHolder> {

    private List<String> list;
    private Context mContext;
    /**
     * Stays -1, with no row checked, until the initial value is found or a row is tapped.
     */
    private int checkedPosition = -1;
    private String value;
    /**
     * Lets only the first matching row seen while binding become the initial selection. A later
     * duplicate of value or a rebind therefore cannot override a row the user tapped.
     */
    private boolean first = true;
    public DeviceAdapter(Context mContext, List<String> list,String value) {
        this.mContext = mContext;
        this.list=list;
        // value is compared with equals during binding, so it must not be null.
        this.value = value;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.device_detail_layout,parent,false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, final int position) {

        holder.tvDevice.setText(""+list.get(position));

        holder.ibCheck.setTag(new Integer(position));
        if (value.equals(list.get(position)) && first){
            first=false;
            checkedPosition = position;
        }
        holder.rlSelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkedPosition = position;
                holder.ibCheck.setVisibility(View.VISIBLE);
                // Rebinding every row moves the visible check to checkedPosition.
                notifyDataSetChanged();
                // The sleep runs off the main thread so the moved check can be drawn before the
                // event is posted. list.get(position) uses the position captured when the row was
                // bound.
                new  Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Thread.sleep(800);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        EventBus.getDefault().post(new MessageEventBus("closeFragment").putExtra("value",list.get(position)));
                    }
                }).start();

            }
        });

        // Every bind sets the check box visibility explicitly, so a recycled view never keeps a
        // stale check.
        if (position == checkedPosition) {
            holder.ibCheck.setVisibility(View.VISIBLE);
        } else {
            holder.ibCheck.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder{
        CheckBox ibCheck;
        TextView tvDevice;
        RelativeLayout rlSelect;
        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            ibCheck = itemView.findViewById(R.id.cb_device);
            tvDevice = itemView.findViewById(R.id.tv_device);
            rlSelect = itemView.findViewById(R.id.rl_select);
        }
    }
}
