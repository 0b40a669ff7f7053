/*
 * Lists DeleteFileBean names in a RecyclerView, each with a checkbox, reusing the same row layout
 * as the expandable job list. Tapping a row flips that bean's check flag in the caller's list, so
 * the caller reads the selection from its own beans afterwards.
 */
package com.bravinor.store.main.check;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bravinor.store.R;

import java.util.List;

public class DeleteJobFile  extends RecyclerView.Adapter<DeleteJobFile.JobViewHolder> {

    private Context mContext;
    private List<DeleteFileBean> list ;
    public DeleteJobFile(Context context, List<DeleteFileBean> list){
        this.mContext = context;
        this.list = list;
    }
    @Override
    public JobViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(mContext);
        // Inflates the same row layout as the expandable list's children, which is why the holder
        // looks up tv_file_name, cb_file and ll_item.
        View inflate = layoutInflater.inflate(R.layout.item_item, parent, false);
        return new JobViewHolder(inflate);
    }

    @Override
    public void onBindViewHolder(JobViewHolder holder, int position) {

        final DeleteFileBean jobFile = list.get(position);
        holder.tvName.setText(jobFile.getName());
        boolean check = jobFile.isCheck() ;
        // Holders are recycled across positions, so the checkbox is reset from this bean on every
        // bind.
        holder.cbFile.setChecked(check);
        // The listener is replaced on each bind, and the new one captures this position's bean, so
        // a reused row never toggles the bean it showed before.
        holder.llJob.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the flag again at tap time and does not use the value captured at bind,
                // because earlier taps may already have flipped it.
                boolean check = jobFile.isCheck() ;
                holder.cbFile.setChecked(!check);
                jobFile.setCheck(!check);
                Log.e("ida","cb"+check+"自己存储的"+jobFile.isCheck());
            }
        });

    }

    @Override
    public int getItemCount() {
        return list.size() ;
    }

    /**
     * Looks up the row's views once, when the holder is created, so that binds do not search the
     * view tree again.
     */
    class JobViewHolder extends RecyclerView.ViewHolder {

        TextView tvName ;
        CheckBox cbFile ;
        LinearLayout llJob ;

        public JobViewHolder(View view){
            super(view);
            cbFile = (CheckBox) view.findViewById(R.id.cb_file);
            tvName = (TextView) view.findViewById(R.id.tv_file_name);
            llJob = (LinearLayout) view.findViewById(R.id.ll_item);
        }
    }
}
