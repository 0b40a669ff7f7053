/*
 * Builds signed REST URLs. It assembles the path /rest/<api>/ak/<appKey>, signs it with a
 * timestamp taken from server time when available, and returns an http URL on the switcher's host
 * at port 8000 with the signature as the _sign query parameter.
 */
package com.qx.wz.biznet.util;

import com.milafen.android.net.WzSdkSwitcher;
import com.qx.wz.biznet.QxHttp;
import com.qx.wz.sign.SignOptions;
import com.qx.wz.sign.SignUtil;
import com.qx.wz.utils.ObjectUtil;

public final class HttpUtil {

    public static final String PROTOCOL = "rest";
    public static final String KEY_TYPE = "ak";
    public static final String SIGNATURE = "_sign";
    public static final String SERVER_PORT = ":8000";

    public static String getUrl(SignOptions options) throws Exception {
        ObjectUtil.checkNonNull(options);
        StringBuilder sb = new StringBuilder();
        sb.append("/");
        sb.append(PROTOCOL);
        sb.append("/");
        sb.append(options.getApi() + "/" + KEY_TYPE + "/");
        sb.append(options.getAppKey());
        // The path goes into the options before createSign, so SignUtil.buildSignature sees it.
        options.setSignPath(sb.toString());
        String signature = createSign(options);
        return "http://" + WzSdkSwitcher.getInstance().getServerHost() + SERVER_PORT + sb.toString() + "?_sign=" + signature;
    }

    public static String createSign(SignOptions options) throws Exception {
        ObjectUtil.checkNonNull(options);
        String mTimestamp = String.valueOf(System.currentTimeMillis());
        long serverTime;
        // Polls at most five times, 100 ms apart, so the caller may block about half a second
        // before settling on the local clock.
        int times = 0;
        // Wait briefly for the server time; fall back to the local clock if it is still unknown
        while ((serverTime = ServerTimeUtil.getTime()) == ServerTimeUtil.NO_GET_SERVER_TIME && times < 5) {
            Thread.sleep(100);
            times++;
        }
        if (serverTime != ServerTimeUtil.NO_GET_SERVER_TIME) {
            mTimestamp = String.valueOf(serverTime);
        }
        // The same timestamp is stored on the service and in the options that get signed.
        QxHttp.SERVICE.setTimestamp(mTimestamp);
        options.setTimestamp(mTimestamp);
        return SignUtil.buildSignature(options);
    }

}
