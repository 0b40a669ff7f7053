/*
 * Binds FileBean entries to pre_layout rows and pairs each with a preview image found among the
 * title strings. getView reuses rows through the ViewHolder tag. It then calls getURL to match the
 * file name, minus its last five characters, and the time against each title's parts, and loads
 * the resulting file under the savepoints directory with Glide. The acre line shows the number
 * divided by 15 with the hectare string when ParamEntity's data unit is 1, and the raw value with
 * the mu string otherwise.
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
import com.bravinor.store.edit.Beans.FileBean;
import com.bravinor.store.edit.Beans.FileBeanLocal;
import com.bravinor.store.lib.util.Utils;
import com.bravinor.store.lib.util.file.DirectoryPath;
import com.bravinor.store.lib.util.prefs.ParamEntity;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class PreLocalAdapter extends BaseAdapter{
    private Context context;
    private List<String> title;
    private List<FileBean> data;
    private ArrayList<FileBeanLocal> beans;
    public PreLocalAdapter(Context context, List<FileBean> data, List<String> title) {
        this.context = context;
        this.data=data;
        this.title=title;
        this.beans=new ArrayList<>();
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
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
        FileBean fileBean = data.get(position);
        // Names shorter than five characters make substring throw. When no title matches,
        // imagePath is empty and Glide is given the savepoints path itself.
        String imagePath= getURL(fileBean.getName().substring(0,fileBean.getName().length()-5),fileBean.getTime());
        File file = new File(DirectoryPath.getSavepointsPath() + imagePath);
        Glide.with(context).asBitmap().load(file).into(viewHolder.imgView);
        viewHolder.name.setText(fileBean.name);
        viewHolder.time.setText(fileBean.time);
        if (ParamEntity.getInstance(context).get_DATA_UNIT() == 1) {
            // Example: acre "30" shows "2.00" plus the hectare string. An acre that isn't a number
            // makes parseFloat throw.
            viewHolder.mu.setText(new DecimalFormat("#0.00").format(Float.parseFloat(fileBean.getAcre()) / 15) + context.getString(R.string.hectare));
        } else {
            viewHolder.mu.setText(String.format("%s%s", fileBean.getAcre(), context.getString(R.string.mu)));
        }

        return convertView;
    }

    /**
     * Returns the first title whose second part, minus its last four characters, equals name and
     * whose first part equals the time; otherwise it returns an empty string. Example: time
     * "12:30(1)" is cut to "12:30" on the first pass, and once its "(" is gone it is left alone.
     */
    private String getURL(String name,String time){
        String url="";
        String sub_time=time;
        // This linear scan over every title runs once for each row bound.
        for (int i=0;i<title.size();i++){
            String s= title.get(i);
            String []ss= Utils.getValueStrings(s);
            if(sub_time.contains("(") && sub_time.length()>3){
                sub_time=sub_time.substring(0,sub_time.length()-3);
            }
            if(name.equals(ss[1].substring(0,ss[1].length()-4)) && sub_time.equals(ss[0])){
                url=title.get(i);
                break;
            }
        }
        return url;
    }
}
