/*
 * Lists the job folders under the saved-job directory as expandable groups of files and, when the
 * button is pressed, reads each ticked file and posts it to the job upload URL. initData runs
 * traversalFile on the shared executor, which builds the group names and per-group file lists in
 * local lists, then posts them into the fields and sends message 2 so the handler refreshes or
 * replaces the adapter. Each ticked file lowers max by one, either at once or after its request
 * finishes. When max reaches zero, message 1 hides the loading dialog, clears the three lists and
 * rescans. mGroupList and mItemSet must stay the same length and pair by index.
 */
package com.bravinor.store.main;

import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.bravinor.store.R;
import com.bravinor.store.lib.cloud.File2Code;
import com.bravinor.store.lib.com.HttpUtil;
import com.bravinor.store.lib.ui.dialog.LoadingProgressDialog;
import com.bravinor.store.lib.util.DialogUtils;
import com.bravinor.store.lib.util.api.Entity;
import com.bravinor.store.lib.util.file.DirectoryPath;
import com.bravinor.store.lib.util.prefs.ParamEntity;
import com.bravinor.store.main.check.CheckJobAdaper;
import com.bravinor.store.main.check.CheckProgressDiglog;
import com.bravinor.store.main.check.JobFile;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import okhttp3.FormBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows local job folders as groups of files and uploads the ticked files. Background scans build
 * the groups, and the handler fills the lists and refreshes the view on the main thread.
 */
public class CheckFileDialog extends DialogFragment {
    /**
     * Static, so it holds the manager passed to the most recent newInstance call, whichever
     * instance asks for it.
     */
    private static FragmentManager managers;
    private CheckJobAdaper adapter;
    /**
     * Folder names, the folders themselves and one JobFile list per folder, all in the same sorted
     * order; the adapter is built from mGroupList and mItemSet.
     */
    private ArrayList<String> mGroupList = new ArrayList<>();
    private ArrayList<File> mGroupFile = new ArrayList<>();
    private ExpandableListView elJob;
    private ArrayList<ArrayList<JobFile>> mItemSet = new ArrayList<ArrayList<JobFile>>();
    /**
     * Scratch list that collectJobFiles appends to; traversalFile replaces it before each group.
     */
    private ArrayList<JobFile> jobFiles;
    /**
     * Stays false until the first message 1, after which message 2 builds a new adapter instead of
     * only notifying the current one.
     */
    private boolean isUpdate = false;
    private int progress;//进度条进度
    /**
     * Set in onClick to the number of ticked files, then lowered once per file by countDown or
     * uploadJob until it reaches zero.
     */
    private int max;//待校验文件数
    private LoadingProgressDialog loadingProgressDialog;
    private CheckProgressDiglog checkProgressDiglog;
    /**
     * Message 1 ends a check round, message 2 publishes a finished scan, and message 0 is ignored.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    break;
                case 1:
                    Log.e("ida", "接收到1");
                    // The loading dialog is hidden before the context check, so it goes away even
                    // when the fragment is detached.
                    showDialog(false, null);
                    if (getContext() == null) {
                        break;
                    }
                    Toast.makeText(getContext(), R.string.check_success, Toast.LENGTH_SHORT).show();
                    // The posted scan result uses addAll, so the lists are emptied first or the
                    // rescan would duplicate every group.
                    mGroupFile.clear();
                    mItemSet.clear();
                    mGroupList.clear();
                    isUpdate = true;
                    initData();
                    break;
                case 2:
                    // On the first scan only the adapter made in generateContentView is notified;
                    // after a check round a fresh adapter is also set.
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                    if (isUpdate) {
                        Log.e("ida", "ne" + mGroupList.size());
                        adapter = new CheckJobAdaper(getContext(), mGroupList, mItemSet);
                        elJob.setAdapter(adapter);
                    }
                    break;
            }
        }
    };

    public CheckFileDialog() {
        super();
    }

    /**
     * The argument Bundle is empty, so buildDialog's getString("title") finds no key and gets
     * null.
     */
    public static CheckFileDialog newInstance(FragmentManager mFragmentManger) {
        CheckFileDialog fr = new CheckFileDialog();
        managers = mFragmentManger;
        Bundle args = new Bundle();
        fr.setArguments(args);
        return fr;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The scan result reaches the fields through a handler post, which runs after this method
        // returns on the main thread, by which time generateContentView has set elJob.
        initData();
        return buildDialog(savedInstanceState).create();
    }

    /**
     * 给文件排序
     */
    public ArrayList<File> sortFile(ArrayList<File> mGroupFile) {
        Collections.sort(mGroupFile, new Comparator<File>() {

            @Override
            public int compare(File file, File newFile) {
                return compareFile(file, newFile);
            }
        });
        return mGroupFile;
    }

    public int compareFile(File file, File newFile) {
        return compareByName(file, newFile);
    }

    /**
     * Lowercases both names in the default locale and clamps the result to -1, 0 or 1, so "Job"
     * and "job" compare as 0.
     */
    private int compareByName(File file1, File file2) {
        int result = file1.getName().toLowerCase()
                .compareTo(file2.getName().toLowerCase());
        if (result == 0) {
            return 0;
        } else if (result < 0) {
            return -1;
        } else {
            return 1;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            // The window is sized to 60 percent of the real display in each direction; for
            // example, 1920 by 1080 pixels gives 1152 by 648.
            Display display = DialogUtils.getDisplay(getActivity());
            DisplayMetrics outMetrics = new DisplayMetrics();
            display.getRealMetrics(outMetrics);
            int width = outMetrics.widthPixels;
            int height = outMetrics.heightPixels;
            DisplayMetrics dm = new DisplayMetrics();
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(
                    android.graphics.Color.TRANSPARENT));
            Window window = this.getDialog().getWindow();
            window.setAttributes(window.getAttributes());
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
            dialog.getWindow().setLayout((int) (width * 0.6), (int) (height * 0.6));
        }

    }

    @Override
    public void onStop() {
        super.onStop();
    }

    protected AlertDialog.Builder buildDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                .setTitle(args.getString("title"))
                .setView(generateContentView());
        return builder;
    }

    public View generateContentView() {
        View view = getActivity().getLayoutInflater().inflate(R.layout.check_job_layout, null);
        elJob = (ExpandableListView) view.findViewById(R.id.el_job);
        adapter = new CheckJobAdaper(getContext(), mGroupList, mItemSet);
        elJob.setAdapter(adapter);
        Button bt = (Button) view.findViewById(R.id.bt_check_file);
        bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // All ticked files are counted before any upload starts, because uploadJob lowers
                // max as it goes and an early count of zero would end the round too soon.
                max = 0;
                for (int i = 0; i < mGroupList.size(); i++) {
                    for (int j = 0; j < mItemSet.get(i).size(); j++) {
                        JobFile jobFile = mItemSet.get(i).get(j);
                        if (jobFile.isCheck()) {
                            max++;
                            Log.e("ida", "递增" + max);
                        }
                    }
                }
                // With nothing ticked, only the toast shows; the second loop finds no ticked file,
                // so max stays 0 and no message is sent.
                if (max == 0) {
                    Toast.makeText(getContext(), "请选择要校验的文件", Toast.LENGTH_SHORT).show();
                }
                for (int i = 0; i < mGroupList.size(); i++) {
                    for (int j = 0; j < mItemSet.get(i).size(); j++) {
                        JobFile jobFile = mItemSet.get(i).get(j);
                        if (jobFile.isCheck()) {
                            // A read failure skips this file but still counts it down, so message
                            // 1 is still sent for this round.
                            try {
                                // The file is read through File2Code and the result is passed to
                                // uploadJob as the request body.
                                String s = File2Code.readFile(jobFile.getFile().getAbsolutePath());
                                String name = jobFile.getFile().getName();
                                uploadJob(s, jobFile.getFile().getName(), jobFile.getFile());
                            } catch (Exception e) {
                                e.printStackTrace();
                                countDown();
                            }
                        }
                    }
                }
            }
        });
        return view;
    }

    /**
     * Keeps at most one loading dialog: showing does nothing while one exists, and hiding
     * dismisses it and clears the field so the next show makes a new one.
     */
    private void showDialog(boolean isShow, String msg) {
        if (isShow) {
            if (loadingProgressDialog == null) {
                loadingProgressDialog = LoadingProgressDialog.newInstance(null, msg, null);
                loadingProgressDialog.show(getFragmentManager(), loadingProgressDialog.TAG);
            }
        } else {
            if (loadingProgressDialog != null) {
                loadingProgressDialog.dismiss();
                loadingProgressDialog = null;
            }
        }
    }

    /**
     * Orders names ignoring case, the same way as sortFile.
     */
    class MapComparator implements Comparator<String> {

        @Override
        public int compare(String s, String t1) {
            return s.toLowerCase().compareTo(t1.toLowerCase());
        }
    }

    /**
     * 查询本地作业文件
     */
    private void initData() {
        // When checkJobisExit is false, the dialog shows a toast and closes instead of scanning.
        if (File2Code.checkJobisExit()) {
            Entity.executorService.execute(new Runnable() {
                @Override
                public void run() {
                    traversalFile(DirectoryPath.getSaveJobData());
                }
            });
        } else {
            Toast.makeText(getContext(), R.string.no_job, Toast.LENGTH_SHORT).show();
            dismiss();
        }
    }

    /**
     * 文件遍历
     */
    public void traversalFile(String dir) {
        // When storage is not mounted, it only logs, so no message is sent and the lists stay as
        // they were.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            try {
                //获取文件
                File file = new File(dir);
                // listFiles returns null for a missing directory; then files.length throws, the
                // catch below prints the trace, and nothing is posted.
                File[] files = file.listFiles();
                int length = files.length;
                final ArrayList<String> groupList = new ArrayList<>();
                final ArrayList<File> groupFile = new ArrayList<>();
                final ArrayList<ArrayList<JobFile>> itemSet = new ArrayList<ArrayList<JobFile>>();
                for (int i = 0; i < length; i++) {
                    File f = files[i];
                    if (f.isDirectory()) {
                        // Folders whose name contains "4G" are left out, and plain files at this
                        // level are ignored.
                        if (!f.getName().contains("4G")) {
                            groupList.add(f.getName());
                            groupFile.add(f);
                        }
                    } else if (f.isFile()) {
                    }
                }
                //通过比较器来实现排序   这里排的是文件夹名字
                MapComparator mapComparator = new MapComparator();
                // Group names and folders are both sorted ignoring case, so the item lists, built
                // in folder order, pair with the group names by index.
                Collections.sort(groupList, mapComparator);
                sortFile(groupFile);
                //给group添加数据
                for (int i = 0; i < groupFile.size(); i++) {
                    // jobFiles is a field that collectJobFiles fills. A new list per group keeps each
                    // group's files apart.
                    jobFiles = new ArrayList<>();
                    // Walks the folder recursively and adds every file below it to jobFiles.
                    collectJobFiles(groupFile.get(i).getAbsolutePath());
                    if (jobFiles != null) {
                        itemSet.add(jobFiles);
                    }
                    // The lists are filled on the main thread, and message 2 sent, only after the
                    // last group has been filled.
                    if (i == groupFile.size() - 1) {
                        // With no folders the loop never runs, so nothing is posted and message 2
                        // is never sent.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // These run on the main thread, so the fields and the adapter are
                                // never changed from the executor thread.
                                mGroupList.addAll(groupList);
                                mGroupFile.addAll(groupFile);
                                mItemSet.addAll(itemSet);
                                handler.sendEmptyMessage(2);
                            }
                        });
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Log.e("ida", "SD卡状态不可用");
        }
    }

    /**
     * 文件遍历
     */
    private void collectJobFiles(String dir) {
        //获取文件
        File file = new File(dir);
        File[] files = file.listFiles();
        for (File f : files) {
            if (f.isDirectory()) {
                //遍历子目录
                collectJobFiles(f.getAbsolutePath());
            } else if (f.isFile()) {

                jobFiles.add(new JobFile(f, false));
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Resets the stored file-check parameter to "0" whenever the dialog is destroyed.
        ParamEntity.getInstance(getActivity()).set_FILE_CHECK("0");
    }

    private void countDown() {
        // Every caller in this class runs on the main thread, so max is only read and changed
        // there.
        max--;
        if (max <= 0) {
            // The check is <= 0, not == 0, so the round still ends if max drops below zero.
            handler.sendEmptyMessageDelayed(1, 1000);
        }
    }

    /**
     * This call counts as one of the max files on every path: skipped, unnamed or uploaded; an
     * upload counts once its request has finished. The last count posts message 1 one second later.
     */
    private void uploadJob(String body, String name, File file) {
        Log.e("ida", "name" + name);
        // Asks for the loading dialog on each call; showDialog ignores the request while one is
        // already showing.
        if (max != 0) {
            showDialog(true, getString(R.string.checking_file));
        }
        // A name containing "&1" is counted without being uploaded, the same way countDown counts
        // it.
        if (name.contains("&1")) {
            max--;
            if (max <= 0) {
                handler.sendEmptyMessageDelayed(1, 1000);
            }
            return;
        }
        // Names without "&" are counted but not uploaded.
        if (!name.contains("&")) {
            countDown();
            return;
        }
        // An empty body is counted but not uploaded.
        if (TextUtils.isEmpty(body)) {
            countDown();
            return;
        }
        // The upload runs on the executor and is counted on the main thread once it has finished.
        Entity.executorService.execute(new Runnable() {
            @Override
            public void run() {
                FormBody.Builder params = new FormBody.Builder();
                // The request sends the file contents as "avatar" and the file name as "fileName".
                params.add("avatar", body);
                params.add("fileName", name);
                HttpUtil mHttpUtil = new HttpUtil();
                String mInfo = mHttpUtil.sendPost(Entity.URLJobUpload, params);

                try {
                    // Returning here still runs the finally block, so an empty reply is counted
                    // too.
                    if (TextUtils.isEmpty(mInfo)) {
                        return;
                    }
                    JSONObject mjson = new JSONObject(mInfo);
                    int code = mjson.getInt("code");
                    // A code of 0 calls changeFileName with "&0", any other code with "&1"; each
                    // call is made only when the name contains "&3" or "&2", and both can run for
                    // one file.
                    if (code == 0) {
                        if (file.getName().contains("&3")) {
                            File2Code.changeFileName("&0", "&3", file);
                        }
                        if (file.getName().contains("&2")) {
                            File2Code.changeFileName("&0", "&2", file);
                        }
                    } else {
                        if (file.getName().contains("&3")) {
                            File2Code.changeFileName("&1", "&3", file);
                        }
                        if (file.getName().contains("&2")) {
                            File2Code.changeFileName("&1", "&2", file);
                        }
                    }
                } catch (JSONException js) {
                    js.printStackTrace();
                } finally {
                    // The count is posted back to the main thread instead of being lowered here,
                    // so max is only changed on the main thread.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            countDown();
                        }
                    });
                }
            }
        });
    }
}
