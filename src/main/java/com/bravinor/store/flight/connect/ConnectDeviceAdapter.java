/*
 * A RecyclerView adapter that shows each string of a caller-supplied list in one row. It forwards
 * taps and long presses, with the row position, to a single OnItemClickListener.
 * ConnectPopupWindow builds one adapter per list and decides what each position means.
 */
package com.bravinor.store.flight.connect;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bravinor.store.R;

import java.util.ArrayList;

public class ConnectDeviceAdapter extends RecyclerView.Adapter<ConnectDeviceAdapter.ApplyViewHolder> {

  private final LayoutInflater layoutInflater;
  private OnItemClickListener mOnItemClickListener;
  /**
   * Kept by reference, as passed to the constructor. Edits to the caller's list appear after the
   * RecyclerView is notified and rows rebind.
   */
  private ArrayList<String> list;


  /**
   * Set this before rows are bound, because onBindViewHolder attaches click handlers only when a
   * listener exists at bind time.
   */
  public void setOnItemClickListener(OnItemClickListener mOnItemClickListener) {
    this.mOnItemClickListener = mOnItemClickListener;
  }

  public ConnectDeviceAdapter(Context context, ArrayList<String> list) {
    this.layoutInflater = LayoutInflater.from(context);
    this.list = list;
  }

  @NonNull
  @Override
  public ApplyViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
    View view = layoutInflater.inflate(R.layout.adapter_connect_device_layout, viewGroup, false);
    return new ApplyViewHolder(view);
  }

  @Override
  public void onBindViewHolder(@NonNull ApplyViewHolder viewHolder, @SuppressLint("RecyclerView") final int position) {
    // position is captured at bind time, so the listener receives the index the row had when it
    // was bound.
    viewHolder.tvDevice.setText(list.get(position));
    if (mOnItemClickListener != null) {
      viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          mOnItemClickListener.onClick(position);
        }
      });
      viewHolder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
          mOnItemClickListener.onlongClick(position);
          // Returning false leaves the long press unmarked as handled.
          return false;
        }
      });
    }
  }

  @Override
  public int getItemCount() {
    return list.size();
  }

  class ApplyViewHolder extends RecyclerView.ViewHolder {

    TextView tvDevice;

    public ApplyViewHolder(@NonNull View itemView) {
      super(itemView);
      tvDevice = itemView.findViewById(R.id.tv_shebei);
    }
  }

  public interface OnItemClickListener {

    void onClick(int position);

    void onlongClick(int position);
  }
}
