/*
 * Runs a started service that reads a JSON array of file names from its intent, queues each file
 * with the system DownloadManager, and posts an error event on the EventBus when the input is
 * missing or empty. For type 0, files go to the download directory as package archives. Each
 * queued id is stored in ParamEntity. A completion receiver compares the stored id with each
 * broadcast's id, opens the installer for the first name, then stops the service. Other types go
 * to the TTS directory and nothing reacts to their completion.
 */
package com.bravinor.store.lib.com.services;

import android.app.DownloadManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.IBinder;

import com.bravinor.store.lib.cloud.CloudEntity;
import com.bravinor.store.lib.com.R;
import com.bravinor.store.lib.com.api.DroidPlannerApp;
import com.bravinor.store.lib.util.eventbus.MessageEventBus;
import com.bravinor.store.lib.util.eventbus.MessageEventBusType;
import com.bravinor.store.lib.util.file.DirectoryPath;
import com.bravinor.store.lib.util.prefs.ParamEntity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;

public class DownloadService extends Service {


    /** 下载文件数量 **/
    private int size = -1;


    private int number = 1;
    /**
     * Kept so onDestroy can unregister it; stays null when nothing was queued.
     */
    private BroadcastReceiver receiver;

    public DownloadService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // A sticky restart can deliver a null intent, which carries no file list, so only the
        // error event is posted.
        if (intent == null){
            EventBus.getDefault().post(new MessageEventBus(MessageEventBusType.DOWNLOAD_SERVICE_ERROR));
        } else {

            // A missing extra gives -1, which falls into the default (voice package) branch of
            // startDownload.
            final int DOWNLOAD_TYPE = intent.getIntExtra("type", -1);
            String fileNames = intent.getStringExtra("fileNames");
            final List<String> filename = new ArrayList<>();

            JSONArray jsonArray = null;
            try {
                jsonArray = new JSONArray(fileNames);
                for (int i = 0; i<jsonArray.length(); i++){
                    filename.add(i, (String)jsonArray.get(i));
                }
            } catch (JSONException e) {
                // Malformed JSON returns before any receiver is registered or download queued.
                e.printStackTrace();
                EventBus.getDefault().post(new MessageEventBus(MessageEventBusType.DOWNLOAD_SERVICE_ERROR));
                return START_STICKY;
            }

            size = filename.size();

            // An empty array such as "[]" gives size 0 and only posts the error event.
            if (size > 0){

                receiver = new BroadcastReceiver() {

                    @Override
                    public void onReceive(Context context, Intent intent) {
                        if (DOWNLOAD_TYPE == 0){         // 升级包新建广播
                            // Either id being -1 means no match is possible; every type 0 request
                            // overwrites the stored id, so only the last enqueued one can trigger
                            // the install.
                            long downloadId = ParamEntity.getInstance(DroidPlannerApp.context).getDownloadId();
                            long broadcastID = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
                            if (downloadId != -1 && broadcastID != -1){
                                if (downloadId == broadcastID){
                                    Intent installIntent = new Intent(Intent.ACTION_VIEW);
                                    installIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    installIntent.setDataAndType(Uri.fromFile(new File(DirectoryPath.getDownloadPath(), filename.get(0)))
                                            ,"application/vnd.android.package-archive");
                                    startActivity(installIntent);
                                    // Stopping leads to onDestroy, which unregisters this
                                    // receiver.
                                    stopSelf();
                                }
                            }

                        }
                    }
                };
                // Registered before enqueueing so a fast completion broadcast is not missed.
                registerReceiver(receiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));

                startDownload(DOWNLOAD_TYPE, filename);
            } else {
                EventBus.getDefault().post(new MessageEventBus(MessageEventBusType.DOWNLOAD_SERVICE_ERROR));
            }
        }
        return START_STICKY;
    }



    /**
     * Picks destination, title and MIME type from the type, then enqueues one request per name.
     */
    private void startDownload(int type, List<String> filename) {
        String downloadPath = null;
        String title = null;
        String mimeType = null;
        DownloadManager manager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
        switch (type){
            case 0:               // 安装包下载
                downloadPath = DirectoryPath.getDownloadRelativePath();
                title = getString(R.string.ds_ground_station);
                mimeType = "application/vnd.android.package-archive";
                break;
            // Every non-zero type lands here; mimeType stays null, so no MIME type is set on the
            // request.
            default:                // 语音包下载
                downloadPath = DirectoryPath.getTTsRelativePath();
                title = getString(R.string.ds_offline_voice_package);
                break;
        }

        for (String s : filename){
            // The URL is the cloud root plus "files/" plus the name, e.g. "a.apk" gives root +
            // "files/a.apk".
            Uri firmwareUri = Uri.parse(CloudEntity.urlCloudRoot + "files/" + s);
            DownloadManager.Request request = new DownloadManager.Request(firmwareUri);
            if (mimeType != null)
                request.setMimeType(mimeType);

            request.setDestinationInExternalPublicDir(downloadPath, s);
            request.setTitle(title);
            request.setDescription(getString(R.string.ds_downloading));
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            // enqueue returns the id that DownloadManager later sends in its completion broadcast.
            long id = manager.enqueue(request);
            if (type == 0){
                ParamEntity.getInstance(DroidPlannerApp.context).setDownlondId(id);
            }
        }
    }

    @Override
    public void onDestroy() {
        // the receiver is only registered when there was something to download
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
        super.onDestroy();

    }
}
