/*
 * Builds a summary record of a finished job from the shared EntityState and the settings,
 * Base64-encodes it, appends it to a dated track file through saveToSDCard, then tries to post it
 * to Entity.urlFinish. With no network, or when the reply is not a success, the record is queued
 * in CloudOfflineInfo as a FINISH row for CloudSQLiteServices to resend, and the track file's
 * marker becomes &2; a success turns the marker into &0. With GPRS connected and the network flag
 * set, nothing is sent or queued.
 */
package com.bravinor.store.lib.cloud;

import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.bravinor.store.lib.com.HttpUtil;
import com.bravinor.store.lib.com.api.EntityState;
import com.bravinor.store.lib.com.o3dr.android.service.coordinate.LatLong;
import com.bravinor.store.lib.util.Base64Util;
import com.bravinor.store.lib.util.api.Entity;
import com.bravinor.store.lib.util.file.DirectoryPath;
import com.bravinor.store.lib.util.file.Sms4;
import com.bravinor.store.lib.util.prefs.ParamEntity;
import com.qx.wz.external.fastjson.JSON;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import okhttp3.FormBody;

import org.json.JSONObject;

/**
 * 线程功能：结束作业后保存并上报作业数据
 */
public class FinishJobRunnable implements Runnable {
    /**
     * The AB-line FD distance setting times ten, truncated: "2.5" gives 25.
     */
    private final int pd;
    private final LatLong dronePosition;
    private final long startTime;
    /**
     * Shared by every instance and assigned only inside saveToSDCard.
     */
    private static File targetFile;
    private final long finishTime;
    private final String driverToken;
    private final Context context;
    private ParamEntity entity;

    public FinishJobRunnable(Context context, long startTime, String driverToken, long finishTime, LatLong latLong) {
        this.context = context;
        this.startTime = startTime;
        this.finishTime = finishTime;
        this.dronePosition = latLong;
        this.driverToken = driverToken;
        entity = ParamEntity.getInstance(context);
        String fd = entity.get_AB_LINE_FD_DIST();
        // new Double throws on a null or non-numeric setting, and the constructor does not catch
        // it.
        pd = (int) (new Double(fd) * 10);
    }

    @Override
    public void run() {

        try {
            JSONObject msg = new JSONObject();
            int la, lo;
            // Coordinates are sent as degrees times 10^7, truncated to int: 30.1234567 gives
            // 301234567. 0 is sent when there is no usable position.
            if (dronePosition == null || dronePosition.isNull()) {
                la = 0;
                lo = 0;
            } else {
                la = (int) (dronePosition.getLatitude() * 10000000);
                lo = (int) (dronePosition.getLongitude() * 10000000);
            }
            msg.put("fcn", entity.getSerialNumber());
            // Both times are divided by 100000 before sending. duration divides their difference
            // by 60000, which gives minutes when the times are in milliseconds.
            msg.put("ft", startTime / 100000);
            msg.put("tcu", finishTime / 100000);
            // The acreage is formatted to two decimals with US symbols so that Double.valueOf can
            // parse the dot, then scaled by 100: 1.236 becomes "1.24", then 124.
            msg.put("wa", (int) Math.round(Double.valueOf(new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.US)).format(EntityState.getInstance().myDrone.getFlow().getAcresValue())) * 100));
            msg.put("wd", (int) (EntityState.getInstance().work_dis / 10f));
            msg.put("fd", (int) (EntityState.getInstance().fly_dis / 10f));
            msg.put("pv", EntityState.getInstance().myDrone.getFlow().getYunwangData() / 100f);
            msg.put("la", la);
            msg.put("lo", lo);
            msg.put("pd", pd);
            msg.put("duration", (finishTime - startTime) / 60000);
            // If the package info cannot be read, getPackageInfo returns null and this line
            // throws; the outer catch then ends run with nothing saved or sent.
            msg.put("gcs_version", getPackageInfo(context).versionName + "." + getPackageInfo(context).versionCode);

            // The area lists become JSON text stored as string values, so they appear escaped
            // inside the outer object.
            String workAreaLatlng = JSON.toJSONString(EntityState.getInstance().worklalngList);
            String obstacleAreaLatlng = JSON.toJSONString(EntityState.getInstance().obLalngList);
            msg.put("workArea", workAreaLatlng);
            msg.put("obstacleArea", obstacleAreaLatlng);

            String data = new Base64Util().encode(msg.toString());

            // The encrypted name that saveToSDCard gives the file below without GPRS, ending in
            // "&3", the marker that traversalFile later rewrites to &0 (sent) or &2 (queued).
            String filePath = Sms4.sms4Encryption("track_" + (startTime / 100000) + "_" + entity.getSerialNumber() + "_" + Entity.name + "_GCS") + "&3.txt";


            // This check runs before saveToSDCard writes, so it is false when the job-data root
            // was empty, and then no marker is rewritten in this run.
            boolean checkJob = File2Code.checkJobisExit();
            // No file is written when startTime is 0. The GPRS branch keys the file name on the
            // raw startTime, the other branch on startTime / 100000, as filePath does.
            if (startTime != 0) {
                if (EntityState.getInstance().isConnectGPRS) {
                    saveToSDCard(filePath, "&\n" + data + "\n", startTime, entity.getSerialNumber());
                } else {
                    saveToSDCard(filePath, "&\n" + data + "\n", (startTime / 100000), entity.getSerialNumber());
                }
            }

            if (EntityState.getInstance().NetWorkStatues) {

                if (EntityState.getInstance().isConnectGPRS) {
                    // A GPRS link with the network flag set ends the run here and leaves the
                    // file's marker unchanged.
                    return;
                }
                HttpUtil httpUtil = new HttpUtil();
                String response = httpUtil
                        .sendPost(
                                Entity.urlFinish,
                                new FormBody.Builder()
                                        .add("token", TextUtils.isEmpty(driverToken)
                                                ? "0"
                                                : driverToken)
                                        .add("data", data));
                // Success requires the reply to begin with exactly {"errno": 0, with the space
                // included; an empty reply or any other reply counts as failure.
                if (TextUtils.isEmpty(response) || !response.startsWith("{\"errno\": 0"))
                {
                    saveFlightPointToSQL(data);
                    if (checkJob)
                        File2Code.traversalFile(DirectoryPath.getSaveJobData(), filePath, "&2");
                } else {
                    if (checkJob) {
                        Log.e("ida", "结束作业" + filePath);
                        File2Code.traversalFile(DirectoryPath.getSaveJobData(), filePath, "&0");
                    }
                }
            } else {
                saveFlightPointToSQL(data);
                if (checkJob)
                    File2Code.traversalFile(DirectoryPath.getSaveJobData(), filePath, "&2");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Appends input to the job's track file in a folder named after today's date, with a 4G
     * subfolder when GPRS is connected; GPRS names omit the _GCS suffix. It checks the markers &3,
     * &2, &1 and then &0 and appends to the first file found, so a file already marked sent or
     * queued keeps its marker. Nothing is written when external storage is not mounted.
     */
    public static void saveToSDCard(String filename, String input, long time, String serialNumber) {
        String date = new SimpleDateFormat("yyyy-MM-dd").format(new Date(System
                .currentTimeMillis()));
        Log.e("ida", "da" + date);
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            OutputStream outputStream = null;
            try {

                File dir;
                if (EntityState.getInstance().isConnectGPRS) {
                    dir = new File(DirectoryPath.getSaveJobData() + date + "/4G/");
                    if (!dir.exists()) {
                        dir.mkdirs();
                    }
                } else {
                    dir = new File(DirectoryPath.getSaveJobData() + date + "/");
                    if (!dir.exists()) {
                        dir.mkdirs();
                    }
                }

                // 查找已存在的同名作业文件（后缀 &3 到 &0）
                for (int i = 3; i >= 0; i--) {
                    String name = EntityState.getInstance().isConnectGPRS ? Sms4.sms4Encryption("track_" + time + "_" + serialNumber + "_" + Entity.name) + "&" + i + ".txt" :
                            Sms4.sms4Encryption("track_" + time + "_" + serialNumber + "_" + Entity.name + "_GCS") + "&" + i + ".txt";

                    targetFile = new File(dir, name);
                    if (targetFile.exists())
                        break;
                }
                Log.e("ida", "file===" + targetFile.getName());

                // When the search finds nothing, targetFile is left at the &0 name, so it is reset
                // to the &3 name here.
                if (!targetFile.exists()) {
                    if (EntityState.getInstance().isConnectGPRS) {
                        targetFile = new File(dir, Sms4.sms4Encryption("track_" + time + "_" + serialNumber + "_" + Entity.name) + "&3.txt");
                    } else {
                        targetFile = new File(dir, Sms4.sms4Encryption("track_" + time + "_" + serialNumber + "_" + Entity.name + "_GCS") + "&3.txt");
                    }
                }

                // The file is opened in append mode, and input is encoded with the platform
                // default charset.
                outputStream = new FileOutputStream(targetFile, true);
                outputStream.write(input.getBytes());

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    if (outputStream != null) {
                        outputStream.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private PackageInfo getPackageInfo(Context c) {
        PackageInfo packageInfo = null;
        try {
            packageInfo = c.getPackageManager().getPackageInfo(c.getPackageName(),
                    PackageManager.GET_CONFIGURATIONS);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return packageInfo;
    }

    /**
     * Queues msg as a FINISH row and sets the insert flag, which CloudSQLiteServices clears when
     * it stops. That service later posts the row with token "0" rather than driverToken.
     */
    private void saveFlightPointToSQL(String msg) {
        if (msg == null) return;
        ContentValues values = new ContentValues();
        values.put("TYPE", "FINISH");
        values.put("PARAM", msg);
        CloudDatabaseUtil dbUtil = new CloudDatabaseUtil(context, "BoyingCloudData.db", null);
        SQLiteDatabase db = dbUtil.getWritableDatabase();
        db.insert("CloudOfflineInfo", null, values);
        db.close();
        ParamEntity.getInstance(context).setInsertSQLite(true);
    }

    /**
     * Scales by ten and truncates: 2.57 gives 25.
     */
    private int getInt(double d) {
        return (int) (d * 10);
    }

}
