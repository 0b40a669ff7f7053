/*
 * Shows a list of strings in a list view, one inflated device_name row per entry. Each row's
 * TextView is kept in a ViewHold stored as the view's tag, so recycled rows skip the lookup. The
 * adapter keeps the very list it is given, so the caller's later additions show after
 * notifyDataSetChanged.
 */
package com.bravinor.store.bluetooth;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bravinor.store.R;

import java.util.ArrayList;
import java.util.List;

public class BluetoothDeviceAdapter extends BaseAdapter {
	/**
	 * Replaced by the constructor's list, so this initial empty list is only a default.
	 */
	private List<String> list = new ArrayList<>();
	private LayoutInflater mInflater;

	public BluetoothDeviceAdapter(Context context, List<String> list) {
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.list = list;
	}
	public int getCount() {
		return list.size();
	}
	public Object getItem(int position) {
		return list.get(position);
	}
	public long getItemId(int position) {
		return position;
	}

	/**
	 * A null convertView means a new row: inflate it, find its TextView once and tag it with the
	 * holder. A recycled row reads the holder back from its tag, and both paths then set the text
	 * for this position.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHold holder = null;
		if (convertView == null) {
			holder = new ViewHold();
			convertView = mInflater.inflate(R.layout.device_name, parent,
					false);
			holder.textView = (TextView) convertView
					.findViewById(R.id.title_paired_devices);
			convertView.setTag(holder);
		} else {
			holder = (ViewHold) convertView.getTag();
		}
		holder.textView.setText(list.get(position));
		return convertView;
	}
	class ViewHold {
		private TextView textView;
	}
}
