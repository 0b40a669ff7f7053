/*
 * Lists the distinct seven-character prefixes of the job folder names under the saved-job
 * directory, each with a tick box. The button deletes the day entries of every ticked prefix and
 * then schedules a rescan. initData runs traversalFile on the executor, which fills the group
 * fields, collects the prefixes and sends message 2. The handler turns the prefixes into
 * DeleteFileBean rows for the RecyclerView adapter. Message 3 clears every list and repeats the
 * scan.
 */
package com.bravinor.store.main;

import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bravinor.store.R;
import com.bravinor.store.lib.cloud.File2Code;
import com.bravinor.store.lib.ui.dialog.LoadingProgressDialog;
import com.bravinor.store.lib.util.DialogUtils;
import com.bravinor.store.lib.util.api.Entity;
import com.bravinor.store.lib.util.file.DirectoryPath;
import com.bravinor.store.main.check.DeleteFileBean;
import com.bravinor.store.main.check.DeleteJobFile;
import com.bravinor.store.main.check.JobFile;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class DeleteJobFileDialog extends DialogFragment {
    /**
     * Static, so it holds the manager passed to the most recent newInstance call.
     */
    private static FragmentManager managers;
    private RecyclerView rvJob;
    private DeleteJobFile adapter;
    private ArrayList<String> mGroupList = new ArrayList<>();
    private ArrayList< String> mSubNameList = new ArrayList<>();
    private ArrayList<File> mGroupFile = new ArrayList<>();
    /**
     * One row per prefix, made by message 2; only message 3 clears it.
     */
    private ArrayList<DeleteFileBean> showList = new ArrayList<>();
    private ArrayList<JobFile> mJobFile = new ArrayList<>();
    private LoadingProgressDialog loadingProgressDialog;
    /**
     * Message 2 builds a new adapter from the prefixes; message 3 clears all five lists before
     * initData, because traversalFile and message 2 only append.
     */
    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    break;
                case 1:
                    break;
                case 2:
                    // With no prefixes it returns early, leaving whatever adapter the list already
                    // had.
                    if (mSubNameList.size() == 0) {
                        return;
                    }
                    for (int i = 0; i < mSubNameList.size(); i++) {
                        showList.add(new DeleteFileBean(mSubNameList.get(i), false));
                    }
                    adapter = new DeleteJobFile(getContext(), showList);
                    rvJob.setAdapter(adapter);
                    break;
                case 3:
                    mGroupList.clear();
                    showList.clear();
                    mGroupFile.clear();
                    mJobFile.clear();
                    mSubNameList.clear();
                    initData();
                    break;
            }
        }
    };

    public DeleteJobFileDialog() {
        super();
    }

    public static DeleteJobFileDialog newInstance(FragmentManager mFragmentManger) {
        DeleteJobFileDialog fr = new DeleteJobFileDialog();
        managers = mFragmentManger;
        Bundle args = new Bundle();
        fr.setArguments(args);
        return fr;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The scan is started before the view is built; message 2 is handled on the main thread
        // after this method returns, by which time rvJob is set.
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

    private int compareByName(File file1, File file2) {
        // Lowercases in the default locale and clamps to -1, 0 or 1.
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
            // The window is sized to 60 percent of the real display width and height.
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

        // The argument Bundle has no "title" key, so the title is null.
        return new AlertDialog.Builder(getActivity())
                .setTitle(args.getString("title"))
                .setView(generateContentView());
    }

    public View generateContentView() {
        View view = getActivity().getLayoutInflater().inflate(R.layout.delete_job_layout, null);
        rvJob = (RecyclerView) view.findViewById(R.id.rv_delete_job);
        // Rows are laid out in a single vertical list.
        rvJob.setLayoutManager(new LinearLayoutManager(getContext()));
        Button bt = (Button) view.findViewById(R.id.bt_delete_file);
        bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // For each ticked row, File2Code.deleteFile is called 31 times with the prefix
                // plus a two-digit day; j = 5 gives "-05" and j = 12 gives "-12".
                for (int i = 0; i < showList.size(); i++) {
                   DeleteFileBean deleteFileBean=showList.get(i);
                   if(deleteFileBean.isCheck()){
                       // 删除该月份下 01 至 31 日的作业文件
                       for (int j = 1; j < 32; j++) {
                           if(j<10){
                               File2Code.deleteFile(deleteFileBean.getName()+"-0"+j);
                           }else{
                               File2Code.deleteFile(deleteFileBean.getName() + "-" + j);
                           }
                           // Each ticked prefix replaces any pending rescan with one 3 seconds
                           // later, so ticking several causes a single reload.
                           if (j == 31) {
                               handler.removeMessages(3);
                               handler.sendEmptyMessageDelayed(3, 3000);
                           }
                       }
                   }
                }
            }
        });
        return view;
    }

    /**
     * Uses the activity's support fragment manager, so it keeps at most one loading dialog at a
     * time and clears the field when it hides it.
     */
    private void showDialog(boolean isShow, String msg) {
        if (isShow) {
            if (loadingProgressDialog == null) {
                loadingProgressDialog = LoadingProgressDialog.newInstance(null, msg, null);
                loadingProgressDialog.show(getActivity().getSupportFragmentManager(), loadingProgressDialog.TAG);
            }
        } else {
            if (loadingProgressDialog != null) {
                loadingProgressDialog.dismiss();
                loadingProgressDialog = null;
            }
        }
    }

    class MapComparator implements Comparator<String> {

        @Override
        public int compare(String s, String t1) {
            // Compares names by their plain char values, with case counted.
            return s.compareTo(t1);
        }
    }

    /**
     * 查询本地作业文件
     */
    private void initData() {
        // When checkJobisExit is false, it shows a toast and closes the dialog instead of
        // scanning.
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
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            try {
                //获取文件
                File file = new File(dir);
                // A null result from listFiles makes the loop throw; the catch below prints it and
                // no message is sent.
                File[] files = file.listFiles();
                for (File f : files) {
                    if (f.isDirectory()) {
                        // Folders whose name contains "4G" are skipped; the rest are appended
                        // straight to the fields.
                        if (!f.getName().contains("4G")) {
                            mGroupList.add(f.getName());
                            mGroupFile.add(f);
                        }
                    } else if (f.isFile()) {
                    }
                }
                //通过比较器来实现排序   这里排的是文件夹名字
                MapComparator mapComparator = new MapComparator();
                Collections.sort(mGroupList, mapComparator);
                sortFile(mGroupFile);
                //给group添加数据
                for (int i = 0; i < mGroupFile.size(); i++) {
                    // One unticked JobFile per folder, so mJobFile ends with as many entries as
                    // mGroupList and bounds the prefix loop.
                    mJobFile.add(new JobFile(mGroupFile.get(i), false));
                    if (i == mGroupFile.size() - 1) {
                        for (int j = 0; j < mJobFile.size(); j++) {
                           // A folder name shorter than seven characters makes substring throw,
                           // which ends the scan in the catch below before message 2 is sent.
                           String name= mGroupList.get(j).substring(0,7);
                            Log.e("ida","是否包含"+mSubNameList.contains(name));
                            // Each prefix is kept once, in the sorted order of the first name that
                            // has it; "abcdefg-01" and "abcdefg-02" both give "abcdefg".
                            if(!mSubNameList.contains(name)){
                                mSubNameList.add(name);
                            }
                        }
                        // Sent only on the last pass, so with no folders message 2 never comes.
                        handler.sendEmptyMessage(2);
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Log.e("ida", "SD卡状态不可用");
        }
    }

    @Override
    public void onDestroy() {
        // Drops pending messages, including a rescan queued by the delete button, so none runs
        // after the fragment is destroyed.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
