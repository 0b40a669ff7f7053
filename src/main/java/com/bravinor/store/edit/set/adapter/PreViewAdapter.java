/*
 * Builds FileBeanLocal rows from the title strings in the constructor and shows them in pre_layout
 * rows with a preview image, name, time and acre. getURL finds the preview by comparing each data
 * entry's parts with the bean's name and time. The matching string is appended to the savepoints
 * path and handed to Glide. Positions index title and beans alike, because beans gets exactly one
 * entry per title in the same order.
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
import com.bravinor.store.edit.Beans.FileBeanLocal;
import com.bravinor.store.lib.util.Utils;
import com.bravinor.store.lib.util.file.DirectoryPath;
import com.bravinor.store.lib.util.prefs.ParamEntity;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class PreViewAdapter extends BaseAdapter {
    private Context context;
    private List<String> title;
    private List<String> data;
    /**
     * Filled once in the constructor, while getCount reads title.size(). The two lists must
     * therefore keep the same length for positions to stay valid.
     */
    private ArrayList<FileBeanLocal> beans;

    public PreViewAdapter(Context context, List<String> data, List<String> title) {
        this.context = context;
        this.data=data;
        this.title=title;
        this.beans=new ArrayList<>();

        for (int i=0;i<title.size();i++){
            String s= title.get(i);
            String []ss=Utils.getValueStrings(s);
            // Three parts are passed through in order. Any other count uses "0", "0" and the first
            // part, still tagged with the title index.
            if(ss.length==3){
                beans.add(new FileBeanLocal(ss[0],ss[1],ss[2],i));
            }else {
                beans.add(new FileBeanLocal("0","0",ss[0],i));
            }
        }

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
        FileBeanLocal file= beans.get(position);
        // Drops the last five characters of the name before the lookup, so names shorter than five
        // make substring throw. An empty result from getURL leaves Glide with just the savepoints
        // path.
        String imagePath= getURL(file.name.substring(0,file.name.length()-5),file.time);
        File file_jpg = new File(DirectoryPath.getSavepointsPath() + imagePath);
        Glide.with(context).asBitmap().load(file_jpg).into(viewHolder.imgView);
        viewHolder.name.setText(file.name);
        viewHolder.time.setText(file.time);
        if (ParamEntity.getInstance(context).get_DATA_UNIT() == 1) {
            // Example: acre "45" shows "3.00" with the hectare string when the unit setting is 1.
            // Otherwise the raw value is followed by the mu string.
            viewHolder.mu.setText(new DecimalFormat("#0.00").format(Float.parseFloat(file.getAcre()) / 15) + context.getString(R.string.hectare));
        } else {
            viewHolder.mu.setText(String.format("%s%s", file.getAcre(), context.getString(R.string.mu)));
        }

        return convertView;
    }

    /**
     * Scans every data entry without stopping, so when several match, the last one wins; no match
     * returns an empty string. Unlike the lookup in PreLocalAdapter, the time is compared exactly
     * as given, with no trimming.
     */
    private String getURL(String name,String time){
        String url="";
        for (int i=0;i<data.size();i++){
            String s= data.get(i);
            String []ss=Utils.getValueStrings(s);
            if(name.equals(ss[1].substring(0,ss[1].length()-4)) && time.equals(ss[0])){
                url=data.get(i);
            }
        }
        return url;
    }
}
