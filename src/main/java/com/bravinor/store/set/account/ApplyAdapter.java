/*
 * Binds pending account applications to RecyclerView rows and sends the approve or refuse decision
 * for a row to the server. Each row shows a DriverBean's contacts, username, mobile and update
 * time, and its two buttons call process with status 1 or 0 and that row's username. process posts
 * on Entity.executorService and reports the outcome only by sending a message with what 105 to the
 * Handler given to the constructor. That Handler's owner decides how to show the result and
 * whether to reload.
 */
package com.bravinor.store.set.account;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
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

public class ApplyAdapter extends RecyclerView.Adapter<ApplyAdapter.ApplyViewHolder> {
    private final LayoutInflater layoutInflater;
    /**
     * The list is kept by reference, not copied, and every bind and getItemCount read it, so a
     * change made by the owner shows only after a notify call or a new adapter.
     */
    private ArrayList<DriverBean> list;
    private Handler handler;
    private Context mContext;

    public ApplyAdapter(Context context, ArrayList<DriverBean> list, Handler msgHandler) {
        this.layoutInflater = LayoutInflater.from(context);
        this.list = list;
        this.handler = msgHandler;
        this.mContext = context;
    }

    @Override
    public ApplyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = layoutInflater.inflate(R.layout.apply_layout, parent, false);
        return new ApplyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ApplyViewHolder holder, int position) {
        // Each label is a string resource joined with ':' and the field value; the time row
        // appends its value directly with no ':'.
        holder.tvName.setText(mContext.getString(R.string.contacts) + ":" + list.get(position).getDriver_contacts());
        holder.tvUserName.setText(mContext.getString(R.string.account_s) + ":" + list.get(position).getDriver_username());
        holder.tvMobile.setText(mContext.getString(R.string.mobile) + ":" + list.get(position).getDriver_mobile());
        holder.tvTime.setText(mContext.getString(R.string.space_create_time) + list.get(position).getUpdatetime());
        // Every row gets the same type label whatever its bean holds.
        holder.tvType.setText(R.string.apply_type_flyer);
        holder.btAgree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click reads the row at the position captured when it was bound and sends
                // status 1 with that row's username.
                process(1, list.get(position).getDriver_username());
            }
        });
        holder.btRefuse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                process(0, list.get(position).getDriver_username());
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
        TextView btAgree;
        TextView tvType;
        TextView btRefuse;

        public ApplyViewHolder(@NonNull View itemView) {
            super(itemView);
            tvMobile = (TextView) itemView.findViewById(R.id.tv_apply_mobile);
            tvName = (TextView) itemView.findViewById(R.id.tv_apply_name);
            tvUserName = (TextView) itemView.findViewById(R.id.tv_apply_username);
            tvTime = (TextView) itemView.findViewById(R.id.tv_apply_time);
            btAgree = (TextView) itemView.findViewById(R.id.bt_agree);
            tvType = (TextView) itemView.findViewById(R.id.tv_apply_type);
            btRefuse = (TextView) itemView.findViewById(R.id.bt_refuse);
        }
    }

    /**
     * type is sent as the status field, 1 to agree and 0 to refuse; for example process(0, name)
     * posts status="0".
     */
    private void process(int type, String username) {
        Entity.executorService.execute(new Runnable() {
            @Override
            public void run() {
                FormBody.Builder builder = new FormBody.Builder();
                builder.add("token", Entity.token);
                builder.add("status", type + "");
                builder.add("username", username);
                String json = new HttpUtil().sendPost(Entity.urlProces, builder);
                // A null or empty reply ends the task with no message, so the owner gets neither
                // feedback nor a reload.
                if (TextUtils.isEmpty(json)) {
                    return;
                }
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    int code = jsonObject.getInt("code");
                    // Code 0 means success, and the message carries a local string chosen by type;
                    // any other code forwards the server's "value" string, and if that key is
                    // missing getString throws into the catch below.
                    if (code == 0) {
                        Message msg = Message.obtain();
                        if (type == 1) {
                            msg.obj = mContext.getString(R.string.agree_apply);
                        }
                        if (type == 0) {
                            msg.obj = mContext.getString(R.string.disagree_apply);
                        }
                        // Both outcomes use what 105, so the receiver tells success from failure
                        // only by the text.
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
