/*
 * Averages a run of GGA fixes into one BLH point and hands it to a SmoothPointListener.
 * setSmoothPointListener stores the quality and count, clears the list, registers
 * SmoothGgaListener with GeneralBluetooth and starts a 2-second timeout timer. The timer's timeout
 * leads back to requestDataAgain. Accepted fixes go into mSmoothGGADataList through
 * smoothAveragePoint until it holds smoothTimes entries. The next fix then unregisters the
 * listener, computes the mean and reports it.
 */
package com.torbetra.bluetooth;

import android.content.Context;

import com.torbetra.model.BLH;
import com.torbetra.model.GGAData;
import com.torbetra.util.L;

import java.util.ArrayList;
import java.util.List;

/**
 * 平滑点辅助类
 */
public class SmoothHelp
{
    private SmoothHelp(Context context)
    {
        mGeneralBluetooth = GeneralBluetooth.getGeneralBluetooth(context);
    }

    /**
     * Lazily created singleton: the context is used only on the first call, and creation is not
     * synchronized.
     */
    public static SmoothHelp getSmoothHelp(Context context)
    {
        if (mSmoothHelp == null)
        {
            mSmoothHelp = new SmoothHelp(context);
        }

        return mSmoothHelp;
    }

    private static SmoothHelp mSmoothHelp = null;

    // 得到平滑点的监听器
    private SmoothPointListener mSmoothPointListener;

    private GeneralBluetooth mGeneralBluetooth = null;

    // 获得星站数据列表的监听器
    private SmoothGgaListener onSmoothListener = new SmoothGgaListener(this);

    // 平滑的质量，默认为1
    int mSmoothQuality = 1;
    // 平滑次数，默认取10次平滑
    int mSmoothTimes = 10;
    // 开始平滑前需要等待的质量合格的数据次数
    int mWaitTimes = 3;
    // 用来存放平滑点的列表
    private List<GGAData> mSmoothGGADataList = new ArrayList<GGAData>();
    // 用来控制蓝牙请求的定时器
    TimeoutTimer timeOut;

    private BLH mSmoothBLH = new BLH();
    GGAData mSmoothGga;

    // 超时的消息
    public static final int TIMEOUTMSG = 2;

    /**
     * 平滑平均点
     *
     * @param gga gga
     * @param quality quality
     * @param smoothTimes smoothTimes
     */
    final void smoothAveragePoint(GGAData gga, int quality, int smoothTimes)
    {
        // Fixes are added while fewer than smoothTimes are held; the next call after the list
        // fills computes the average. With the default of 10, the eleventh accepted call averages.
        int size = mSmoothGGADataList.size();
        L.i("==OnSmoothListener==SmoothList size:" + size);
        if (size < smoothTimes)
        {
            int ret = isRightData(gga.getQualityFactor(), quality);
            if (ret != 0)
            {
                return;
            }
            // A fix is accepted only if it passes isRightData and its differential age is at most
            // 5.
            float age = gga.getDiffAge();

            // 差分龄期大于五秒就不要
            if (age <= 5)
            {
                mSmoothGGADataList.add(gga);

                L.i("==smoothAveragePoint==mSmoothGga:" + mSmoothGga);
            }
        }
        else if (size == smoothTimes)
        {
            // The GGA listener is removed before averaging, so no new fix can grow the list past
            // smoothTimes and trigger a second report.
            mGeneralBluetooth.removeOnGetGGAListener(onSmoothListener);

            // Only reachable when smoothTimes is 0 and the list is empty, which avoids dividing by
            // zero.
            if (size == 0)
            {
                return;
            }

            BLH tempBLH = new BLH();
            for (GGAData aGga : mSmoothGGADataList)
            {
                tempBLH.B += aGga.getCoordB();
                tempBLH.L += aGga.getCoordL();
                // Each height adds the ellipsoidal height of mSmoothGga, the most recent fix, not
                // that of the stored fix. So the mean height is the mean of getCoordH() plus that
                // one value. For example, heights 10 and 12 with an ellipsoidal height of 30 give
                // (40 + 42) / 2 = 41.
                tempBLH.H += aGga.getCoordH() + mSmoothGga.getEllipsoidalHeight();
            }

            int pointCount = mSmoothGGADataList.size();
            L.i("==OnSmoothListener1==size:" + pointCount + "==OnSmoothListener==mTempBLH.B:" + tempBLH.B + "==mTempBLH.L:" + tempBLH.L + "==mTempBLH.H:" + tempBLH.H);

            // mSmoothBLH is reused, so the listener receives the same object on each run.
            mSmoothBLH.B = tempBLH.B / pointCount;
            mSmoothBLH.L = tempBLH.L / pointCount;
            mSmoothBLH.H = tempBLH.H / pointCount;

            L.i("==OnSmoothListener==mSmoothBLH.B:" + mSmoothBLH.B + "==mSmoothBLH.L:" + mSmoothBLH.L + "==mSmoothBLH.H:" + mSmoothBLH.H);

            if (mSmoothPointListener != null)
            {
                mSmoothPointListener.onGetSmoothPoint(mSmoothBLH);
            }
        }
    }

    /**
     * 获得平滑得到的点的数据的列表
     *
     * @return 平滑得到的点的数据的列表
     */
    public List<GGAData> getSmoothGGADataList()
    {
        // Returns the live list, so callers' changes affect the smoothing in progress.
        return mSmoothGGADataList;
    }

    /**
     * 判断数据是否是正确的
     *
     * @return 0 or 1
     */
    protected int isRightData(int quality, int index)
    {
        // Both codes are mapped to ranks: 1 and 7 to 1, 2 to 3, 9 to 4, 5 to 5 and 4 to 6. An
        // unlisted fix quality becomes -1, so it always fails against a required rank of 0 or
        // more. The result is 1 (reject) when the fix ranks below the required level. For example,
        // quality 5 against required 4 gives 5 < 6, which returns 1, while quality 4 against 4
        // returns 0.
        int res;
        int currentStatus = -1;

        switch (quality)
        {
            case 1:
                currentStatus = 1;
                break;

            case 2:
                currentStatus = 3;
                break;

            case 9:
                currentStatus = 4;
                break;

            case 5:
                currentStatus = 5;
                break;

            case 4:
                currentStatus = 6;
                break;

            case 7:
                currentStatus = 1;
                break;
        }

        // 未列出的质量等级按原值比较
        int currentIndex = index;

        switch (index)
        {
            case 1:
                currentIndex = 1;
                break;

            case 2:
                currentIndex = 3;
                break;

            case 9:
                currentIndex = 4;
                break;

            case 5:
                currentIndex = 5;
                break;

            case 4:
                currentIndex = 6;
                break;
        }

        if (currentStatus < currentIndex)
        {
            res = 1;
        }
        else
        {
            res = 0;
        }
        L.i("isRightData : " + res);
        return res;
    }

    /**
     * 去清除获得星站列表的监听
     */
    public void removeSmoothPointListener()
    {
        // Stops feeding fixes and empties the list; the timeout timer is not touched here.
        mGeneralBluetooth.removeOnGetGGAListener(onSmoothListener);
        mSmoothGGADataList.clear();
    }

    /**
     * 再次请求数据
     */
    public void requestDataAgain(int maxTime)
    {
        // With setMaxTimes(2), the first timeout restarts the timer and requests data, and the
        // second timeout (count 2) stops the retries.
        if (maxTime >= timeOut.getMaxTimes())
        {
            return;
        }
        // Passing false keeps the timeout count, so retries add up toward maxTimes.
        timeOut.restartTimer(false);

        if (mGeneralBluetooth != null)
        {
            mGeneralBluetooth.requestData();
        }

        L.i("SmoothHelp TIMEOUT requestDataAgain ");
    }

    /**
     * @param smoothGGADataList smoothGGADataList
     */
    public void setSmoothGGADataList(List<GGAData> smoothGGADataList)
    {
        // Swaps the list reference; a later clear() in setSmoothPointListener or
        // removeSmoothPointListener clears the supplied list.
        this.mSmoothGGADataList = smoothGGADataList;
    }

    /**
     * 设置平滑点的监听并开始平滑
     *
     * @param quality quality
     * @param smoothTimes smoothTimes
     * @param listener listener
     */
    @SuppressWarnings("rawtypes")
    public void setSmoothPointListener(int quality, int smoothTimes, SmoothPointListener listener)
    {
        mSmoothQuality = quality;
        mSmoothTimes = smoothTimes;
        // The listener is removed before it is set again, and the list is cleared before
        // registering, so fixes from an earlier run aren't carried over.
        mGeneralBluetooth.removeOnGetGGAListener(onSmoothListener);

        this.mSmoothPointListener = listener;
        mSmoothGGADataList.clear();

        mGeneralBluetooth.setOnGetGGAListener(onSmoothListener);

        // 初始化2秒超时请求
        timeOut = new TimeoutTimer(SmoothHelp.this, new SmoothTimeoutListener(SmoothHelp.this));
        timeOut.setTimeOutPeriod(2 * 1000);
        timeOut.setMaxTimes(2);
        timeOut.startTimer();
        // The quality countdown restarts at 3 for each new run.
        mWaitTimes = 3;
    }

    /**
     * 请求数据超时的监听
     */
    public interface OnTimeout
    {
        /**
         * 请求数据超时
         *
         * @param timeOut 超时次数
         */
        void notifyTimeOut(int timeOut);
    }

}
