/*
 * Started service that uploads job data files from local storage and then checks storage use.
 * onStartCommand sets Entity.service. When the device has a network, EntityState reports it online
 * and File2Code.checkJobisExit() passes, onStartCommand hands the job data folder to
 * traversalFile. If that check fails or throws, the service stops itself. traversalFile runs on
 * Entity.executorService and walks each top-level job folder through traverseAndUpload, and
 * uploadJob posts each pending file and renames it by the server's reply. After the last folder
 * the task either posts a sticky DELETE_JOB_FILE event or stops the service.
 */
package com.bravinor.store.lib.cloud;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.Nullable;

import com.bravinor.store.lib.com.HttpUtil;
import com.bravinor.store.lib.com.api.EntityState;
import com.bravinor.store.lib.util.Utils;
import com.bravinor.store.lib.util.api.Entity;
import com.bravinor.store.lib.util.eventbus.MessageEventBus;
import com.bravinor.store.lib.util.eventbus.MessageEventBusType;
import com.bravinor.store.lib.util.file.DirectoryPath;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import okhttp3.FormBody;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class JobFileServices extends Service {
    /**
     * Top-level job folders found by traversalFile; they are filled and read on the executor
     * thread and uploaded in order.
     */
    private ArrayList<File> mGroupFile = new ArrayList<>();
    private Context context;


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Entity.service mirrors whether this service is running: set true in onStartCommand and
        // false here.
        Entity.service = false;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Entity.service = true;
        context = getApplicationContext();
        // With no network (type 0), or when EntityState reports offline, nothing is scheduled and
        // the service does not stop itself.
        if (Utils.getNetWorkType(context) != 0) {
            if (EntityState.getInstance().NetWorkStatues){
                try {
                    if (File2Code.checkJobisExit() ){
                        traversalFile(DirectoryPath.getSaveJobData());
                    }else {
                        stopService();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    stopService();
                }

            }



        }

        return super.onStartCommand(intent, flags, startId);
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Started-only service: binding is not supported, so it is driven through startService.
        return null;
    }

    private void stopService() {
        stopSelf();
    }

    private void traversalFile(final String path) {
        Entity.executorService.execute(new Runnable() {
            @Override
            public void run() {
                // Without mounted external storage the task does nothing, and the service is not
                // stopped.
                if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                    File[] allFiles = null;
                    try {
                        allFiles = new File(path).listFiles();
                        for (int i = 0; i < allFiles.length; i++) {
                            File file = allFiles[i];
                            // Only directories are queued, and any whose name contains "4G" is
                            // skipped; plain files at the top level are not uploaded.
                            if (allFiles[i].isDirectory() && !allFiles[i].getName().contains("4G")) {
                                mGroupFile.add(file);
                            }

                        }
                        for (int j = 0; j < mGroupFile.size(); j++) {
                            // Uploads run one after another on this executor thread, so the size
                            // check below sees the state after every folder. An exception from any
                            // folder ends the loop in the catch below, which skips the remaining
                            // folders and the check.
                            traverseAndUpload(mGroupFile.get(j).getAbsolutePath());

                            // The storage check runs once, after the last folder; with no
                            // qualifying folders the loop body never runs and stopService is not
                            // reached.
                            if (j == mGroupFile.size() - 1) {
                                File fileDir = new File(DirectoryPath.getSaveJobData());
                                Log.w("ida", "检查内存大小" + mGroupFile.get(j).getName());
                                long fileSize = File2Code.getFolderSize(fileDir);
                                long mobileSpace = File2Code.getAvailableSize();
                                Log.d("ida", "获取作业数据的容量" + fileSize);
                                Log.d("ida", "检查手机容量" + mobileSpace);
                                // 1024 * 1024 * 1024 is 1,073,741,824 bytes (1 GiB), which fits in
                                // an int. The delete event is posted only when the job data
                                // exceeds that and free space is below it. For example, 1.5 GiB of
                                // data with 0.8 GiB free posts the event, while 1.5 GiB with 2 GiB
                                // free stops the service.
                                if (fileSize > 1024 * 1024 * 1024 && mobileSpace < 1024 * 1024 * 1024) {
                                    // postSticky keeps the event for subscribers that register
                                    // later; the service stays running in this branch.
                                    EventBus.getDefault().postSticky(new MessageEventBus(MessageEventBusType.DELETE_JOB_FILE));
                                } else {
                                    stopService();
                                }

                            }


                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }
        });
    }

    private void deletFile() {

        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM");
        Date date = new Date(System.currentTimeMillis());
        // Builds the yyyy-MM string for today and each of the previous seven days, so the same
        // month is passed to File2Code.deleteFile several times. For example, on the 3rd, i = 0..2
        // yield the current month and i = 3..7 the previous one.
        for (int i = 0; i < 8; i++) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            calendar.add(Calendar.DAY_OF_YEAR, -i);
            String time = simpleDateFormat.format(calendar.getTime());
            Log.e("oda", "选择删除的文件" + time);
            File2Code.deleteFile(time);

        }
        // Stops the service once every month string has been handled.
        stopService();

    }


    private void traverseAndUpload(String path) {
        File file = new File(path);
        File[] allFiles = file.listFiles();
        // Recurses depth-first through subfolders; only files whose names contain "&2" or "&3" are
        // uploaded, and each upload blocks before the next file is visited.
        for (File child : allFiles) {
            if (child.isDirectory()) {
                traverseAndUpload(child.getAbsolutePath());
            } else if (child.isFile()) {
                String fileName = child.getName();
                if (fileName.contains("&2") || fileName.contains("&3")) {
                    uploadJob(File2Code.readFile(child.getAbsolutePath()), fileName, child);
                }
            }

        }
    }

    private void uploadJob(String base64Data, String fileName, File file) {
        FormBody.Builder builder = new FormBody.Builder();
        builder.add("avatar", base64Data);
        builder.add("fileName", fileName);
        HttpUtil httpUtil = new HttpUtil();
        // sendPost blocks until the reply arrives and returns null on an I/O failure or a non-2xx
        // status.
        String result = httpUtil.sendPost(Entity.URLJobUpload, builder);

        try {
            // An empty or null reply leaves the file name unchanged, so the file still matches the
            // "&2"/"&3" filter on the next run.
            if (TextUtils.isEmpty(result)) return;
            JSONObject jsonObject = new JSONObject(result);
            // Code 0 means accepted: File2Code.changeFileName is given "&0" and the file's current
            // marker. Any other code gives "&1" instead.
            if (jsonObject.getInt("code") == 0) {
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
        } catch (JSONException e) {
            // A reply that is not JSON or lacks "code" leaves the file name unchanged.
            e.printStackTrace();
        }

    }

}
