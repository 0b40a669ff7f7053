/*
 * Shows cloud-stored plots as swipeable rows, newest creation time first, each with a type icon
 * and a highlight for the current plot. The bean list is sorted in place by sort whenever it
 * arrives through the constructor, setCloudSpaceBeans or addInfoAll, but setData takes an unsorted
 * copy. generateView inflates a row and keeps its child views in a ViewHolder tag. fillValues
 * reads that tag to bind one bean and to wire the detail, edit, delete and row taps to the
 * OnItemOperationListener. Highlighting reads and clears fields on the EntityState singleton and
 * writes the highlighted index to the given SharedPreferences under "cloudPosition".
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
import java.util.List;

public class CloudListViewAdapter extends BaseSwipeAdapter {
    private Context mContext;
    private List<CloudSpaceBean> cloudSpaceBeans;
    OnItemOperationListener onItemOperationListener;
    /**
     * Index of the last tapped row, or -1 for none; only the row tap sets it, and binding reads it
     * both for the highlight and for the stored "cloudPosition".
     */
    public int selectedPosition = -1;
    private SharedPreferences sharedPreferences;

    /**
     * One editor, taken in the constructor, serves every "cloudPosition" write for the adapter's
     * lifetime.
     */
    private final SharedPreferences.Editor editor;

    public CloudListViewAdapter(Context context, List<CloudSpaceBean> cloudSpaceBeansData, SharedPreferences sharedPreferences) {
        this.mContext = context;
        // sort reorders the caller's list in place and returns that same list, so the adapter
        // holds the caller's list object, not a copy.
        this.cloudSpaceBeans = sort(cloudSpaceBeansData);
        this.sharedPreferences = sharedPreferences;
        this.editor = this.sharedPreferences.edit();
    }

    public void setCloudSpaceBeans(List<CloudSpaceBean> cloudSpaceBeans) {
        this.cloudSpaceBeans = sort(cloudSpaceBeans);
    }

    public List<CloudSpaceBean> getCloudSpaceBeans() {
        return this.cloudSpaceBeans;
    }

    public void addInfoAll(List<CloudSpaceBean> beans) {
        // Only the new batch is sorted before being appended. The combined list stays newest-first
        // only when none of the new items is newer than the last item already held.
        cloudSpaceBeans.addAll(sort(beans));
        Log.e("ida", "addInfoAll" + this.cloudSpaceBeans.size());
    }

    /**
     * 排序
     *
     * @param beans
     */
    private List<CloudSpaceBean> sort(List<CloudSpaceBean> beans) {
        // Sorts the given list in place, newest first, and returns the same list. Each comparison
        // builds a fresh "yyyy-MM-dd HH:mm" format and turns both beans into milliseconds through
        // dateTime.
        Collections.sort(beans, new Comparator<CloudSpaceBean>() {
            @Override
            public int compare(CloudSpaceBean o1, CloudSpaceBean o2) {
                // Null beans, null dates and unparsable dates count as the oldest, so they sort
                // last and compare equal to one another.
                int result;
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");// 时间作比较
                long time1 = dateTime(o1, sdf);
                long time2 = dateTime(o2, sdf);
                // The order is descending. For times 1000 and 2000 the result is 1, so o2, the
                // later one, is placed before o1.
                if (time1 < time2) {
                    result = 1;
                } else if (time1 > time2) {
                    result = -1;
                } else {
                    result = 0;
                }
                return result;
            }
        });
        return beans;
    }

    /**
     * Gives the bean's creation time in epoch milliseconds, or Long.MIN_VALUE when the bean or its
     * date is null or the text does not match the pattern.
     */
    private static long dateTime(CloudSpaceBean bean, SimpleDateFormat sdf) {
        if (bean == null || bean.getCreate_date() == null) {
            return Long.MIN_VALUE;
        }
        try {
            return sdf.parse(bean.getCreate_date()).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
            return Long.MIN_VALUE;
        }
    }

    /**
     * Builds a fresh row and stores its child views in a ViewHolder set as the view's tag;
     * fillValues casts that tag back and depends on it being present.
     */
    @Override
    public View generateView(int position, ViewGroup parent) {
        final ViewHolder viewHolder = new ViewHolder();
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_cloud_file_layout, null);

        viewHolder.tvTime = (TextView) view.findViewById(R.id.tv_listview_time);
        viewHolder.tvMu = (TextView) view.findViewById(R.id.tv_listview_mu);
        viewHolder.tvName = (TextView) view.findViewById(R.id.tv_listview_name);

        viewHolder.iv_dot_type = (ImageView) view.findViewById(R.id.iv_dot_type);
        viewHolder.detail = (ImageView) view.findViewById(R.id.detail);
        viewHolder.edit = (ImageView) view.findViewById(R.id.edit);
        viewHolder.delete = (ImageView) view.findViewById(R.id.iv_delete);
        viewHolder.main = (LinearLayout) view.findViewById(R.id.linearLayout_main);
        viewHolder.swipeLayout = (SwipeLayout) view.findViewById(R.id.swipe);
        viewHolder.swipeLayout.setShowMode(SwipeLayout.ShowMode.LayDown);
        view.setTag(viewHolder);

        return view;
    }

    /**
     * Binds the bean at position. Each click handler captures that position, so callbacks report
     * the row's index in this adapter's sorted list as it was at bind time.
     */
    @Override
    public void fillValues(final int position, View view) {
        final ViewHolder viewHolder = (ViewHolder) view.getTag();

        final CloudSpaceBean cloudSpaceBean = cloudSpaceBeans.get(position);

        // Every action first clears fName and cloudFileId on EntityState, so on the next bind the
        // highlight falls back to selectedPosition instead of a matched cloud id.
        viewHolder.detail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EntityState.getInstance().fName = "";
                EntityState.getInstance().cloudFileId = "";
                viewHolder.swipeLayout.close();
                onItemOperationListener.detail(position);
            }
        });

        viewHolder.edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EntityState.getInstance().fName = "";
                EntityState.getInstance().cloudFileId = "";
                viewHolder.swipeLayout.close();
                onItemOperationListener.edit(position);
                // The rows are rebound after the callback returns, so they reflect the list as it
                // stands after the listener has run.
                notifyDataSetChanged();
            }
        });

        viewHolder.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EntityState.getInstance().fName = "";
                EntityState.getInstance().cloudFileId = "";
                viewHolder.swipeLayout.close();
                onItemOperationListener.delete(position);
                notifyDataSetChanged();
            }
        });

        viewHolder.main.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EntityState.getInstance().fName = "";
                EntityState.getInstance().cloudFileId = "";
                // A row tap records the selection but does not refresh the rows itself; the
                // highlight moves on the next bind.
                selectedPosition = position;
                if (onItemOperationListener != null)
                    onItemOperationListener.click(position);
            }
        });
        viewHolder.tvName.setText(cloudSpaceBean.getName());
        viewHolder.tvMu.setText(cloudSpaceBean.getAcre());
        // fileAcre is reset to 0 each time any row of this list is bound, so an earlier value does
        // not survive a redraw.
        EntityState.getInstance().fileAcre = 0.0f;
        viewHolder.tvTime.setText(cloudSpaceBean.getCreate_date());

        // When both EntityState fields are non-empty, the highlight follows the bean whose id
        // equals cloudFileId. Otherwise it follows selectedPosition and copies that bean's name
        // into areaName. In both branches the value committed under "cloudPosition" is
        // selectedPosition, written synchronously on each matching bind.
        if (!(EntityState.getInstance().fName.equals("")) && !(EntityState.getInstance().cloudFileId.equals(""))) {
            if (EntityState.getInstance().cloudFileId.equals(cloudSpaceBean.getId())) {
                Log.e("ida", "onCLickFddd" + position);
                editor.putInt("cloudPosition", selectedPosition).commit();
                viewHolder.main.setBackgroundColor(mContext.getResources().getColor(R.color.btnAnglePress));
            } else viewHolder.main.setBackgroundColor(mContext.getResources().getColor(R.color.all_black));
        } else {
            if (position == selectedPosition) {
                EntityState.getInstance().areaName = cloudSpaceBean.getName();
                editor.putInt("cloudPosition", selectedPosition).commit();
                viewHolder.main.setBackgroundColor(mContext.getResources().getColor(R.color.btnAnglePress));
            } else viewHolder.main.setBackgroundColor(mContext.getResources().getColor(R.color.all_black));
        }

        // "1", "2" and "3" pick the phone, flight and shebei images. Null, "-1", "0" and an empty
        // string hide the icon, and any other value shows it without setting an image here.
        if (cloudSpaceBean.getDotType() != null) {
            if (!cloudSpaceBean.getDotType().equals("-1") && !cloudSpaceBean.getDotType().equals("0") && !cloudSpaceBean.getDotType().equals("")) {
                viewHolder.iv_dot_type.setVisibility(View.VISIBLE);
                if (cloudSpaceBean.getDotType().equals("1")) {
                    viewHolder.iv_dot_type.setImageResource(R.drawable.phone);
                } else if (cloudSpaceBean.getDotType().equals("2")) {
                    viewHolder.iv_dot_type.setImageResource(R.drawable.flight);
                } else if (cloudSpaceBean.getDotType().equals("3")) {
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
    public int getSwipeLayoutResourceId(int position) {
        return R.id.swipe;
    }

    @Override
    public int getCount() {
        return cloudSpaceBeans.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public void setOnItemOperationListener(OnItemOperationListener onItemOperationListener) {
        this.onItemOperationListener = onItemOperationListener;
    }

    /**
     * 编辑回调：
     */
    public interface OnItemOperationListener {
        /**
         * The detail, edit and delete callbacks run after the row's swipe panel is closed, and
         * each callback receives the tapped row's index in this adapter's sorted list.
         */
        void click(int position);

        void detail(int position);

        void edit(int position);

        void delete(int position);
    }

    public class ViewHolder {
        private TextView tvNO; // 编座
        private TextView tvName;// 地块名称
        private TextView tvMu;// 亩
        private TextView tvTime;// 时间

        private SwipeLayout swipeLayout;

        private ImageView iv_dot_type;
        private ImageView detail;// 查看
        private ImageView edit;// 编辑
        private ImageView delete;// 删除
        public LinearLayout main;
    }

    public void setData(List<CloudSpaceBean> data) {
        // Unlike setCloudSpaceBeans, this keeps the copy in the given order without sorting it,
        // and it does not refresh the rows itself.
        cloudSpaceBeans = new ArrayList<>(data);
    }
}
