/*
 * Validates the options, then hands the app secret, sign path, params map, the bytes of any
 * "extra" param and the timestamp to WzNativeGlueUtil.nativeUnknow1. Its result is returned
 * unchanged as the signature. The version getters return fixed strings that TrackThread reports.
 */
package com.qx.wz.sign;

import com.qx.wz.utils.ObjectUtil;
import com.qx.wz.utils.StringUtil;
import com.qx.wz.wznativeglue.WzNativeGlueUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * Signature util.
 */
public final class SignUtil {
    public static final String TAG = "SignUtil";

    public static String buildSignature(SignOptions options) {
        // Validation runs in this order before anything is read for the native call.
        ObjectUtil.checkNonNull(options, "The SignOptions is null");
        StringUtil.checkNotBlank(options.getAppKey(), "The AppKey is null");
        StringUtil.checkNotBlank(options.getAppSecret(), "The AppSecret is null");
        StringUtil.checkNotBlank(options.getTimestamp(), "The Timestamp is null");

        Map<String, String> allParams = options.getParams();
        String appSecret = options.getAppSecret();
        String signPath = options.getSignPath();
        String timestamp = options.getTimestamp();

        StringBuilder sbParams = new StringBuilder();
        // Starts empty, so when no "extra" key exists the native call receives a zero-length byte
        // array; getBytes uses the platform default charset.
        String extra = "";
        if (allParams != null) {
            for (Map.Entry<String, String> entry : allParams.entrySet()) {
                if ("extra".equals(entry.getKey())) {
                    extra = entry.getValue();
                } else {
                    sbParams.append(entry.getKey()).append("=").append(entry.getValue()).append("&");
                }
            }
        } else {
            // A null map is replaced so the native call always receives a map object.
            allParams = new HashMap<>();
        }
        String origin = WzNativeGlueUtil.nativeUnknow1(appSecret, signPath, allParams, extra.getBytes(), timestamp);
        return origin;
    }

    /**
     * Constant value; TrackThread sends it as signature_so_version in its extras JSON.
     */
    public static String getSoVersion() {
        return "1.1.0";
    }

    public static String getJarVersion() {
        return "1.1.0";
    }
}
