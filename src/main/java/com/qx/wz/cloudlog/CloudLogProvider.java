/*
 * Wraps the WzDBHelper store for one session. Each log line is serialised into a CloudLog JSON row
 * carrying the app key, device id and track id; rows are read back in batches for upload and
 * deleted afterwards. Inserts are capped per one-hour window: mCount is set at construction and
 * can be changed with setCount. Each database call catches Throwable, logs it and returns -1 or
 * null instead of throwing.
 */
package com.qx.wz.cloudlog;

import android.content.Context;

import com.qx.wz.cloudlog.beans.CloudLog;
import com.qx.wz.cloudlog.db.CloudLogDO;
import com.qx.wz.cloudlog.db.WzDBHelper;
import com.qx.wz.common.config.Config;
import com.qx.wz.gson.Gson;
import com.qx.wz.logger.Logger;

import java.util.Date;
import java.util.List;

class CloudLogProvider {
    private final static String TAG = "$CLOUDLOG";

    private Context mContext;
    private String mAppKey;
    private String mDeviceId;
    private long mTrackId;
    /**
     * mCurCount counts inserts accepted since mFirstInsertTime; both reset once an hour has
     * passed.
     */
    private int mCount;
    private int mCurCount;
    private long mFirstInsertTime;
    /**
     * One hour in milliseconds, 3,600,000, the length of a counting window.
     */
    private final long TIME = 1000 * 60 * 60;
    private Gson mGson;

    public CloudLogProvider(Context context,
                            String appKey, String deviceId,
                            long trackId, int count) {
        mAppKey = appKey;
        mDeviceId = deviceId;
        mContext = context;
        mTrackId = trackId;
        mCount = count;
        mGson = new Gson();
    }

    /**
     * mFirstInsertTime starts at 0, so the first call always opens a new window. Example with
     * mCount 500: the 501st insert within the window returns -1 and is not stored until a call at
     * least an hour after the window start resets the counter.
     */
    public long insertCloudLog(String tag, String msg)  {

        try {
            long curTime = System.currentTimeMillis();
            if (curTime - mFirstInsertTime >= TIME) {
                mFirstInsertTime = curTime;
                mCurCount = 0;
            }
            if (mCurCount >= mCount) {
                return -1;
            }
            Logger.d(getLog(tag, msg));
            // Counted before the database write, so a failed write still uses up quota.
            mCurCount++;
            CloudLog cloudLog = new CloudLog(mAppKey, mDeviceId, mTrackId, new Date().getTime(), tag, 1, msg, null);
            String jsonValue = mGson.toJson(cloudLog);
            return WzDBHelper.getInstance(mContext).insertCloudLog(jsonValue);
        } catch (Throwable throwable) {
            loge("-99999", throwable.getMessage());
        }
        return -1;
    }

    /**
     * Returns null, not an empty list, both when Config.RESULTCODE is nonzero and on any error, so
     * callers must check for null.
     */
    public List<CloudLogDO> selectCloudLogs(int limit) {
        
        try {
            if (Config.RESULTCODE != 0) {
                loge("-99998", "resultcode = " + Config.RESULTCODE);
                return null;
            }
            return WzDBHelper.getInstance(mContext).selectCloudLogs(limit);
        } catch (Throwable throwable) {
            loge("-99999", throwable.getMessage());
        }
        return null;
    }

    public long deleteCloudLogs(List<CloudLogDO> cloudLogDOList) {

        try {
            return WzDBHelper.getInstance(mContext).deleteCloudLogs(cloudLogDOList);
        } catch (Throwable throwable) {
            loge("-99999", throwable.getMessage());
        }
        return -1;
    }

    public void deleteAllCloudLogs() {

        try {
            // Removes every stored row, whatever its track id.
            WzDBHelper.getInstance(mContext).deleteAll();
        } catch (Throwable throwable) {
            loge("-99999", throwable.getMessage());
        }
    }

    public void close() {
        try {
            WzDBHelper.getInstance(mContext).close();
        } catch (Throwable throwable) {
            loge("-99999", throwable.getMessage());
        }
    }


    private String getLog(String tag, String line) {
        return String.format(TAG + "," + System.currentTimeMillis() + ",%s,%s", tag, line);
    }

    private void loge(String code, String line) {
        Logger.e(getLog(code, line));
    }

    /**
     * Takes effect on the next insert. The current window's count is kept, so a cap lowered below
     * mCurCount blocks inserts until the window resets.
     */
    public void setCount(int count) {
        mCount = count;
    }
}
