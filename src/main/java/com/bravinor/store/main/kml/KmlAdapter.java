/*
 * Shows each KML JobFile as a row with its file name and a checkbox, and lets a tap anywhere on
 * the row flip the selection. The JobFile objects hold the checked state, so whoever owns the list
 * reads the user's choices straight from those objects after taps.
 */
package com.bravinor.store.main.kml;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bravinor.store.R;
import com.bravinor.store.main.check.JobFile;

import java.util.ArrayList;

public class KmlAdapter extends RecyclerView.Adapter<KmlAdapter.KmlViewHolder> {
    private Context mContext;
    /**
     * Kept by reference, not copied, so check changes made through the rows are seen by the caller
     * that passed the list in.
     */
    ArrayList<JobFile> list;
    private final LayoutInflater layoutInflater;

    public KmlAdapter(Context context, ArrayList<JobFile> list) {
        layoutInflater = LayoutInflater.from(context);
        this.list = list;
        this.mContext = context;
    }

    @NonNull
    @Override
    public KmlViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = layoutInflater.inflate(R.layout.kml_adapter_layout, parent, false);
        return new KmlViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull KmlViewHolder holder, int position) {
        // The checkbox is set from the JobFile state on every bind, so a recycled holder never
        // keeps a previous row's tick.
        JobFile file = list.get(position);
        holder.tvFileName.setText(file.getFile().getName());
        boolean isCheck = file.isCheck();
        holder.cbFile.setChecked(isCheck);
        holder.llItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reads the state again at click time instead of reusing the bind-time value,
                // since earlier taps may have changed it; the checkbox and the JobFile are then
                // flipped together so they stay equal.
                boolean isCheck = file.isCheck();
                holder.cbFile.setChecked(!isCheck);
                file.setCheck(!isCheck);
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Looks up the three row views once per inflated row so binding only sets values.
     */
    class KmlViewHolder extends RecyclerView.ViewHolder {
        TextView tvFileName;
        final CheckBox cbFile;
        LinearLayout llItem;
        public KmlViewHolder(@NonNull View itemView) {
            super(itemView);
            tvFileName = itemView.findViewById(R.id.tv_file_name);
            cbFile = itemView.findViewById(R.id.cb_file);
            llItem = itemView.findViewById(R.id.ll_item);
        }
    }
}
