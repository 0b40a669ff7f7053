/*
 * Binds pending device applications, each an FCBean with a device serial number, to RecyclerView
 * rows and posts the approve or refuse decision for a row to the server. Row buttons call process
 * with status 1 or 0 and the row's serial number. process posts to Entity.URLDeviceProcess on
 * Entity.executorService and reports only through the constructor's Handler with what 105. Both
 * dialogs in this package pass in their own Handler, and on 105 they show the text as a toast and
 * reload the list.
 */
package com.bravinor.store.set.account;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bravinor.store.R;
import com.bravinor.store.lib.com.HttpUtil;
import com.bravinor.store.lib.util.api.Entity;

import java.util.ArrayList;

import okhttp3.FormBody;

import org.json.JSONException;
import org.json.JSONObject;

public class ApplyDeviceAdapter extends RecyclerView.Adapter<ApplyDeviceAdapter.ApplyViewHolder> {
    private final LayoutInflater layoutInflater;
    /**
     * Kept by reference; the dialogs replace the whole adapter after each load rather than
     * changing this list.
     */
    private ArrayList<FCBean> list;
    private Handler handler;
    private Context mContext;

    public ApplyDeviceAdapter(Context context, ArrayList<FCBean> list, Handler msgHandler) {
        this.layoutInflater = LayoutInflater.from(context);
        this.list = list;
        this.handler = msgHandler;
        this.mContext = context;
    }

    @Override
    public ApplyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = layoutInflater.inflate(R.layout.adapter_device_layout, parent, false);
        return new ApplyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ApplyViewHolder holder, int position) {
        // The contacts label is shown with the company name, and the number row joins fc_number
        // with the serial number without a ':'.
        holder.tvName.setText(mContext.getString(R.string.contacts) + ":" + list.get(position).getCompany_name());
        holder.tvUserName.setText(mContext.getString(R.string.account_s) + ":" + list.get(position).getCompany_username());
        holder.tvMobile.setText(mContext.getString(R.string.mobile) + ":" + list.get(position).getMobile());
        holder.tvTime.setText(mContext.getString(R.string.space_create_time) + list.get(position).getCreatetime());
        holder.tvNum.setText(mContext.getString(R.string.fc_number)+  list.get(position).getFc_sn());
        holder.btAgree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Agree sends status 1 and refuse sends status 0; both are keyed by the row's
                // serial number, not by its id or username.
                process(1, list.get(position).getFc_sn());
            }
        });
        holder.btRefuse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                process(0, list.get(position).getFc_sn());
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    class ApplyViewHolder extends RecyclerView.ViewHolder {
        TextView tvMobile;
        TextView tvName;
        TextView tvUserName;
        TextView tvTime;
        TextView tvNum;
        TextView btAgree;
        TextView btRefuse;

        public ApplyViewHolder(@NonNull View itemView) {
            super(itemView);
            tvMobile = (TextView) itemView.findViewById(R.id.tv_device_mobile);
            tvName = (TextView) itemView.findViewById(R.id.tv_device_name);
            tvUserName = (TextView) itemView.findViewById(R.id.tv_device_username);
            tvTime = (TextView) itemView.findViewById(R.id.tv_device_create_time);
            tvNum = (TextView) itemView.findViewById(R.id.tv_device_num);
            btAgree = (TextView) itemView.findViewById(R.id.bt_device_agree);
            btRefuse = (TextView) itemView.findViewById(R.id.bt_device_refuse);
        }
    }
    /**
     * fcSn is the serial number of the device applied for; it is sent as "fc_sn".
     */
    private void process(int type, String fcSn) {
        Entity.executorService.execute(new Runnable() {
            @Override
            public void run() {
                FormBody.Builder builder = new FormBody.Builder();
                builder.add("token", Entity.token);
                builder.add("status", type + "");
                builder.add("fc_sn", fcSn);
                String json = new HttpUtil().sendPost(Entity.URLDeviceProcess, builder);
                // The raw reply, which may be null, is written to the error log before any check.
                Log.e("ida","process"+json);
                // A null or empty reply stops here silently, so no toast appears and the dialog
                // does not reload.
                if (TextUtils.isEmpty(json)) {
                    return;
                }
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    int code = jsonObject.getInt("code");
                    // On code 0 the text is a fixed literal picked by type, not a string resource;
                    // for any other code the server's "value" is passed on as the text.
                    if (code == 0) {
                        Message msg = Message.obtain();
                        if (type == 1) {
                            msg.obj = "已同意此申请";
                        }
                        if (type == 0) {
                            msg.obj = "已拒绝此申请";
                        }
                        // what 105 is the code both dialogs handle by showing obj as a toast and
                        // requesting the list again.
                        msg.what = 105;
                        handler.sendMessage(msg);
                    } else {
                        String value = jsonObject.getString("value");
                        Message msg = Message.obtain();
                        msg.obj = value;
                        msg.what = 105;
                        handler.sendMessage(msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
