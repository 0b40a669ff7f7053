/*
 * Shows each CorsNode's MountPoint text in a list row and reports taps, with the row position and
 * node, to one optional listener.
 */
package com.bravinor.store.set.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bravinor.store.R;
import com.meldara.communication.object.CorsNode;

import java.util.List;

/**
 * The caster's mount points in the choose-mount-point dialog; a tap hands the node to the listener.
 */
public class MountPointListAdapter extends BaseAdapter {
    private final Context mContext;
    private final List<CorsNode> mNodes;
    private OnItemClickListener mOnItemClickListener;

    public interface OnItemClickListener {
        void onItemClick(int position, CorsNode node);
    }

    public MountPointListAdapter(Context context, List<CorsNode> nodes) {
        mContext = context;
        mNodes = nodes;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    @Override
    public int getCount() {
        // A null node list shows as empty. getItem and getView index the list directly and are
        // only reached when getCount is above zero.
        return mNodes == null ? 0 : mNodes.size();
    }

    @Override
    public Object getItem(int position) {
        return mNodes.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Rows are reused; a new one is inflated only when none is passed in.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_mountpoint_layout, parent, false);
        }
        final CorsNode node = mNodes.get(position);
        ((TextView) convertView.findViewById(R.id.tv_mountpoint)).setText(node.MountPoint);
        // The click listener is set again on every bind, so a recycled row reports its current
        // position and node, not the ones it showed before.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener set, taps do nothing.
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onItemClick(position, node);
                }
            }
        });
        return convertView;
    }
}
