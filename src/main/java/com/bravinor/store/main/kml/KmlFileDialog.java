/*
 * Lists the .kml files found in the KML directory in a checkable list, then turns each checked
 * file into saved missions. Scanning runs on a background executor and hands results to the UI
 * through a Handler keyed by message codes. On import, each placemark polygon of a parsed file
 * becomes a Mission of waypoints at the current waypoint altitude and is written through the
 * static MissionProxy under a name built from time, area and placemark name; then the dialog
 * closes and event bus messages tell other screens to refresh. newInstance must be called first,
 * because it sets the static proxy that saving uses.
 */
package com.bravinor.store.main.kml;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bravinor.store.R;
import com.bravinor.store.lib.com.GetFileUtils;
import com.bravinor.store.lib.com.api.EntityState;
import com.bravinor.store.lib.com.mission.MissionProxy;
import com.bravinor.store.lib.com.mission.MissionWriter;
import com.bravinor.store.lib.com.o3dr.android.service.coordinate.LatLongAlt;
import com.bravinor.store.lib.com.o3dr.android.service.drone.mission.Mission;
import com.bravinor.store.lib.com.o3dr.android.service.drone.mission.item.MissionItem;
import com.bravinor.store.lib.com.o3dr.android.service.drone.mission.item.spatial.Waypoint;
import com.bravinor.store.lib.ui.dialog.LoadingProgressDialog;
import com.bravinor.store.lib.util.DialogUtils;
import com.bravinor.store.lib.util.api.Entity;
import com.bravinor.store.lib.util.eventbus.MessageEventBus;
import com.bravinor.store.lib.util.eventbus.MessageEventBusType;
import com.bravinor.store.lib.util.file.DirectoryPath;
import com.bravinor.store.lib.util.file.FileManager;
import com.bravinor.store.lib.util.file.FileStream;
import com.bravinor.store.lib.util.prefs.ParamEntity;
import com.bravinor.store.main.KmlHelper;
import com.bravinor.store.main.check.CheckJobAdaper;
import com.bravinor.store.main.check.CheckProgressDiglog;
import com.bravinor.store.main.check.JobFile;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class KmlFileDialog extends DialogFragment {
    /**
     * Static, so the proxy and manager set by the latest newInstance call are shared by every
     * instance of this dialog.
     */
    private static FragmentManager managers;
    private static MissionProxy missionProxy;
    private LoadingProgressDialog loadingProgressDialog;
    private int max;
    private int progress;
    /*要显示的组名列表*/
    private ArrayList<String> mGroupList = new ArrayList<>();
    private ArrayList<File> mGroupFile = new ArrayList<>();
    private ArrayList<ArrayList<JobFile>> mItemSet = new ArrayList<>();
    private CheckJobAdaper adapter;
    private ExpandableListView elJob;
    private boolean isUpdate = false;//是否正在更新中
    private ArrayList<JobFile> files1;
    private RecyclerView rvKml;
    /**
     * Filled on a worker thread by traversalFile and handed by reference to KmlAdapter, so checks
     * made in the list are read from here when importing.
     */
    private ArrayList<JobFile> jobFiles;
    private CheckProgressDiglog checkProgressDiglog;//进度条弹窗

    /**
     * Built with the no-argument constructor, so it delivers on the looper of the thread that
     * creates the dialog; the scan thread posts here so adapter and toast work happen on that
     * thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Code 0 rebuilds the list adapter over jobFiles, so every post redraws all rows,
                // including newly found files or changed checks.
                case 0:
                    rvKml.setAdapter(new KmlAdapter(getContext(), jobFiles));
                    break;
                // Code 1 means no KML file was found, so the user is told and the dialog closes.
                case 1:
                    Toast.makeText(getContext(), getString(R.string.no_kml_file), Toast.LENGTH_SHORT).show();
                    dismiss();
                    break;
                // Code 2 only acts while isUpdate is true, replacing the expandable list adapter
                // with one built from the group and item lists.
                case 2:
                    if (isUpdate) {
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                        Log.e("ida", "ne" + mGroupList.size());
                        adapter = new CheckJobAdaper(getContext(), mGroupList, mItemSet);
                        elJob.setAdapter(adapter);
                    }
                    break;
            }
        }
    };

    /**
     * Stores the proxy and manager in static fields rather than in the argument bundle, which is
     * left empty.
     */
    public static KmlFileDialog newInstance(FragmentManager fragmentManager, MissionProxy missionProxy) {
        KmlFileDialog dialog = new KmlFileDialog();
        KmlFileDialog.missionProxy = missionProxy;
        managers = fragmentManager;
        Bundle args = new Bundle();
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            //宽度设为屏宽的60%，透明背景
            Display d = DialogUtils.getDisplay(getActivity());
            DisplayMetrics dm = new DisplayMetrics();
            d.getRealMetrics(dm);
            int width = dm.widthPixels;
            int height = dm.heightPixels;

            final DisplayMetrics dm2 = new DisplayMetrics();
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            Window mWindow = getDialog().getWindow();
            mWindow.setAttributes(mWindow.getAttributes());
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm2);
            dialog.getWindow().setLayout((int) (width * 0.6), (int) (height * 0.6));
            // This later call replaces the earlier size, so the final window is 60% of the real
            // width, e.g. 1200 px of 2000, and only as tall as its content.
            dialog.getWindow().setLayout((int) (width * 0.6), ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.kml_file_layout, container);
        // Views are looked up before the scan starts, since the scan's handler messages use rvKml.
        initView(view);
        initData();
        return view;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        return super.onCreateDialog(savedInstanceState);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * 初始化控件
     *
     * @param view
     */
    public void initView(View view) {
        rvKml = view.findViewById(R.id.rv_kml);
        rvKml.setLayoutManager(new LinearLayoutManager(getContext()));
        Button btAll = view.findViewById(R.id.bt_all_kml);
        btAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Marks every listed file checked in the model, then posts code 0 so the rebuilt
                // adapter shows all boxes ticked.
                for (int i = 0; i < jobFiles.size(); i++) {
                    jobFiles.get(i).setCheck(true);//设置全部选择
                }
                handler.sendEmptyMessage(0);
            }
        });
        Button btImport = view.findViewById(R.id.bt_kml);
        btImport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Counts unchecked files; only at the last entry, and only when every entry was
                // unchecked, does it warn that nothing was picked. An empty list runs no iteration
                // and shows no warning.
                int nul = 0;
                for (int i = 0; i < jobFiles.size(); i++) {
                    if (jobFiles.get(i).isCheck()) {
                        // Each checked file is parsed and saved on its own, in list order.
                        parse(jobFiles.get(i).getFile().getName());
                    } else {

                        nul++;
                    }
                    if (i == jobFiles.size() - 1 && nul == jobFiles.size()) {
                        Toast.makeText(getContext(), getString(R.string.no_import_file), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }

    /**
     * Returns the area of the mission items as text with two decimals and a trailing '#', e.g.
     * 3.14159 gives "3.14#"; it forms the middle part of saved file names.
     */
    public String getMuString(List<MissionItem> mList) {
        /*将mList转换为ArrayList*/
        ArrayList itemList = new ArrayList<MissionItem>(mList);
        double acreage = EntityState.getInstance().calculationAcreage(itemList);
        //保留两位小数
        DecimalFormat df = new DecimalFormat("#0.00");

        return df.format(acreage) + "#";
    }

    /*解析*/
    private void parse(String fileName) {
        // Exceptions thrown by parseKmlFile are caught below and only printed, so the dialog stays
        // open with no message to the user.
        KmlHelper helper = new KmlHelper(getContext());
        KmlHelper.KmlHelperListener listener = new KmlHelper.KmlHelperListener() {
            @Override
            public void onSuccessPoint(List<KMLFileElementBean> KmlFileElementBeans) {
                Log.e("ida", "解析文件成功" + KmlFileElementBeans.size());
                // Each placemark in the file becomes its own mission and its own saved file.
                for (int i = 0; i < KmlFileElementBeans.size(); i++) {
                    Mission mission = new Mission();
                    List<PolygonCoord> polygonCoords = KmlFileElementBeans.get(i).getLatLngs();
                    for (int j = 0; j < polygonCoords.size(); j++) {
                        // A closed ring repeats its first point at the end; that last point is
                        // dropped so the polygon has no duplicate vertex. For A, B, C, A the
                        // mission gets A, B, C; an open A, B, C keeps all three.
                        if (j == polygonCoords.size() - 1) {
                            if (polygonCoords.get(j).getLat() == polygonCoords.get(0).getLat() && polygonCoords.get(j).getLon() == polygonCoords.get(0).getLon()) {
                                break;
                            }
                        }
                        Waypoint waypoint = new Waypoint();
                        // Every vertex gets the same altitude, read from the shared
                        // waypointAltitude at parse time.
                        LatLongAlt coordinate = new LatLongAlt(polygonCoords.get(j).getLat(), polygonCoords.get(j).getLon(), EntityState.getInstance().waypointAltitude.floatValue());
                        waypoint.setCoordinate(coordinate);
                        mission.addMissionItem(waypoint);
                    }
                    // The name is a time stamp, then the area text ending in '#', then the
                    // placemark name; hasTimeStamp and isKml are both passed as false.
                    saveAllPointFile(FileStream.getTime() + getMuString(mission.getMissionItems()) + KmlFileElementBeans.get(i).getName(), false, false, mission);
                }
            }
        };
        try {
            helper.parseKmlFile(fileName, listener);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes only when external storage is available and the mission has items, but dismisses and
     * posts the refresh events either way, so an empty placemark still closes the dialog. It runs
     * once per placemark, so with several placemarks the dismiss and events repeat.
     */
    public void saveAllPointFile(String name, boolean hasTimeStamp, boolean isKml, Mission mission) {
        if (FileManager.isExternalStorageAvailable()) {
            MissionWriter writer = new MissionWriter();
            if (!mission.getMissionItems().isEmpty()) {
                missionProxy.writeSpaceToFile(writer, mission, 0);
                missionProxy.writeDataToFile(name, writer, false);
            }
        }
        dismiss();
        GetFileUtils.getPngList();
        // Two events follow the save: one asks listeners to go to area editing, the other, keyed
        // by the string "showLocalFile", to show local files.
        EventBus.getDefault().post(new MessageEventBus(MessageEventBusType.GO_TO_EDIT_AREA));
        EventBus.getDefault().post(new MessageEventBus("showLocalFile"));

    }

    /*文件遍历方法*/
    private void initData() {
        // File scanning runs on the shared executor so directory I/O stays off the calling thread;
        // results come back only through handler messages.
        Entity.executorService.execute(new Runnable() {
            @Override
            public void run() {
                traversalFile();
            }
        });
    }

    public void traversalFile() {
        // A new list replaces the old one at the start of each scan.
        jobFiles = new ArrayList<JobFile>();
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            try {
                File file = new File(DirectoryPath.getKmlPath());
                File[] KmlFiles = file.listFiles();
                //判断是否为空，即判断获取的数组是否空
                if (KmlFiles.length > 0) {
                    File temp;
                    for (int i = 0; i < KmlFiles.length; i++) {
                        temp = KmlFiles[i];
                        //判断 是否为文件夹，如果不是再过滤是否为文件
                        if (!temp.isDirectory()) {
                            //判断 是否为文件，再过滤文件格式
                            if (temp.isFile()) {
                                // Only names ending in lowercase ".kml" are taken; a name like
                                // "FIELD.KML" is skipped.
                                if (temp.getName().endsWith(".kml")) {
                                    //添加kml文件
                                    jobFiles.add(new JobFile(temp, false));
                                    // Posts code 0 after each match, so the adapter is rebuilt
                                    // once per KML file found.
                                    handler.sendEmptyMessage(0);
                                }
                            }
                        }
                    }
                    // The directory had entries but none were KML files, so the same "no file"
                    // path as an empty directory is used.
                    if (jobFiles.isEmpty()) {
                        handler.sendEmptyMessage(1);
                    }
                } else {
                    handler.sendEmptyMessage(1);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // Without mounted storage nothing is posted, so the dialog stays open with an empty
            // list.
            Log.e("ida", "SD卡状态不可用");
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Resets the stored file-check flag to "0" whenever the dialog is destroyed, however it
        // was closed.
        ParamEntity.getInstance(getActivity()).set_FILE_CHECK("0");
    }
}
