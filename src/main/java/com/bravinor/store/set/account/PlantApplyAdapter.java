/*
 * Lists pending applications from CompanyBean entries, each row showing contacts, username,
 * mobile, update time and application kind, with agree and refuse buttons. Either button calls
 * process, which posts the token, a status (1 for agree, 0 for refuse) and the row's username to
 * the processing endpoint on Entity's executor. The outcome goes to the caller's Handler as what
 * 105. On code 0 the message carries a localized agree or refuse text; otherwise it carries the
 * server's "value". The adapter never edits or refreshes its own list after a decision.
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

public class PlantApplyAdapter extends RecyclerView.Adapter<PlantApplyAdapter.ApplyViewHolder> {
    private final LayoutInflater layoutInflater;
    /**
     * Held by reference and read at bind time and in getItemCount, so a caller that changes it
     * must notify the adapter.
     */
    private ArrayList<CompanyBean> list;
    private Handler handler;
    private Context mContext;
    public PlantApplyAdapter(Context context, ArrayList<CompanyBean>list, Handler handler){
        this.mContext = context;
        this.layoutInflater = LayoutInflater.from(context);
        this.list = list;
        this.handler = handler;
    }

    @NonNull
    @Override
    public PlantApplyAdapter.ApplyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = layoutInflater.inflate(R.layout.apply_layout, parent, false);
        return new ApplyViewHolder(view);
    }
    /**
     * Looks up the seven row views once per created row, so binding only sets text and listeners.
     */
    class ApplyViewHolder extends RecyclerView.ViewHolder {
        TextView tvMobile;
        TextView tvName;
        TextView tvUserName;
        TextView tvTime;
        TextView btAgree;
        TextView btRefuse;
        TextView tvType;
        public ApplyViewHolder(@NonNull View itemView) {
            super(itemView);
            this.tvMobile = (TextView) itemView.findViewById(R.id.tv_apply_mobile);
            this.tvName = (TextView) itemView.findViewById(R.id.tv_apply_name);
            this.tvUserName = (TextView) itemView.findViewById(R.id.tv_apply_username);
            this.tvTime = (TextView) itemView.findViewById(R.id.tv_apply_time);
            this.btAgree = (TextView) itemView.findViewById(R.id.bt_agree);
            this.btRefuse = (TextView) itemView.findViewById(R.id.bt_refuse);
            this.tvType = (TextView) itemView.findViewById(R.id.tv_apply_type);
        }
    }
    @Override
    public void onBindViewHolder(@NonNull PlantApplyAdapter.ApplyViewHolder holder, int position) {
        CompanyBean bean = list.get(position);
        holder.tvName.setText(mContext.getString(R.string.contacts) + ":" + bean.getContacts());
        holder.tvUserName.setText(mContext.getString(R.string.account_s) + ":" +bean.getUsername());
        holder.tvMobile.setText(mContext.getString(R.string.mobile) + ":" +bean.getMobile());
        // Unlike the other rows, the time label is followed directly by the value, with no ":"
        // separator.
        holder.tvTime.setText(mContext.getString(R.string.space_create_time) + bean.getUpdatetime());
        // The type string is parsed as an int: "1" shows the flyer label and any other number
        // shows the team label; a null or non-numeric type throws NumberFormatException during
        // binding.
        if(Integer.parseInt(bean.getType()) == 1){
            holder.tvType.setText(R.string.apply_type_flyer);
        }else {
            holder.tvType.setText(R.string.apply_type_team);
        }
        // Listeners are replaced on every bind and capture that position's bean, so a recycled row
        // acts on the entry it currently shows.
        holder.btAgree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                process(1, bean.getUsername());
            }
        });
        holder.btRefuse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                process(0, bean.getUsername());
            }
        });
    }
    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * status is 1 for agree and 0 for refuse, matching the two button listeners. A null or empty
     * response ends the task with no message to the handler.
     */
    private void process(int status, String username){
        Entity.executorService.execute(new Runnable() {
            @Override
            public void run() {
                FormBody.Builder builder = new FormBody.Builder();
                builder.add("token",Entity.token);
                builder.add("status", status + "");
                builder.add("username", username);
                String result = new HttpUtil().sendPost(Entity.urlProces, builder);
                if(TextUtils.isEmpty(result)){
                    return;
                }
                try {
                    JSONObject obj = new JSONObject(result);
                    int code = obj.getInt("code");
                    // On success the text is chosen locally from status; the server's reply text
                    // is used only on failure.
                    if(code == 0){
                        Message message = Message.obtain();
                        if(status == 1){
                            message.obj = mContext.getString(R.string.agree_apply);
                        }
                        if(status == 0){
                            message.obj = mContext.getString(R.string.disagree_apply);
                        }

                        // Success and failure share what 105, so the receiver can tell them apart
                        // only by the text in obj.
                        message.what = 105;
                        handler.sendMessage(message);
                    }else {
                        String value = obj.getString("value");
                        Message msg = Message.obtain();
                        msg.obj = value;
                        msg.what =105;
                        handler.sendMessage(msg);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();

                }
            }
        });

    }

}
