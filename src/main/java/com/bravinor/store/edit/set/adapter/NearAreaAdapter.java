/*
 * Shows a list of CloudSpaceBean rows in swipeable items, newest create date first, with detail,
 * edit and delete buttons under the swipe and a tap target on the row itself. generateView
 * inflates a row and stores its ViewHolder as the view tag, and fillValues reads that tag back,
 * binds the bean at the position and wires the buttons to the registered OnItemOperationListener.
 * Row highlighting shares state with the EntityState singleton. Every button clears its fName and
 * nearFileId. fillValues then picks the highlighted row either by selectedPosition or by matching
 * nearFileId against the bean id.
 */
package com.bravinor.store.edit.set.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravinor.store.R;
import com.bravinor.store.edit.Beans.CloudSpaceBean;
import com.bravinor.store.lib.com.api.EntityState;
import com.bravinor.store.lib.ui.swipe.SwipeLayout;
import com.bravinor.store.lib.ui.swipe.adapters.BaseSwipeAdapter;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class NearAreaAdapter extends BaseSwipeAdapter {

    /**
     * Backing list for getCount and fillValues. The constructor, setCloudSpaceBeans and addInfoAll
     * sort the caller's list in place and keep that same object, while setData stores an unsorted
     * copy.
     */
    private List<CloudSpaceBean> cloudSpaceBeans;

    public class ViewHolder {
        private TextView tvNO;
        private TextView tvTime;
        private TextView tvMu;
        private TextView tvName;
        private SwipeLayout swipeLayout;
        private ImageView iv_dot_type;
        public LinearLayout main;
        private ImageView detail; //详情
        private ImageView edit; //编辑
        private ImageView delete; //删除


    }

    /**
     * Position last tapped on the row body. The value -1 means no row is selected, since no
     * position ever equals it in fillValues.
     */
    public int selectedPosition = -1;

    private Context mContext;

    private SharedPreferences sharedPreferences;

    private final SharedPreferences.Editor editor;

    public  NearAreaAdapter(Context context, List<CloudSpaceBean> datas, SharedPreferences sharedPreferences) {
        this.mContext = context;
        cloudSpaceBeans = sort(datas);
        this.sharedPreferences = sharedPreferences;
        this.editor =  this.sharedPreferences.edit();
    }

    public void setCloudSpaceBeans(List<CloudSpaceBean> infoList){

        cloudSpaceBeans = sort(infoList);
    }
    public List<CloudSpaceBean> getCloudSpaceBeans(){

        return cloudSpaceBeans;
    }

    @Override
    public int getSwipeLayoutResourceId(int position) {
        return R.id.swipe;
    }

    public void addInfoAll(List<CloudSpaceBean> listUp){

        // Only the incoming batch is sorted before it is appended. The whole list stays
        // newest-first only if every entry in listUp is older than every entry already held.
        cloudSpaceBeans.addAll(sort(listUp));
        Log.e("ida","addInfoAll"+cloudSpaceBeans.size());

    }

    /**
     * Sorts the given list in place, newest create date first, and returns that same list object.
     * A fresh SimpleDateFormat is built for each comparison and both beans go through
     * parseCreateDate. d2.compareTo(d1) reverses the natural order, so a later date comes first.
     */
    private List<CloudSpaceBean> sort(List<CloudSpaceBean> list){
        Collections.sort(list, new Comparator<CloudSpaceBean>() {
            @Override
            public int compare(CloudSpaceBean o1, CloudSpaceBean o2) {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                Date d1 = parseCreateDate(sdf, o1);
                Date d2 = parseCreateDate(sdf, o2);
                if (d1 != null && d2 != null) {
                    return d2.compareTo(d1);
                }
                // A null bean, a null date or an unparsable date sorts after every dated row,
                // and such rows tie with each other.
                return d1 == null ? (d2 == null ? 0 : 1) : -1;
            }
        });
        return list;
    }

    /**
     * Returns null instead of throwing when the bean or its date is missing or the text doesn't
     * match the yyyy-MM-dd HH:mm pattern. This lets the comparator push such rows to the end.
     */
    private static Date parseCreateDate(SimpleDateFormat sdf, CloudSpaceBean bean) {
        if (bean == null || bean.getCreate_date() == null) {
            return null;
        }
        try {
            return sdf.parse(bean.getCreate_date());
        } catch (ParseException e) {
            Log.w("NearAreaAdapter", "create date not parsed: " + bean.getCreate_date(), e);
            return null;
        }
    }


    /**
     * Creates a fresh row view each time. The ViewHolder placed in its tag is what fillValues
     * casts back, so the tag must be set before the view is returned. LayDown mode keeps the
     * hidden buttons beneath the sliding surface.
     */
    @Override
    public View generateView(final int position, ViewGroup parent) {
        final ViewHolder viewHolder = new ViewHolder();
        //绑定布局
        final View view=LayoutInflater.from(mContext).inflate(R.layout.item_cloud_file_layout, null);
        viewHolder.tvTime = (TextView) view.findViewById(R.id.tv_listview_time);
        viewHolder.tvMu = (TextView) view.findViewById(R.id.tv_listview_mu);
        viewHolder.tvName = (TextView) view.findViewById(R.id.tv_listview_name);
        viewHolder.iv_dot_type = (ImageView) view.findViewById(R.id.iv_dot_type);
        viewHolder.detail = (ImageView) view.findViewById(R.id.detail);
        viewHolder.edit = (ImageView) view.findViewById(R.id.edit);
        viewHolder.delete = (ImageView) view.findViewById(R.id.iv_delete);
        viewHolder.main = (LinearLayout) view.findViewById(R.id.linearLayout_main);
        viewHolder.swipeLayout=view.findViewById(R.id.swipe);
        viewHolder.swipeLayout.setShowMode(SwipeLayout.ShowMode.LayDown);
        view.setTag(viewHolder);

        return view;
    }


    @Override
    public void fillValues(final int position, View convertView) {
        // Relies on the tag set in generateView. The position indexes cloudSpaceBeans directly, so
        // it must be within the current list size.
        final ViewHolder viewHolder=(ViewHolder)convertView.getTag();
        final CloudSpaceBean cloudSpaceBean = cloudSpaceBeans.get(position);

        // Each button clears the shared fName and nearFileId before closing the swipe and calling
        // the listener. As a result, the next bind highlights by selectedPosition rather than by
        // file id.
        viewHolder.detail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EntityState.getInstance().fName  = "";
                EntityState.getInstance().nearFileId = "";
                viewHolder.swipeLayout.close();
                onItemOperationListener.detail(position);
            }
        });

        viewHolder.edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EntityState.getInstance().fName  = "";
                EntityState.getInstance().nearFileId = "";
               viewHolder.swipeLayout.close();
                onItemOperationListener.edit(position);
                // Edit and delete ask for every row to be rebound after the listener runs; detail
                // does not.
                notifyDataSetChanged();
            }
        });

        viewHolder.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EntityState.getInstance().fName  = "";
                EntityState.getInstance().nearFileId = "";
                 viewHolder.swipeLayout.close();
                onItemOperationListener.delete(position);
                notifyDataSetChanged();

            }
        });

        //Item点击事件放在了整个Item背景上
        viewHolder.main.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EntityState.getInstance().fName  = "";
                EntityState.getInstance().nearFileId = "";
                    // The tapped position recorded here is what drives the highlight in
                    // fillValues. The listener call is skipped when none is registered.
                    selectedPosition = position;
                if (onItemOperationListener != null){
                    onItemOperationListener.click(position);
                }
            }
        });
        viewHolder.tvName.setText(cloudSpaceBean.getName());
        viewHolder.tvMu.setText(cloudSpaceBean.getAcre());
        // Resets the shared acre value to 0 on every bind, whichever row is being shown.
        EntityState.getInstance().fileAcre = 0f;
        viewHolder.tvTime.setText(cloudSpaceBean.getCreate_date());
        // When either shared field is empty, the row at selectedPosition is highlighted and its
        // name becomes EntityState.areaName; otherwise the row whose id equals nearFileId is
        // highlighted. Example: with nearFileId "7" and a non-empty fName, only the bean with id
        // "7" gets btnAnglePress and every other row gets all_black.
        if(EntityState.getInstance().fName.equals("") || EntityState.getInstance().nearFileId.equals("")){
            if (position == selectedPosition){
                EntityState.getInstance().areaName = cloudSpaceBean.getName();
                viewHolder.main.setBackgroundColor(mContext.getResources().getColor(R.color.btnAnglePress));
            }else {

                viewHolder.main.setBackgroundColor(mContext.getResources().getColor(R.color.all_black));
            }
        }else {
            if (EntityState.getInstance().nearFileId.equals(cloudSpaceBean.getId())){
                viewHolder.main.setBackgroundColor(mContext.getResources().getColor(R.color.btnAnglePress));
            }else {

                viewHolder.main.setBackgroundColor(mContext.getResources().getColor(R.color.all_black));
            }
        }


        // Null, "-1", "0" and empty hide the icon, while "1", "2" and "3" show the phone, flight
        // and shebei drawables. Any other value makes the icon visible without setting a new
        // image.
        if (cloudSpaceBean.getDotType() != null) {
            if (!cloudSpaceBean.getDotType().equals("-1") && !cloudSpaceBean.getDotType().equals("0") && !cloudSpaceBean.getDotType().equals("")) {
                viewHolder.iv_dot_type.setVisibility(View.VISIBLE);
                if (cloudSpaceBean.getDotType().equals("1")) {
                    viewHolder.iv_dot_type.setImageResource(R.drawable.phone);
                } else if (cloudSpaceBean.getDotType().equals("2")) {
                    viewHolder.iv_dot_type.setImageResource(R.drawable.flight);
                }else if (cloudSpaceBean.getDotType().equals("3")) {
                    viewHolder.iv_dot_type.setImageResource(R.drawable.shebei);
                }
            } else {
                viewHolder.iv_dot_type.setVisibility(View.GONE);
            }
        } else {
            viewHolder.iv_dot_type.setVisibility(View.GONE);
        }
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getCount() {
        return cloudSpaceBeans.size();
    }

    OnItemOperationListener onItemOperationListener;

    /**
     * Every callback receives the adapter position, which indexes the current sorted
     * cloudSpaceBeans.
     */
    public interface OnItemOperationListener {
        void detail(int position);

        void edit(int position);

        void delete(int position);

        void click(int position);

    }

    public void setOnItemOperationListener(OnItemOperationListener onItemOperationListener) {
        this.onItemOperationListener = onItemOperationListener;
    }

    /**
     * Copies the list without sorting, unlike the other setters, so rows keep the caller's order.
     */
    public void setData(List<CloudSpaceBean> datas) {
        this.cloudSpaceBeans = new ArrayList<>(datas);
    }
}
