/*
 * Hosts a two-tab screen that swaps a local area list fragment (index 0) and a cloud area fragment
 * (index 1) into the R.id.fragment container, and acts as the view side of an AreaLocalContract
 * presenter. Setup runs in onCreateView and then onActivityCreated, which builds the fragment list
 * before initView wires the radio tabs. onStart and onStop tie the EventBus subscription to
 * presenter start and pause. File list actions arrive as bus messages and go to the presenter;
 * upload and rename each send an index message, then a FileBean message, linked through the
 * position field. Tab switches and closing the screen update global flags in EntityState and post
 * clearing messages so other views drop the areas they show.
 */
package com.bravinor.store.edit;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.bravinor.store.R;
import com.bravinor.store.edit.Beans.FileBean;
import com.bravinor.store.edit.area.AreaLocalContract;
import com.bravinor.store.edit.area.AreaLocalPresenter;
import com.bravinor.store.edit.dialogs.FullScreenSearchDialog;
import com.bravinor.store.edit.dialogs.SpaceManageEditInfoDialog;
import com.bravinor.store.edit.dialogs.SpaceRenameDialog;
import com.bravinor.store.lib.com.GetFileUtils;
import com.bravinor.store.lib.com.api.ApiListenerFragment;
import com.bravinor.store.lib.com.api.EntityState;
import com.bravinor.store.lib.com.mission.MissionProxy;
import com.bravinor.store.lib.ui.dialog.TextMessageDialog;
import com.bravinor.store.lib.ui.toast.XToast;
import com.bravinor.store.lib.util.eventbus.MessageEventBus;
import com.bravinor.store.lib.util.eventbus.MessageEventBusType;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 *地块列表fragment
 */

public class AreaFileFragment extends ApiListenerFragment implements View.OnClickListener, AreaLocalContract.View {
    private static final String TAG = "AreaFileFragment";
    private View view;
    private Context context;
    private Fragment fragment;
    private ViewGroup parent;
    private RadioGroup group;
    private RadioButton localButton, cloudButton;
    private Drawable cloud;
    private Drawable cloud_uncheck;
    private Drawable top;
    private Drawable top_uncheck;
    private ImageView tvSearch;
    private LinearLayout iv_back;

    private Fragment currentFragment;
    private FragmentManager fragmentManager;
    private FragmentTransaction transaction;
    /**
     * Holds exactly two entries, filled by addFragment: index 0 is the local list and index 1 the
     * cloud list, matching the values of location.
     */
    private List<Fragment> fragments;
    private int location = 0;   //切换界面的代号
    /**
     * sp is the "fileId" preferences file, keyed by file name and holding the id a file was
     * uploaded under; sharedPreferences is the "cloud" file, read by clearNear for "nearId".
     */
    private SharedPreferences sp, sharedPreferences;
    /**
     * Carries the list index from a FILE_LIST_UPLOAD or FILE_LIST_RENAME event to the later "file"
     * or "file_rename" event that supplies the FileBean, so the two events must arrive in that
     * order.
     */
    private int position;
    private boolean isNear = false;
    /**
     * Static, so the 300 ms debounce window is shared by every instance of this fragment; it
     * starts at 0.
     */
    private static long lastClickTime;


    //通过这个方法完成初始化
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        //inflate第一个参数为布局文件，第二个是要依附的ViewGroup，第三个参数填false
        view = inflater.inflate(R.layout.file_list_view_layout, container, false);
        // Kept so showRenameDialog can hand the container to SpaceRenameDialog.
        parent = container;
        // The presenter field is assigned only through setPresenter, and onStart reads it, so it
        // must be set before the fragment starts.
        new AreaLocalPresenter(this, getActivity());

        Log.d(TAG, "onCreateView: ");

        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        sp = getActivity().getSharedPreferences("fileId", Context.MODE_PRIVATE);
        sharedPreferences = getActivity().getSharedPreferences("cloud", Context.MODE_PRIVATE);
        // The list must be filled before currentFragment is read and before initView runs, because
        // initView indexes fragments by location.
        fragmentManager = getFragmentManager();
        fragments = new ArrayList<>();
        transaction = fragmentManager.beginTransaction();
        Fragment localFragment = createSpaceLocal();
        Fragment cloudFragment = createAllSpaceCloud();
        addFragment(localFragment, cloudFragment);
        currentFragment = fragments.get(location);
        context = getActivity();
        initView();
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.d(TAG, "onStart: ");
        // The subscription is sticky, so registering here redelivers the last posted sticky
        // MessageEventBus each time the fragment starts; onStop unregisters to keep the pair
        // balanced.
        EventBus.getDefault().register(this);
        presenter.start();
    }


    @Override
    public void onStop() {
        super.onStop();
        Log.d(TAG, "onStop: ");
        EventBus.getDefault().unregister(this);
        presenter.pause();
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onEvent(MessageEventBus event) {
        String message = event.getMessage();
        if (message.equals(MessageEventBusType.SHOW_FILE_LIST)) {

        } else if (message.equals(MessageEventBusType.FILE_LIST_SHOW)) {
            int index = event.getIntExtra(MessageEventBusType.EXTRA_FILE_LIST_POSITION, -1);
            presenter.itemClickFileShow(index);

        } else if (message.equals(MessageEventBusType.FILE_LIST_REMOVE)) {
            String removeName = event.getStringExtra("removeName");
            int index = event.getIntExtra(MessageEventBusType.EXTRA_FILE_LIST_POSITION, -1);
            presenter.itemClickFileRemove(index, removeName);
        } else if (message.equals(MessageEventBusType.FILE_LIST_UPLOAD)) {
            int index = event.getIntExtra(MessageEventBusType.EXTRA_FILE_LIST_POSITION, -1);
            // Only records the index; the upload itself runs when the matching "file" event
            // arrives with the FileBean.
            position = index;
        } else if (message.equals("file")) {
            FileBean fileBean = (FileBean) event.getObject();
            if (fileBean != null) {
                // The null check covers only the log line; the presenter still receives a null
                // FileBean together with the stored position.
                Log.e("ida", "fileBean" + fileBean.name + "po" + position);
            }
            // Uses position from the last FILE_LIST_UPLOAD event, or 0 if none has arrived since
            // the fragment was created.
            presenter.itemUplodFileShow(position, fileBean);
        } else if (message.equals(MessageEventBusType.FILE_LIST_RENAME)) {
            int index = event.getIntExtra(MessageEventBusType.EXTRA_FILE_LIST_POSITION, -1);
            // Only records the index for the following "file_rename" event, in the same way as the
            // upload pair.
            position = index;
        } else if (message.equals("file_rename")) {
            FileBean fileBean = (FileBean) event.getObject();
            if (fileBean != null) {
                Log.e("ida", "fileBean" + fileBean.name + "po" + position);
            }
            // Like the upload path, a null FileBean is still forwarded; position comes from the
            // last FILE_LIST_RENAME event.
            presenter.rename(position, fileBean);
        }
    }

    /**
     * Shows the local tab first, loads the tab icons, then calls selectSet before attaching the
     * change listener, so the setChecked calls inside selectSet reach no listener.
     */
    private void initView() {
        if (fragment == null) {
            fragment = fragments.get(location);
        }
        // On first entry location is 0, so the local list is put into the container and the global
        // area type is set to local (0).
        if (location == 0) {
            EntityState.getInstance();
            EntityState.isSelectAreaType = 0;
            fragmentManager.beginTransaction()
                    .replace(R.id.fragment, fragments.get(0))
                    .commit();
        }
        group = (RadioGroup) view.findViewById(R.id.radioGroup);
        localButton = (RadioButton) view.findViewById(R.id.tab_one_search);
        cloudButton = (RadioButton) view.findViewById(R.id.tab_two_search);

        tvSearch = (ImageView) view.findViewById(R.id.tv_search);
        tvSearch.setOnClickListener(this);
        iv_back = (LinearLayout) view.findViewById(R.id.iv_back);
        iv_back.setOnClickListener(this);
        top = getResources().getDrawable(R.drawable.local_check);
        top_uncheck = getResources().getDrawable(R.drawable.local_uncheck);
        cloud = getResources().getDrawable(R.drawable.cloud_check);
        cloud_uncheck = getResources().getDrawable(R.drawable.cloud_uncheck);
        selectSet(group);
        // Sets a global flag in EntityState for other code; nothing shown in this class reads it.
        EntityState.getInstance().num7 = 1;
        group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // On a change within 300 ms of the last recorded one, the tab switch runs only if
                // location differs from the target; otherwise the switch always runs.
                if (isFastDoubleClick()) {
                    Log.e("ida", "快速点击" + group.getCheckedRadioButtonId() + "location" + location);


                    // Each branch below posts "show_call", calls clearNear before updating
                    // EntityState, so clearNear still sees the area type of the tab being left,
                    // then clears obstacle spaces and restyles both buttons.
                    if (group.getCheckedRadioButtonId() == R.id.tab_one_search) {
                        if (location != 0) {
                            EventBus.getDefault().post(new MessageEventBus("show_call"));
                            clearNear();
                            EventBus.getDefault().post(new MessageEventBus(MessageEventBusType.CLEAR_ALL_OBSTACLE_SPACE));
                            EntityState.getInstance();
                            EntityState.isSelectAreaType = 0;
                            EntityState.getInstance();
                            EntityState.isLocalArea = true;
                            fragment = fragments.get(0);
                            location = 0;
                            localButton.setTextColor(Color.parseColor("#3093e4"));
                            localButton.setCompoundDrawablesWithIntrinsicBounds(null, top, null, null);
                            cloudButton.setCompoundDrawablesWithIntrinsicBounds(null, cloud_uncheck, null, null);
                            cloudButton.setTextColor(Color.WHITE);
                        }

                    }
                    if (group.getCheckedRadioButtonId() == R.id.tab_two_search) {
                        if (location != 1) {
                            EventBus.getDefault().post(new MessageEventBus("show_call"));
                            clearNear();
                            EventBus.getDefault().post(new MessageEventBus(MessageEventBusType.CLEAR_ALL_OBSTACLE_SPACE));
                            EntityState.getInstance();
                            EntityState.isSelectAreaType = 1;
                            EntityState.getInstance();
                            EntityState.isLocalArea = false;
                            location = 1;
                            fragment = fragments.get(1);
                            cloudButton.setTextColor(Color.parseColor("#3093e4"));
                            localButton.setTextColor(Color.WHITE);
                            localButton.setCompoundDrawablesWithIntrinsicBounds(null, top_uncheck, null, null);
                            cloudButton.setCompoundDrawablesWithIntrinsicBounds(null, cloud, null, null);
                        }

                    }
                    // The replace runs even when location already matched, putting the same
                    // fragment into the container again.
                    if (fragment != null) {
                        fragmentManager.beginTransaction()
                                .replace(R.id.fragment, fragment)
                                .commit();
                    }
                } else {
                    // The slow path switches with no location check; only the cloud case also
                    // posts "deleteRouteAll".
                    switch (checkedId) {
                        case R.id.tab_one_search:
                            Log.e("ida", "本地地块2131297183");
                            EventBus.getDefault().post(new MessageEventBus("show_call"));
                            clearNear();
                            EventBus.getDefault().post(new MessageEventBus(MessageEventBusType.CLEAR_ALL_OBSTACLE_SPACE));
                            EntityState.getInstance();
                            EntityState.isSelectAreaType = 0;
                            EntityState.getInstance();
                            EntityState.isLocalArea = true;
                            fragment = fragments.get(0);
                            location = 0;
                            localButton.setTextColor(Color.parseColor("#3093e4"));
                            localButton.setCompoundDrawablesWithIntrinsicBounds(null, top, null, null);
                            cloudButton.setCompoundDrawablesWithIntrinsicBounds(null, cloud_uncheck, null, null);
                            cloudButton.setTextColor(Color.WHITE);
                            break;
                        case R.id.tab_two_search:
                            EventBus.getDefault().post(new MessageEventBus("show_call"));
                            EventBus.getDefault().post(new MessageEventBus("deleteRouteAll"));
                            clearNear();
                            EventBus.getDefault().post(new MessageEventBus(MessageEventBusType.CLEAR_ALL_OBSTACLE_SPACE));
                            EntityState.getInstance();
                            EntityState.isSelectAreaType = 1;
                            EntityState.getInstance();
                            EntityState.isLocalArea = false;
                            location = 1;
                            fragment = fragments.get(1);
                            cloudButton.setTextColor(Color.parseColor("#3093e4"));
                            localButton.setTextColor(Color.WHITE);
                            localButton.setCompoundDrawablesWithIntrinsicBounds(null, top_uncheck, null, null);
                            cloudButton.setCompoundDrawablesWithIntrinsicBounds(null, cloud, null, null);
                            break;
                    }
                    if (fragment != null) {
                        fragmentManager.beginTransaction()
                                .replace(R.id.fragment, fragment)
                                .commit();
                    }

                }
            }
        });



    }

    /**
     * Reconciles the checked button with location: if the checked id names one tab while location
     * says the other, it checks the other button and fully switches to that tab. With location 0
     * and the local tab checked, only the "deleteRouteAll" post happens.
     */
    private void selectSet(RadioGroup group) {
        EventBus.getDefault().post(new MessageEventBus("deleteRouteAll"));
        if (group.getCheckedRadioButtonId() == R.id.tab_one_search) {
            // Here the local button is checked but location is not 0, so the cloud tab is made
            // active (location 1) and the cloud fragment is shown.
            if (location != 0) {
                localButton.setChecked(false);
                cloudButton.setChecked(true);
                EventBus.getDefault().post(new MessageEventBus("show_call"));
                EventBus.getDefault().post(new MessageEventBus("deleteRouteAll"));
                clearNear();
                EventBus.getDefault().post(new MessageEventBus(MessageEventBusType.CLEAR_ALL_OBSTACLE_SPACE));
                EntityState.getInstance();
                EntityState.isSelectAreaType = 1;
                EntityState.getInstance();
                EntityState.isLocalArea = false;
                location = 1;
                fragment = fragments.get(1);
                cloudButton.setTextColor(Color.parseColor("#3093e4"));
                localButton.setTextColor(Color.WHITE);
                localButton.setCompoundDrawablesWithIntrinsicBounds(null, top_uncheck, null, null);
                cloudButton.setCompoundDrawablesWithIntrinsicBounds(null, cloud, null, null);
                if (fragment != null) {
                    fragmentManager.beginTransaction()
                            .replace(R.id.fragment, fragment)
                            .commit();
                }
            }

        }
        if (group.getCheckedRadioButtonId() == R.id.tab_two_search) {
            // Here the cloud button is checked but location is not 1, so the local tab is made
            // active (location 0) and the local fragment is shown.
            if (location != 1) {
                EventBus.getDefault().post(new MessageEventBus("deleteRouteAll"));
                localButton.setChecked(true);
                cloudButton.setChecked(false);
                EventBus.getDefault().post(new MessageEventBus("show_call"));
                clearNear();
                EventBus.getDefault().post(new MessageEventBus(MessageEventBusType.CLEAR_ALL_OBSTACLE_SPACE));
                EntityState.getInstance();
                EntityState.isSelectAreaType = 0;
                EntityState.getInstance();
                EntityState.isLocalArea = true;
                fragment = fragments.get(0);
                location = 0;
                localButton.setTextColor(Color.parseColor("#3093e4"));
                localButton.setCompoundDrawablesWithIntrinsicBounds(null, top, null, null);
                cloudButton.setCompoundDrawablesWithIntrinsicBounds(null, cloud_uncheck, null, null);
                cloudButton.setTextColor(Color.WHITE);
                if (fragment != null) {
                    fragmentManager.beginTransaction()
                            .replace(R.id.fragment, fragment)
                            .commit();
                }

            }

        }

    }

    /**
     * Returns true when under 300 ms have passed since the last recorded time; lastClickTime is
     * updated only when it returns false. Example: calls at 1000, 1200 and 1350 ms return false,
     * true and false, since 1200 − 1000 = 200 and 1350 − 1000 = 350.
     */
    public static boolean isFastDoubleClick() {
        long time = SystemClock.uptimeMillis();
        long timeD = time - lastClickTime;
        if (timeD < 300) {
            return true;
        }
        lastClickTime = time;
        return false;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_search:
                FullScreenSearchDialog dialog = new FullScreenSearchDialog(context, R.style.plot);
                dialog.setCanceledOnTouchOutside(true);
                // isLocalArea on the dialog is 0 for the local tab; on the cloud tab it is 1 when
                // AllCloudSpaceFragment.cloudLocation is 0 and 2 otherwise.
                dialog.isLocal = location == 0;
                //0为本地，1为全局空间，2为单地块
                //location为0为本地  将传入值为0,为1则在判断AllCloudSpaceFragment
                if (location == 0) {
                    dialog.isLocalArea = location;
                } else {
                    if (AllCloudSpaceFragment.cloudLocation == 0) {
                        dialog.isLocalArea = 1;
                    } else {
                        dialog.isLocalArea = 2;
                    }
                }


                //判断是本地地图还是云端地图
                EntityState.getInstance();
                EntityState.isLocalArea = location == 0;
                // Both ids are blanked so the search starts with no cloud or nearby file selected.
                EntityState.getInstance().cloudFileId = "";
                EntityState.getInstance().nearFileId = "";
                dialog.show();
                break;
            case R.id.iv_back:
                EntityState.getInstance();
                Log.e(TAG, "返回" + EntityState.isSelectAreaType + "size" + AllCloudSpaceFragment.cloudLocation);
                EntityState.getInstance();
                if (EntityState.isSelectAreaType != 2 && (EntityState.getInstance().isSelectAreaType == 0 && GetFileUtils.getFilesLists().size() > 0)) {
                }
                // Leaving the screen clears nearby areas, sets the area type to -1 (none) and
                // posts HIDE_AREA so the host can hide this panel.
                clearNear();
                EntityState.getInstance();
                EntityState.isSelectAreaType = -1;
                EventBus.getDefault().post(new MessageEventBus(MessageEventBusType.HIDE_AREA));
                break;
        }
    }


    public Fragment createSpaceLocal() {
        return new SpaceLocalFragment();
    }

    public Fragment createAllSpaceCloud() {
        return new AllCloudSpaceFragment();
    }

    private void addFragment(Fragment localFragment, Fragment cloudFragment) {
        fragments.add(localFragment);
        fragments.add(cloudFragment);
    }


    @Override
    public MissionProxy getViewMissionProxy() {
        return getMissionProxy();
    }

    @Override
    public void onApiConnected() {

    }

    @Override
    public void onApiDisconnected() {

    }

    @Override
    public void isRemoveFileDilalog(final String showName, final int position, final String name) {
        // The message is the localized prompt followed by the display name in quotes, for example
        // prompt" Field A ".
        String textMessage = String.format("%s\" %s \"", getString(R.string.whether_remove_file), showName);
        final TextMessageDialog dialog = TextMessageDialog.newInstance(getString(R.string.remind), textMessage);
        dialog.setTextMessageDialogListerner(new TextMessageDialog.TextMessageDialogListernerImp() {
            @Override
            public void onClickPositive() {
                //清除对应永久表中的key值
                sp.edit().putString(name, "").commit();
                presenter.deleteFile(position);
            }
        });
        dialog.show(getFragmentManager(), dialog.getTag());
    }

    boolean isCorver;

    @Override
    public void showCreateSpaceDialog(String[] arr, Handler mUIHandler, FileBean fileBean) {
        //通过判断sp中是否 之前保存的key对应的id
        SpaceManageEditInfoDialog dialog = new SpaceManageEditInfoDialog();
        // TextUtils.isEmpty treats both the null default and the "" written by isRemoveFileDilalog
        // as empty, so only a stored id selects setCreateSpaceParam2.
        String nearFileId = sp.getString(fileBean.getName(), null);
        if (!TextUtils.isEmpty(nearFileId)) {
            Log.e("ida", "上传地块的id" + nearFileId);
            dialog.setCreateSpaceParam2(mUIHandler, arr, nearFileId, isCorver);
            dialog.show(getFragmentManager(), "SpaceManageEditInfoDialog");
        } else {
            // With no stored id, the dialog gets the "fileId" preferences along with the FileBean.
            dialog.setCreateSpaceParam(mUIHandler, arr, fileBean, sp);
            dialog.show(getFragmentManager(), "SpaceManageEditInfoDialog");

        }
    }

    @Override
    public void showToast(int code) {
        String msg = null;
        switch (code) {
            case 11:
                msg = getString(R.string.failed_to_save_base_data);
                break;
            default:
                break;
        }

        if (msg != null) {
            XToast.create(context).setText(msg).setAnimation(1).setType(1).setHide(true).setDuration(3500).show();
        }
    }


    @Override
    public void showToast(String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    @Override
    public String getStr(int id) {
        String msg;
        switch (id) {
            case 1:
                msg = getString(R.string.waypointType_Waypoint);
                break;
            case 11:
                msg = getString(R.string.please_login_in);
                break;
            case 12:
                msg = getString(R.string.parse_space_error);
                break;
            case 13:
                msg = getString(R.string.get_cloud_data);
                break;
            case 2:
                msg = getString(R.string.work_place_point);
                break;
            case 3:
                msg = getString(R.string.obstacle_area_point);
                break;
            case 4:
                msg = getString(R.string.alternate_point);
                break;
            case 44:
                msg = getString(R.string.open_file_failed);
                break;
            default:
                msg = null;
                break;
        }
        return msg;
    }

    @Override
    public void showRenameDialog(FileBean fileBean) {
        SpaceRenameDialog dialog = new SpaceRenameDialog();
        // Passes the container saved in onCreateView, the file's old name and its current name to
        // the rename dialog.
        dialog.setEditSpaceInfoParam(parent, fileBean.getOldName(), getActivity(), fileBean.getName());
        dialog.show(getFragmentManager(), dialog.getTag());
    }

    @Override
    public void setPresenter(AreaLocalContract.Presenter presenter) {
        // The only place the presenter field is assigned in the shown code; onStart, onStop,
        // onEvent and the remove dialog all depend on it.
        this.presenter = presenter;
    }

    AreaLocalContract.Presenter presenter;

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Log.d(TAG, "onDestroyView: " + AllCloudSpaceFragment.cloudLocation);
        EntityState.getInstance();
        // Resets the global area type to -1 so no tab counts as selected after the view is gone.
        EntityState.isSelectAreaType = -1;
        // Nearby areas are cleared on teardown only when cloudLocation is not 1; clearNear, by
        // contrast, always clears them.
        if (AllCloudSpaceFragment.cloudLocation != 1) {
            EventBus.getDefault().post(new MessageEventBus("clear_all_near"));
            EntityState.getInstance().nearAreaMapToShow.clear();//保障能关闭全局所有区域
            EntityState.getInstance().nearAreaObsMapToShow.clear();//保障能关闭全局范围
        }
    }

    /**
     * Always posts "clear_all_near" and empties both nearby maps in EntityState. It also posts
     * route and obstacle clears when cloudLocation is 1, the area type is not local, and no
     * "nearId" is stored (the "-1" default). Example: leaving the cloud tab (type 1) with
     * cloudLocation 1 and no stored id posts both extra messages.
     */
    private void clearNear() {
        EventBus.getDefault().post(new MessageEventBus("clear_all_near"));
        EntityState.getInstance().nearAreaMapToShow.clear();//保障能关闭全局所有区域
        EntityState.getInstance().nearAreaObsMapToShow.clear();//保障能关闭全局范围
        String id = sharedPreferences.getString("nearId", "-1");
        Log.e("ida", "clear" + id);
        if (AllCloudSpaceFragment.cloudLocation == 1 && EntityState.getInstance().isSelectAreaType != 0) {
            if (id.equals("-1")) {
                EventBus.getDefault().post(new MessageEventBus("deleteRouteAll"));
                EventBus.getDefault().post(new MessageEventBus(MessageEventBusType.CLEAR_ALL_OBSTACLE_SPACE));
            }
        }

    }

    @Override
    public void onResume() {
        // Only logs here; setup happens in onActivityCreated and onStart.
        super.onResume();
        Log.d(TAG, "onResume: ");

    }
}
