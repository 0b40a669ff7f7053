/*
 * Lists local plot files as swipeable rows showing area, time and a type icon, and filters them by
 * file name. The constructor and setData turn each File into a FileBean whose fields come from
 * Utils.getValueStrings and whose stored index is the file's place in the given list, then sort
 * the beans with FileCompartor. Row callbacks report that stored index, not the row position.
 * getFilter supplies a single ArrayFilter, which matches names on a worker thread and then
 * rebuilds the beans from the files whose names matched. Highlighting reads EntityState.fName and
 * selectedPosition and commits the highlighted row under "position" in the given
 * SharedPreferences.
 */
package com.bravinor.store.edit.set.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravinor.store.R;
import com.bravinor.store.edit.Beans.FileBean;
import com.bravinor.store.edit.Beans.FileCompartor;
import com.bravinor.store.lib.com.api.EntityState;
import com.bravinor.store.lib.ui.swipe.SwipeLayout;
import com.bravinor.store.lib.ui.swipe.adapters.BaseSwipeAdapter;
import com.bravinor.store.lib.util.Utils;
import com.bravinor.store.lib.util.prefs.ParamEntity;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FileListViewAdapter extends BaseSwipeAdapter implements Filterable { // 飞行地块管理数据

    private OnItemOperationListener onItemOperationListener;
    /**
     * Row index, within the current sorted or filtered beans, of the last tapped row, or -1; it is
     * cleared when that same row's delete is tapped.
     */
    public int selectedPosition = -1;

    private Context mContext;

    private List<FileBean> beans;

    private final SharedPreferences.Editor edit;

    // 地图搜索适配用
    private ArrayList<File> files;
    /**
     * Holds one name per file. The filter copies it on its first run, and publishResults replaces
     * it with the matched names.
     */
    private List<String> mTitlesListName = new ArrayList<>();// 搜索数据名称
    /**
     * Guards the copies of mOriginalValues, because performFiltering runs off the main thread.
     */
    private final Object mLock = new Object();
    /**
     * Snapshot of the names, taken on the first filtering run and reused by every later run.
     */
    private ArrayList<String> mOriginalValues;
    private ArrayFilter mFilter;

    public FileListViewAdapter(Context context, SharedPreferences preferences, ArrayList<File> fileArrayList) {
        this.mContext = context;
        this.edit = preferences.edit();
        this.beans = new ArrayList<>();
        this.files = fileArrayList;

        for (int i = 0; i < fileArrayList.size(); i++) { // 得到加载到listView列表的元素已经子元素
            String fileName = fileArrayList.get(i).getName(); // 名称
            mTitlesListName.add(fileName); // 名称
            String[] split = Utils.getValueStrings(fileName);
            // Three parts fill the bean's first three fields in order. With any other count only
            // the first part is kept, preceded by "0" and "0". For example, parts a, b, c give
            // ("a", "b", "c"), and parts x, y give ("0", "0", "x").
            if (split.length == 3) {
                // i is saved as the bean's old position, so after sorting the callbacks can still
                // point back into fileArrayList.
                beans.add(new FileBean(split[0], split[1], split[2], i, fileArrayList.get(i).lastModified(), fileName)); // 原始位置
            } else {
                beans.add(new FileBean("0", "0", split[0], i, fileArrayList.get(i).lastModified(), fileName)); // 原始位置
            }
        }

        // Sorting happens after every index is recorded, so a bean's row position and its stored
        // index may differ.
        Collections.sort(beans, new FileCompartor());
    }


    /**
     * Inflates a fresh row and keeps its child views in a ViewHolder tag, which fillValues reads
     * back.
     */
    @Override
    public View generateView(final int position, ViewGroup parent) {
        ViewHolder viewHolder = new ViewHolder();
        View itemView = LayoutInflater.from(mContext).inflate(R.layout.item_file_list_layout, null);

        viewHolder.tvTime = (TextView) itemView.findViewById(R.id.tv_listview_time); // 时间
        viewHolder.iv_dot_type = (ImageView) itemView.findViewById(R.id.iv_dot_type); // 地图类型
        viewHolder.tvMu = (TextView) itemView.findViewById(R.id.tv_listview_mu); // 亩数
        viewHolder.tvName = (TextView) itemView.findViewById(R.id.tv_listview_name); // 地图名称
        viewHolder.delete = (ImageView) itemView.findViewById(R.id.delete); // 删除
        viewHolder.upload = (ImageView) itemView.findViewById(R.id.upload); // 上传云空间
        viewHolder.rename = (ImageView) itemView.findViewById(R.id.iv_rename); // 重命名
        viewHolder.main = (LinearLayout) itemView.findViewById(R.id.linearLayout_main);

        viewHolder.swipeLayout = (SwipeLayout) itemView.findViewById(R.id.swipe);
        viewHolder.swipeLayout.setShowMode(SwipeLayout.ShowMode.LayDown); // 详情栏浮动

        itemView.setTag(viewHolder);
        return itemView;
    }

    /**
     * Binds beans.get(position) and wires the four actions. Delete, upload and rename close the
     * swipe panel and report the bean's stored file index, and each action only calls back when a
     * listener is set.
     */
    @Override
    public void fillValues(final int position, final View view) {
        final ViewHolder holder = (ViewHolder) view.getTag();

        final FileBean fileBean = beans.get(position);

        holder.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every action clears EntityState.fName, so the next bind highlights by
                // selectedPosition instead of by name.
                EntityState.getInstance().fName = "";
                // Deleting the highlighted row clears the selection, so no row stays highlighted
                // by the old index.
                if (position == selectedPosition) selectedPosition = -1;
                if (onItemOperationListener != null) {
                    holder.swipeLayout.close();
                    onItemOperationListener.remove(fileBean.getOldposition(), fileBean.getName());
                }
            }
        });

        holder.upload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EntityState.getInstance().fName = "";
                if (onItemOperationListener != null) {
                    holder.swipeLayout.close();
                    onItemOperationListener.upload(fileBean.getOldposition(), fileBean);
                }
            }
        });

        holder.main.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EntityState.getInstance().fName = "";
                // The tapped row becomes the selection. Its acre text is then parsed into
                // EntityState.fileAcre, so that text must be a valid float string.
                selectedPosition = position;
                if (onItemOperationListener != null) {
                    onItemOperationListener.click(fileBean.getOldposition());
                    EntityState.getInstance().fileAcre = Float.parseFloat(fileBean.getAcre());
                }
            }
        });

        holder.rename.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EntityState.getInstance().fName = "";
                if (onItemOperationListener != null) {
                    holder.swipeLayout.close();
                    onItemOperationListener.rename(fileBean.getOldposition(), fileBean);
                }
            }

        });

        // 选中地块改变颜色
        if (!EntityState.getInstance().fName.equals("")) {
            // With fName set, the highlighted row is the one whose name up to its first dot equals
            // fName; for example, "plot" matches "plot.txt". Otherwise the row at selectedPosition
            // is highlighted and its name is copied to areaName. The highlighted row's index is
            // committed under "position" on each bind.
            if (EntityState.getInstance().fName.equals(fileBean.getName().split("\\.")[0])) {
                edit.putInt("position", position).commit();
                holder.main.setBackgroundColor(mContext.getResources().getColor(R.color.btnAnglePress));
            } else holder.main.setBackgroundColor(mContext.getResources().getColor(R.color.all_black));
        } else {
            if (position == selectedPosition) {
                edit.putInt("position", position).commit();
                EntityState.getInstance().areaName = fileBean.name;
                holder.main.setBackgroundColor(mContext.getResources().getColor(R.color.btnAnglePress));
            } else holder.main.setBackgroundColor(mContext.getResources().getColor(R.color.all_black));
        }

        // 飞行列表时间
        String time = fileBean.getTime();
        if (time != null) {
            // A time containing "(" loses its last three characters, so "x(1)" shows as "x". A
            // null time leaves the text unchanged.
            if (time.contains("(") && time.length() > 3) {
                holder.tvTime.setText(time.substring(0, time.length() - 3));
            } else {
                holder.tvTime.setText(time);
            }
        }

        // 列表单位数据
        if (ParamEntity.getInstance(mContext).get_DATA_UNIT() == 1) {
            // Unit 1 shows hectares by dividing the mu value by 15, so "30" shows as "2.00". Any
            // other unit shows the acre text as it is, followed by the mu label.
            holder.tvMu.setText(new DecimalFormat("#0.00").format(Float.parseFloat(fileBean.getAcre()) / 15.0F) + mContext.getString(R.string.hectare));
        } else {
            holder.tvMu.setText(String.format("%s%s", fileBean.getAcre(), mContext.getString(R.string.mu)));
        }

        // 列表名称
        holder.tvName.setText(fileBean.getName());

        // "0", "1" and "2" pick the phone, flight and shebei images. Null or empty hides the icon,
        // and any other value shows it without setting an image here.
        if (fileBean.getDotType() != null && !fileBean.getDotType().equals("")) {
            holder.iv_dot_type.setVisibility(View.VISIBLE);
            if (fileBean.getDotType().equals("0")) {
                holder.iv_dot_type.setImageResource(R.drawable.phone);
            } else if (fileBean.getDotType().equals("1")) {
                holder.iv_dot_type.setImageResource(R.drawable.flight);
            } else if (fileBean.getDotType().equals("2")) {
                holder.iv_dot_type.setImageResource(R.drawable.shebei);
            }
        } else {
            holder.iv_dot_type.setVisibility(View.GONE);
        }
    }

    @Override
    public int getSwipeLayoutResourceId(int position) {
        return R.id.swipe;
    }

    @Override
    public int getCount() {
        // The count comes from beans, which hold the rows shown.
        return beans.size();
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
    public Filter getFilter() {
        // The filter is created on first request and the same instance is returned afterwards.
        if (mFilter == null) {
            mFilter = new ArrayFilter();
        }
        return mFilter;
    }

    public void setOnItemOperationListener(OnItemOperationListener onItemOperationListener) {
        this.onItemOperationListener = onItemOperationListener;
    }

    /**
     * 编辑回调：
     */
    public interface OnItemOperationListener {
        /**
         * In every callback, position is the bean's stored index into the file list last given to
         * the constructor or setData, not the row's position.
         */
        void remove(int position, String name);

        void upload(int position, FileBean file);

        void rename(int position, FileBean file);

        void click(int position);
    }

    private class ViewHolder {
        private TextView tvName;// 地块名称
        private TextView tvMu;// 亩
        private TextView tvTime;// 时间
        private ImageView iv_dot_type;// 类型图标
        private SwipeLayout swipeLayout;
        private LinearLayout main;

        private ImageView rename;// 重命名
        private ImageView upload;
        private ImageView delete;// 删除
    }

    /**
     * Rebuilds the names and beans from a copy of data, as the constructor does. selectedPosition
     * and the filter's name snapshot keep their values, and the rows are not refreshed here.
     */
    public void setData(List<File> data) {
        mTitlesListName.clear();
        this.files = new ArrayList<File>(data);
        this.beans = new ArrayList<>();

        for (int i = 0; i < data.size(); i++) { // 得到加载到listView列表的元素已经子元素
            File file = data.get(i);
            String fileName = file.getName(); // 名称
            mTitlesListName.add(fileName); // 名称

            String[] split = Utils.getValueStrings(fileName);
            if (split.length == 3) {
                beans.add(new FileBean(split[0], split[1], split[2], i, data.get(i).lastModified(), fileName)); // 原始位置
            } else {
                // files was just set to a copy of data, so files.get(i) and data.get(i) are the
                // same file.
                beans.add(new FileBean("0", "0", split[0], i, files.get(i).lastModified(), fileName)); // 原始位置
            }
        }

        Collections.sort(beans, new FileCompartor());
    }

    private class ArrayFilter extends Filter {

        /**
         * Works on a copy of the snapshot taken under mLock, so publishResults replacing
         * mTitlesListName does not disturb a run in progress.
         */
        @Override
        protected FilterResults performFiltering(CharSequence prefix) {
            FilterResults results = new FilterResults();

            if (mOriginalValues == null) {
                synchronized (mLock) {
                    mOriginalValues = new ArrayList<>(mTitlesListName);
                }
            }

            // A null or empty query returns every name in the snapshot.
            if (prefix == null || prefix.length() == 0) {
                ArrayList<String> list;
                synchronized (mLock) {
                    list = new ArrayList<>(mOriginalValues);
                }
                results.values = list;
                results.count = list.size();
            } else {
                // A name is kept when it contains the lowercased query anywhere, or when one of
                // its space-separated words starts with it. For example, query "ab" keeps both
                // "cab" and "x ab".
                String prefixString = prefix.toString().toLowerCase();

                ArrayList<String> values;
                synchronized (mLock) {
                    values = new ArrayList<>(mOriginalValues);
                }

                final int count = values.size();
                final ArrayList<String> newValues = new ArrayList<>();

                for (int i = 0; i < count; i++) {
                    final String value = values.get(i);

                    // First match against the whole, non-splitted value
                    if (value.startsWith(prefixString) || value.indexOf(prefixString) != -1) {
                        newValues.add(value);
                    } else {
                        final String[] words = value.split(" ");
                        for (final String word : words) {
                            if (word.startsWith(prefixString)) {
                                newValues.add(value);
                                break;
                            }
                        }
                    }
                }

                results.values = newValues;
                results.count = newValues.size();
            }
            return results;
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // The name list is replaced and beans are rebuilt from the files whose names remain;
            // files is not changed, so each bean keeps its index in the given file list.
            mTitlesListName = (ArrayList<String>) results.values; // has the filtered values
            List<FileBean> filtered = new ArrayList<>();
            for (int i = 0; i < files.size(); i++) {
                String fileName = files.get(i).getName();
                if (!mTitlesListName.contains(fileName)) continue;
                String[] split = Utils.getValueStrings(fileName);
                if (split.length == 3) {
                    filtered.add(new FileBean(split[0], split[1], split[2], i, files.get(i).lastModified(), fileName));
                } else {
                    filtered.add(new FileBean("0", "0", split[0], i, files.get(i).lastModified(), fileName));
                }
            }
            // The matches are sorted with the same comparator as the full list, and the filtered
            // beans replace beans, so getCount and fillValues show only matches.
            Collections.sort(filtered, new FileCompartor());
            beans = filtered;
            // An empty result invalidates the list instead of only notifying a change.
            if (results.count > 0) {
                notifyDataSetChanged();
            } else {
                notifyDataSetInvalidated();
            }
        }
    }
}
