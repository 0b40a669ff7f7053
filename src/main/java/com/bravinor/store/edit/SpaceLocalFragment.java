/*
 * Shows the locally stored land files in a ListView, keeps one of them selected and sends that
 * selection to other components over EventBus. On creation the list is filled, each row action is
 * wired to a posted event, and selectData restores the earlier scroll offset and selection from
 * the "Scroll" preferences. setData is the common path for choosing a row: it records the scroll
 * state, updates shared EntityState flags and posts the land name and position. Sticky events
 * received between onStart and onStop reload, re-sort or reselect the list.
 */
package com.bravinor.store.edit;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.bravinor.store.R;
import com.bravinor.store.edit.Beans.FileBean;
import com.bravinor.store.edit.Beans.FileCompartor;
import com.bravinor.store.edit.set.adapter.FileListViewAdapter;
import com.bravinor.store.lib.com.GetFileUtils;
import com.bravinor.store.lib.com.api.EntityState;
import com.bravinor.store.lib.ui.swipe.util.Attributes;
import com.bravinor.store.lib.util.Utils;
import com.bravinor.store.lib.util.eventbus.MessageEventBus;
import com.bravinor.store.lib.util.eventbus.MessageEventBusType;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SpaceLocalFragment extends Fragment {
    private static final String TAG = "SpaceLocalFragment";
    private View view;
    /**
     * Latest snapshot of the files from GetFileUtils; sort reads it to build beans, so it is
     * refreshed right before each sort call.
     */
    private ArrayList<File> lists;
    ListView mListView;
    FileListViewAdapter mAdapter;
    private SharedPreferences sharedPreferences;
    private SharedPreferences.Editor edit;
    /**
     * Index of the first visible row and the pixel offset of its top edge, kept so the position
     * can be saved and later restored with setSelectionFromTop.
     */
    private int scrollPos;
    private int scrollTop;
    /*列表中的数据*/
    public static List<FileBean> beans;

    /**
     * Separate snapshot, refreshed only by the RENEWAL_OF_LAND event.
     */
    private ArrayList<File> localFile = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_space_local, container, false);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Log.d(TAG, "onActivityCreated: ");
        // initView1 has to run first: it binds mListView and creates the preferences and editor
        // that the adapter, setData and selectData use.
        initView1();
        ArrayList<File> filesLists = GetFileUtils.getFilesLists();
        // With no files at all, two clearing events are posted so listeners can drop state tied to
        // an earlier list.
        if (filesLists.size() == 0) {
            EventBus.getDefault().post(new MessageEventBus("deleteRouteAll"));
            EventBus.getDefault().post(new MessageEventBus("hide_call"));
        }
        mAdapter = new FileListViewAdapter(getActivity(), sharedPreferences, filesLists);
        // scrollPos and scrollTop are refreshed on every scroll state change, not only on idle,
        // because the assignment after the idle check runs in every case.
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    // 获取当前屏幕显示的第一个item的序号（从0开始）
                    scrollPos = mListView.getFirstVisiblePosition();
                }
                // 获取当前屏幕显示的第一个item的序号（从0开始）
                scrollPos = mListView.getFirstVisiblePosition();

                // 获取第一个item的view
                View v = mListView.getChildAt(0);
                // An empty list has no child view, so the offset falls back to 0.
                scrollTop = (v == null) ? 0 : v.getTop();
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
        mAdapter.setOnItemOperationListener(new FileListViewAdapter.OnItemOperationListener() {
            //remove
            @Override
            public void remove(int position, String name) {
                // Removal, upload and rename are not carried out here; each only posts the row
                // position, plus the name or FileBean, for a listener elsewhere.
                EventBus.getDefault().post(new MessageEventBus(MessageEventBusType.FILE_LIST_REMOVE).putExtra(MessageEventBusType.EXTRA_FILE_LIST_POSITION, position).putExtra("removeName", name));
            }

            //显示
            @Override
            public void click(int position) {
                // A tap goes through setData, the same path used when a row is selected from code.
                EntityState.getInstance().isBreakPointShowing = true;
                setData(position);
            }

            @Override
            public void upload(int position, FileBean fileBean) {
                EventBus.getDefault().post(new MessageEventBus(MessageEventBusType.FILE_LIST_UPLOAD).putExtra(MessageEventBusType.EXTRA_FILE_LIST_POSITION, position));
                EventBus.getDefault().post(new MessageEventBus("file", fileBean));
            }

            @Override
            public void rename(int position, FileBean fileBean) {
                EventBus.getDefault().post(new MessageEventBus(MessageEventBusType.FILE_LIST_RENAME).putExtra(MessageEventBusType.EXTRA_FILE_LIST_POSITION, position));
                EventBus.getDefault().post(new MessageEventBus("file_rename", fileBean));
            }
        });
        mAdapter.setMode(Attributes.Mode.Single);
        // selectData runs after the adapter is attached, so its setData call refreshes and scrolls
        // a populated list.
        mListView.setAdapter(mAdapter);
        //用于拉起上次选中的地块
        selectData();
    }

    /**
     * Selects the file at position, an index into EntityState.localSpace and the unsorted file
     * list; callers holding a sorted row pass its FileBean.oldposition. It saves the scroll offset
     * and index under "pos", "top" and "select", marks a list click by setting operation_type to 1
     * and editArea to false, then posts the land name and position. Example: "a#b#plot.txt" splits
     * on '#' into three fields, the third is cut at the first '.', and "plot" is posted; an
     * address without '#' is posted whole.
     */
    public void setData(int position) {
        EntityState.getInstance().isShowAllMarker = false;
        EventBus.getDefault().post(new MessageEventBus(MessageEventBusType.IS_CLICK).putExtra("isclick", true));
        //清除所有trace
        EntityState.getInstance().mapPoint.clear();
        // 获取当前屏幕显示的第一个item的序号（从0开始）
        scrollPos = mListView.getFirstVisiblePosition();
        // 获取第一个item的view
        View v = mListView.getChildAt(0);
        scrollTop = (v == null) ? 0 : v.getTop();

        edit.putInt("pos", scrollPos);
        edit.putInt("top", scrollTop);
        edit.putInt("select", position);
        // commit writes before returning, so the stored values are in place before the events
        // below are posted.
        edit.commit();
        mAdapter.notifyDataSetChanged();

        EntityState.getInstance().selection_area = true;
        //标记单击列表
        EntityState.getInstance().operation_type = 1;
        EntityState.getInstance().editArea = false;
        //获取点位的绝对地址
        String landAbsoluteAddress = EntityState.localSpace.get(position);
        EntityState.getInstance().fileNames = landAbsoluteAddress;
        // An address containing '#' is expected to have at least three '#'-separated fields, since
        // the third one holds the file name.
        if (!landAbsoluteAddress.contains("#")) {
            EventBus.getDefault().post(new MessageEventBus(MessageEventBusType.SAVE_LAND_NAME).putExtra("name", landAbsoluteAddress));
            EventBus.getDefault().post(new MessageEventBus(MessageEventBusType.FILE_LIST_SHOW).putExtra(MessageEventBusType.EXTRA_FILE_LIST_POSITION, position));
        } else {
            String[] key = landAbsoluteAddress.split("#");

            String landName = key[2];
            String[] tmp = landName.split("\\.");

            EventBus.getDefault().post(new MessageEventBus(MessageEventBusType.SAVE_LAND_NAME).putExtra("name", tmp[0]));
            EventBus.getDefault().post(new MessageEventBus(MessageEventBusType.FILE_LIST_SHOW).putExtra(MessageEventBusType.EXTRA_FILE_LIST_POSITION, position));
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registering also delivers any sticky MessageEventBus already posted, so onEvent can run
        // right away; unregistering in onStop ends delivery while the fragment is stopped.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Restores a selection once the list is built: sort fills beans in FileCompartor order, each
     * branch picks a sorted row and hands its oldposition to setData. operation_type 1 restores
     * the saved scroll offset and picks the first row when editArea is set, otherwise the row
     * stored under "position"; 0 and -1 pick the first row. setData sets operation_type to 1, so
     * the later checks see 1 and at most one branch runs per call. An empty file list selects
     * nothing.
     */
    public void selectData() {
        lists = GetFileUtils.getFilesLists();
        if (lists.size() != 0) {
            sort();
            int pos = sharedPreferences.getInt("pos", 0);
            int top = sharedPreferences.getInt("top", 0);
            // Defaults to 0 and is used as an index into beans, so it must lie within the current
            // list.
            int select = sharedPreferences.getInt("position", 0);
            if (EntityState.getInstance().operation_type == 1) {
                mListView.setSelectionFromTop(pos, top);
                if (EntityState.getInstance().editArea) {

                    mAdapter.selectedPosition = 0;
                    setData(beans.get(0).oldposition);
                } else {
                    mAdapter.selectedPosition = select;
                    updateDate(GetFileUtils.getFilesLists());
                    setData(beans.get(select).oldposition);
                }
            }
            if (EntityState.getInstance().operation_type == 0) {
                mAdapter.selectedPosition = 0;
                setData(beans.get(0).oldposition);
            }
            if (EntityState.getInstance().operation_type == -1) {
                mAdapter.selectedPosition = 0;
                setData(beans.get(0).oldposition);
            }
        }
    }


    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Binds the list view from the inflated layout and opens the private "Scroll" preferences,
     * keeping one editor that setData reuses.
     */
    private void initView1() {
        mListView = view.findViewById(R.id.listview);
        sharedPreferences = getActivity().getSharedPreferences("Scroll", getActivity().MODE_PRIVATE);
        edit = sharedPreferences.edit();
    }

    //接收消息
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEvent(MessageEventBus event) {
        // Dispatches on the message string; with sticky delivery on the main thread, the last
        // event of each kind can arrive again on every onStart.
        String type = event.getMessage();
        //更新列表
        if (type.equals(MessageEventBusType.UPDATE_FILE_LIST)) {
            // The new name list replaces EntityState.localSpace before reselection, so setData
            // below resolves indices against the new names.
            EntityState.localSpace = event.getStringArrayList(MessageEventBusType.EXTERN_FILE_LIST);
            updateDate(GetFileUtils.getFilesLists());
            lists = GetFileUtils.getFilesLists();
            if (lists.size() != 0) {
                sort();
                mAdapter.selectedPosition = 0;
                setData(beans.get(0).oldposition);

                // Scrolls back to the top so the visible rows match the first sorted row that was
                // just selected.
                mListView.setSelectionFromTop(0, 0);
            }
        }
        else if (type.equals(MessageEventBusType.TEXTBOX_CHANGES)) {
            //文本框输入
            event.getStringExtra(MessageEventBusType.NUM);
        }
        //更新地块
        else if (type.equals(MessageEventBusType.RENEWAL_OF_LAND)) {
            Log.e(TAG, "MessageEventType---更新地块");
            localFile = GetFileUtils.getFilesLists();
            updateDate(localFile);
            int position = event.getIntExtra(MessageEventBusType.SEARCH_SELECT_POSITION, 0);
            // post defers the scroll until the adapter change has been laid out; position is 0
            // when the extra is missing.
            mListView.post(new Runnable() {

                @Override
                public void run() {
                    mListView.smoothScrollToPosition(position);
                }

            });
        }
        //地图点击选择列表点位
        else if (type.equals(MessageEventBusType.DOT_TYPE_WORKING_AREA)) {
            // The map-chosen index goes straight to setData as a localSpace index.
            int index = event.getIntExtra("position", -1);
            setData(index);
        }
    }


    /**
     * Replaces the adapter's files and redraws; does nothing until onActivityCreated has created
     * the adapter.
     */
    public void updateDate(List<File> list) {
        if (mAdapter != null) {
            mAdapter.setData(list);
            mAdapter.notifyDataSetChanged();
        }
    }


    /**
     * Rebuilds beans from lists, parsing each name with Utils.getValueStrings. A name giving three
     * parts fills all three fields; any other count keeps only the first part and fills the other
     * two with "0". Each bean stores its index i in lists as oldposition, which survives the
     * FileCompartor sort and maps a sorted row back to a file index. Example: if the third file
     * sorts first, beans.get(0).oldposition is 2.
     */
    private void sort() {
        beans = new ArrayList<>();
        for (int i = 0; i < lists.size(); i++) {
            File file = lists.get(i);
            String name = file.getName();
            String[] value = Utils.getValueStrings(name);
            int length = value.length;
            if (length == 3) {
                beans.add(new FileBean(value[0],value[1],value[2],i,lists.get(i).lastModified(),file.getName()));
            } else {
                beans.add(new FileBean("0","0",value[0],i,lists.get(i).lastModified(),file.getName()));
            }
        }
        Collections.sort(beans,new FileCompartor());
    }



    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        Log.e(TAG, "onHiddenChanged: " + hidden);

        // Reloads the files each time the fragment is shown again, so changes made while it was
        // hidden appear.
        if (hidden == false) {
            Log.d(TAG, "onHiddenChanged: 显示" + hidden);
            updateDate(GetFileUtils.getFilesLists());
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }
}
