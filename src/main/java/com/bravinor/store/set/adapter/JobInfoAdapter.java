/*
 * Binds JobInfoBean rows to item_job_info_layout holders. The static EntityState.selectExport flag
 * is read at bind time and at tap time. It chooses between check-box selection, which writes
 * straight into each bean, and opening a JobTrackFragment for that job. update swaps the backing
 * list and redraws every row.
 */
package com.bravinor.store.set.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bravinor.store.R;
import com.bravinor.store.lib.com.JobInfoBean;
import com.bravinor.store.lib.com.api.EntityState;
import com.bravinor.store.set.job.JobTrackFragment;

import java.util.List;
import java.util.Locale;

/**
 * Job record rows of JobInfoActivity: device, start time, area and flyer. In export mode
 * (EntityState.selectExport) each row shows a check box bound to the bean's check flag; otherwise a
 * tap opens the job's track replay.
 */
public class JobInfoAdapter extends RecyclerView.Adapter<JobInfoAdapter.ViewHolder> {
    private final Context mContext;
    private List<JobInfoBean> list;
    private final FragmentManager manager;
    private final FragmentActivity mActivity;

    public JobInfoAdapter(Context context, List<JobInfoBean> list, FragmentManager manager, FragmentActivity activity) {
        this.mContext = context;
        this.list = list;
        this.manager = manager;
        this.mActivity = activity;
    }

    /**
     * The list reference is stored as given, so later changes to that list show at the next bind.
     */
    public void update(List<JobInfoBean> data) {
        list = data;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_job_info_layout, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        final JobInfoBean bean = list.get(position);
        holder.tvDevice.setText(bean.device_name);
        holder.tvTime.setText(bean.start_time);
        // Area is wa with two decimals, followed by the mu unit string; a wa of 3.456 shows as
        // 3.46 plus that unit.
        holder.tvArea.setText(String.format(Locale.CHINA, "%.2f", bean.wa) + mContext.getString(R.string.mu));
        holder.tvFlyer.setText(bean.driver_name);
        // Holders are recycled, so the old listener must be removed first. Otherwise setChecked
        // below would fire the listener bound to the previous bean and overwrite that bean's check
        // flag.
        holder.cbCheck.setOnCheckedChangeListener(null);
        // Visibility follows selectExport as it was at bind time. Flipping the flag needs a
        // rebind, through update or a data-set change, to show or hide the boxes.
        holder.cbCheck.setVisibility(EntityState.selectExport ? View.VISIBLE : View.GONE);
        holder.cbCheck.setChecked(bean.isCheck());
        holder.cbCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                bean.setCheck(isChecked);
            }
        });
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (EntityState.selectExport) {
                    // Toggling the box fires its listener, which stores the new state in the bean.
                    holder.cbCheck.setChecked(!holder.cbCheck.isChecked());
                    return;
                }
                // Outside export mode, the track page gets the job id, the fragment manager, the
                // whole current list, the constant 1 and the tapped bean.
                new JobTrackFragment().ininParam(mActivity, bean.jobID, manager, list, 1, bean).show(manager, "track");
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return list == null ? 0 : list.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvDevice, tvTime, tvArea, tvFlyer;
        CheckBox cbCheck;

        ViewHolder(@NonNull View itemView) {
            super(itemView);
            tvDevice = itemView.findViewById(R.id.tv_job_device);
            tvTime = itemView.findViewById(R.id.tv_job_time);
            tvArea = itemView.findViewById(R.id.tv_job_area);
            tvFlyer = itemView.findViewById(R.id.tv_job_flyer);
            cbCheck = itemView.findViewById(R.id.cb_job_check);
        }
    }
}
