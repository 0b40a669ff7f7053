/*
 * Loads a versioned native signing library once, when the class initializes, and records the
 * outcome in a shared status code. Callers read that status through isLibLoadedSuccess or
 * getsCode. buildSignature checks the key and secret, then calls native code only when the status
 * is NORMAL, passing the method, the parameter map, the bytes of any "extra" value and the
 * timestamp.
 */
package com.qx.wz.wznativeglue;

import android.util.Log;

import java.util.Map;

public class WzNativeGlueUtil {
    /**
     *生成正确的签名
     */
    public static final int NORMAL = 0;

    /**
     * 生成签名错误，该错误提示签名无法验证
     */
    public static final int VERSIONWRONG = 1;

    /**
     *生成签名错误，该错误提示签名无法验证
     */
    public static final int NOSO = 2;

    /**
     * 生成签名状态码
     */
    private static int sCode = NORMAL;




    static {
        // The version picks both the library name and the value the native side must report; a
        // blank one aborts class initialization, so every later use of the class fails.
        final String libVersion = getSoVersion();
        if(isEmpty(libVersion)){
            throw new IllegalArgumentException("so verion is null");
        }
        try {
            // The library name is "qxsignature-v" followed by the version, which Android resolves
            // to a lib-prefixed .so file.
            System.loadLibrary("qxsignature-v"+libVersion);
        } catch (Throwable t) {
            sCode = NOSO;
            Log.e("QXLOG","load signature failed");
        }

        // This runs even after a failed load; the native call then throws, so a failed check
        // leaves VERSIONWRONG in place of NOSO.
        try {
            if (!libVersion.equals(nativeVersion())) {
                sCode = VERSIONWRONG;
                Log.e("QXLOG","so version is wrong");
            }
        } catch (Throwable e) {
            sCode = VERSIONWRONG;
            Log.e("QXLOG","so version is wrong");
        }
    }

    static native String nativeVersion();

    static native String nativeUnknow0(String appSecret, String method, String param, byte[] extraParams, String timestamp);

    public static native String nativeUnknow1(String appSecret, String method, Object params, byte[] extraParams, String timestamp);
    /**
     * 判断so是否加载成功
     * @return true 加载成功 false 加载失败
     */
    public static boolean isLibLoadedSuccess() {
        // Only NORMAL counts as loaded; either error code makes buildSignature return null.
        boolean state = sCode==NORMAL?true:false;
        return state;
    }

    /**
     * 生成签名字符串
     * @param method 调用方法
     * @param param 传递参数
     * @param timestamp 时间戳
     * @param appKey 用户签名key
     * @param appSecret 用户签名密钥
     * @return 用户签名
     */
    public static String buildSignature(String method, Map<String,String> param,String timestamp,String appKey, String appSecret) throws Exception {
        // Credentials are checked before library state, so a blank key or secret throws even when
        // the library is not loaded.
        if(isEmpty(appKey)||isEmpty(appSecret)){
            throw new IllegalArgumentException("Invalid appKey or appSecret");
        }
        String signature = null;
        if(!isLibLoadedSuccess()){
            return signature;
        }

        // appKey goes no further; only the secret reaches native code.
        signature=callUnknow1(method,param,timestamp,appSecret);
        return signature;
    }

    /**
     * 调用底层提供方法
     * @param method 调用方法
     * @param param 传递参数
     * @param timestamp 时间戳
     * @param appSecret 用户签名密钥
     * @return 用户签名
     */
    private static String callUnknow0(String method, Map<String,String> param,String timestamp, String appSecret){
        String extra= "";
        StringBuilder sb = new StringBuilder();
        if(param!=null){
            // The "extra" entry is kept out of the string; for {a=1, extra=x} the string is "a=1&"
            // and the bytes are "x" in the default charset. Order follows map iteration.
            for(Map.Entry<String,String> entry : param.entrySet()){
                if("extra".equals(entry.getKey())){
                    extra = entry.getValue();
                }else {
                    sb.append(entry.getKey());
                    sb.append("=");
                    sb.append(entry.getValue());
                    sb.append("&");
                }
            }

        }
        return nativeUnknow0(appSecret,method,sb.toString(),extra.getBytes(),timestamp);
    }

    /**
     * 调用底层提供方法
     * @param method 调用方法
     * @param param 传递参数
     * @param timestamp 时间戳
     * @param appSecret 用户签名密钥
     * @return 用户签名
     */
    private static String callUnknow1(String method, Map<String,String> param,String timestamp, String appSecret) {
        String extra= "";
        StringBuilder sb = new StringBuilder();
        if(param!=null){
            for(Map.Entry<String,String> entry : param.entrySet()){
                if("extra".equals(entry.getKey())){
                    extra = entry.getValue();
                }else {
                    sb.append(entry.getKey());
                    sb.append("=");
                    sb.append(entry.getValue());
                    sb.append("&");
                }
            }

        }
        // The whole map, including its "extra" entry, is passed as an Object.
        return nativeUnknow1(appSecret,method,param,extra.getBytes(),timestamp);
    }

    /**
     * 判断字符串是否为空或空串
     */
    private static boolean isEmpty(String str) {
        if (str == null)
            return true;
        // Trimming makes a whitespace-only string count as empty.
        if ("".equals(str.trim())) {
            return true;
        }
        return false;
    }


    /**
     * 获取加密so库状态
     * @return 加密so库状态
     */
    public static int getsCode() {
        // The value is fixed once class initialization ends.
        return sCode;
    }

    /**
     * 获取Java层版本号
     * @return 版本号
     */
    public static String getVersion() {
        return "1.1.0";
    }

    /**
     * 获取so库版本号
     * @return 版本号
     */
    public static String getSoVersion() {
        return "1.1.0";
    }

}
