/*
 * Tracks server time without trusting the wall clock. init fetches the server's time once and
 * records the device's elapsed-since-boot time at that moment. getTime then adds the time elapsed
 * since. Both values start at -1 and are reset to -1, and getTime reports -1 unless both are set.
 */
package com.qx.wz.biznet.util;

import com.milafen.android.net.WzSdkSwitcher;
import android.content.Context;
import android.os.SystemClock;

import com.qx.wz.biznet.QxHttp;
import com.qx.wz.biznet.callback.StringCallback;
import com.qx.wz.biznet.exception.QxException;
import com.qx.wz.utils.NetUtil;
import com.qx.wz.utils.ObjectUtil;
import com.qx.wz.utils.StringUtil;

import java.util.concurrent.CountDownLatch;

public class ServerTimeUtil {
    public static final long NO_GET_SERVER_TIME = -1;

    private static volatile long sUbootTime = NO_GET_SERVER_TIME;
    private static volatile long serviceTime = NO_GET_SERVER_TIME;

    /**
     * Blocks the caller until the request succeeds or fails. Returns true only when a numeric
     * reply was stored, and false when offline, on error, or when the body is blank or not
     * numeric.
     */
    public static boolean init(Context context, String ak) {
        ObjectUtil.checkNonNull(context, "Context is null!");
        StringUtil.checkNotBlank(ak, "ak is null!");
        // Clearing first means a failed init leaves no stale time behind, so getTime returns -1.
        clear();
        if (NetUtil.isNetConnected(context)) {
            final CountDownLatch countDownLatch = new CountDownLatch(1);
            try {
                QxHttp.SERVICE.get().url("http://" + WzSdkSwitcher.getInstance().getServerHost() + "/" + HttpUtil.PROTOCOL + "/sys.time" + "/sik/" + ak)
                        .build().execute(new StringCallback() {
                    @Override
                    public void onSuccess(String data) {
                        if (StringUtil.isNotBlank(data) && StringUtil.isNumeric(data)) {
                            serviceTime = Long.parseLong(data);
                            sUbootTime = SystemClock.elapsedRealtime();
                        }
                        countDownLatch.countDown();
                    }

                    @Override
                    public void onError(QxException error) {
                        countDownLatch.countDown();
                    }
                });
            } catch (Exception e) {
                // If building or starting the request throws, the latch is released here so that
                // await cannot wait forever.
                countDownLatch.countDown();
            }
            try {
                countDownLatch.await();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            if ((serviceTime != NO_GET_SERVER_TIME) && (sUbootTime != NO_GET_SERVER_TIME)) return true;
        }
        return false;
    }

    public static long getTime() {
        if ((serviceTime == NO_GET_SERVER_TIME) || (sUbootTime == NO_GET_SERVER_TIME))
            return NO_GET_SERVER_TIME;
        else
            return SystemClock.elapsedRealtime() - sUbootTime + serviceTime;
    }

    public static void clear() {
        serviceTime = NO_GET_SERVER_TIME;
        sUbootTime = NO_GET_SERVER_TIME;
    }

}
