/*
 * Binds a list of CloudSpaceBean items to pre_layout rows showing a Glide-loaded photo, the name,
 * the create date and the acre text. getView reuses a recycled view through the ViewHolder kept in
 * its tag and inflates a new row only when none is passed in.
 */
package com.bravinor.store.edit.set.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bravinor.store.R;
import com.bravinor.store.edit.Beans.CloudSpaceBean;

import java.util.List;

public class PreCloudAdapter extends BaseAdapter {
    private Context context;
    /**
     * Held by reference rather than copied, so later changes the caller makes to this list show
     * once the rows are redrawn.
     */
    private List<CloudSpaceBean> title;

    public PreCloudAdapter(Context context, List<CloudSpaceBean> title) {
        this.context = context;
        this.title=title;
    }

    @Override
    public int getCount() {
        return title.size();
    }

    @Override
    public Object getItem(int position) {
        return title.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    final class ViewHolder {
        ImageView imgView;
        TextView mu;
        TextView name;
        TextView time;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if(convertView==null){
            // Inflating with the parent and attachToRoot false gives the row the parent's layout
            // params without adding it yet.
            convertView = LayoutInflater.from(context).inflate(R.layout.pre_layout,parent,false);
            viewHolder = new ViewHolder();
            viewHolder.imgView = (ImageView) convertView.findViewById(R.id.pre_img);
            viewHolder.name = (TextView) convertView.findViewById(R.id.pre_name);
            viewHolder.mu=(TextView)convertView.findViewById(R.id.pre_mu);
            viewHolder.time=(TextView)convertView.findViewById(R.id.pre_time);
            convertView.setTag(viewHolder);
        }else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        CloudSpaceBean cloudSpaceBean = title.get(position);

        // The photo value goes straight to Glide as the load model. The acre text is shown as
        // given, with no unit appended.
        Glide.with(context).asBitmap().load(cloudSpaceBean.getPhoto()).into(viewHolder.imgView);
        viewHolder.name.setText(cloudSpaceBean.getName());
        viewHolder.time.setText(cloudSpaceBean.getCreate_date());
        viewHolder.mu.setText(cloudSpaceBean.getAcre());

        return convertView;
    }

}
