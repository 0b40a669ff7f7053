/*
 * Queues device error logs and uploads them in the background through the app service's
 * addAppLogInfo. sendError builds an SdkLogInfo from its arguments plus device and app details and
 * appends it to a shared list. It then submits this object as a task to a cached thread pool. Each
 * run takes one entry from the head of the list and sends it, and one run is submitted per entry.
 */
package com.qx.wz.sdk.rtcm;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.milafen.android.common.util.PublicLib;
import com.qx.wz.pop.PopApiServiceFactory;
import com.qx.wz.pop.rpc.common.Protocol;
import com.qx.wz.pop.rpc.dto.SdkLogInfo;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * @Title: SendErrorToService.java
 * @Package com.qx.wz.sdk.rtcm
 * @Description: 发送错误日志到服务器
 */
public class SendErrorToService implements Runnable {

    ExecutorService   mExecutors;
    /**
     * Shared between the caller's thread and pool threads. Both sides also lock on the list
     * itself, which is the same monitor the synchronized wrapper uses.
     */
    List<SdkLogInfo>  mList;
    PopApiServiceFactory mService;
    Context           mContext;
    boolean           mSend;
    long              mNtripId;
    String            mAppKey;


    /**
     * 发送错误日志
     *
     * @param context app的上下文
     */
    public SendErrorToService(long ntripid,String appKey, String pd, String pwd, Context context) {
        mContext = context;
        mAppKey=appKey;
        mNtripId=ntripid;
        mExecutors = Executors.newCachedThreadPool();
        mList = Collections.synchronizedList(new LinkedList<>());
        // Created once with the REST protocol and the given credentials, then reused by every run.
        mService=PopApiServiceFactory.getInstance(Protocol.REST,appKey,pd,pwd,context);
    }

    /**
     * 开启发送 线程
     *
     * @param extra 额外信息
     */
    public void sendError(String modelNo, String error,String extra, String rtcmtype,String gngga) {
        SdkLogInfo log = new SdkLogInfo();
        log.setLogTime(getDataLong("yyyyMMddHHmmss"));
        log.setDeviceId(modelNo);
        log.setAppKey(mAppKey);
        log.setAppPackName(PublicLib.getAppPackageName(mContext));
        log.setAppVersion(PublicLib.getVersionName(mContext));
        //获取相关机型
        String sysVersion = getPhoneSysVersion();
        log.setDeviceSysVersion(sysVersion);
        log.setModel(getPhoneType());
        log.setLogType(error);
        log.setLogContent(extra);
        // For example, ntrip id 7, gngga "A" and rtcmtype "B" give "ntrip=7,rtcm A B". The id is
        // read at this point, so a later setNtripId leaves queued entries unchanged.
        log.setExtras("ntrip="+mNtripId+",rtcm "  + gngga+ " "  +rtcmtype) ;

        synchronized (mList) {
            mList.add(log);
        }

        // Entries are removed oldest first, but several pool threads may upload at once and finish
        // in any order.
        mExecutors.execute(this);

    }

    /**
     * 以数字形式获取按格式输出的当前时间
     *
     * @param dateFormat 日期格式
     * @return 格式化后的时间数字，失败时为0
     */
    private long getDataLong(String dateFormat) {
        // With "yyyyMMddHHmmss" the result has 14 digits, well within the range of a long. A
        // pattern that yields non-digits makes parseLong throw, and 0 is returned.
        try {
            SimpleDateFormat sdf = new SimpleDateFormat(dateFormat);
            Date date = new Date();
            String str = sdf.format(date);
            return Long.parseLong(str);
        } catch (Exception e) {
            return 0;
        }
    }

    private String getIMEI(Context context) {
        String device_id = "";

        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        try {
            // If the phone-state permission is missing, this throws SecurityException and the
            // empty string is returned.
            device_id = tm.getDeviceId();
        } catch (SecurityException e) {
        }
        return device_id;
    }

    /**
     * 获取手机的机型
     */
    private String getPhoneType() {
        return Build.MODEL == null ? "" : Build.MODEL;
    }

    /**
     * 获取手机的系统版本
     */
    private String getPhoneSysVersion() {

        // No separator is added, so release "9" gives "Android9".
        return "Android" + Build.VERSION.RELEASE;

    }

    /**
     * 获取用户的手机号
     */

    private String getPhoneNum(Context ctx) {
        String num = "";
        TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
        num = tm.getLine1Number();
        // getLine1Number may return null, which is mapped to the empty string.
        num = num == null ? "" : num;
        return num;
    }

    @Override
    public void run() {

        try {
            SdkLogInfo log;
            synchronized (mList) {
                // Each run is paired with one earlier add, so the list is normally non-empty here.
                // An exception from the removal or the upload is caught, and the entry is not put
                // back.
                log = mList.remove(0);

            }
            if (log != null) {
                mSend = true;
                mService.getAppService().addAppLogInfo(log);
                mSend = false;
            }
        } catch (Exception e) {

        }
    }

    public void setNtripId(long ntripid) {
        mNtripId=ntripid;
    }
}
