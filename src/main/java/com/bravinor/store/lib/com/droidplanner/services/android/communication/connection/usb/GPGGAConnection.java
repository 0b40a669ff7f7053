/*
 * Turns raw receiver bytes into position, solution and DOP callbacks: each chunk is decoded as
 * UTF-8 and split on newlines, and each line starting with $GNGGA is split on commas, parsed and
 * passed to the registered DataCallBack. Fields are dropped while no callback has been set through
 * setDataCallBack.
 */
package com.bravinor.store.lib.com.droidplanner.services.android.communication.connection.usb;

import android.content.Context;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.util.regex.Pattern;

public class GPGGAConnection {
    Context context;
    DataCallBack dataCallBack;

    public GPGGAConnection(Context context) {
        this.context = context;
    }

    public void handlerData(byte[] data) {
        // Empty chunks are ignored; a chunk may hold several lines, and each matching line
        // triggers its own callbacks.
        if (data.length < 1) return;
        String result = byte2String(data);
        Log.e("zjh", "读取数据为:"+result);
        if (result.contains("$GNGGA")) {
            String[] strs = result.split("\n");
            for (int i = 0; i < strs.length; i++) {
                if (strs[i].startsWith("$GNGGA")) {
                    setGPGGAData(strs[i].split(","));
                }
            }
        }
    }

    //解析GGA语句的各字段并回调
    public void setGPGGAData(String[] strData) {
        // At least ten fields are required so that index 9 exists; an empty field skips only the
        // callback that uses it. S at index 3 negates latitude and W at index 5 negates longitude,
        // and index 9 is passed as height.
        if (dataCallBack == null || strData == null) return;
        if (strData.length > 9) {
            if (!strData[2].equals("") && !strData[4].equals("") && !strData[9].equals("")) {
                dataCallBack.posllhDataUpdate(("S".equals(strData[3]) ? -1 : 1) * formatCoord(stringToDouble(strData[2])), ("W".equals(strData[5]) ? -1 : 1) * formatCoord(stringToDouble(strData[4])), stringToDouble(strData[9]));
            }
            if (!strData[6].equals("") && !strData[7].equals("")) {
                dataCallBack.solDataUpdate(strData[6], stringToDouble(strData[7]));
            }
            if (!strData[8].equals("")) {
                dataCallBack.dopDataUpdate(stringToDouble(strData[8]));
            }
        }
    }

    //byte转String
    private String byte2String(byte[] data) {
        // If decoding fails, the empty string is returned, and handlerData then finds no sentence
        // in it.
        String result = new String();
        try {
            result = new String(data, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return result;
    }

    //String类型转double  不是数字格式则返回0
    private double stringToDouble(String data) {
        // Only an optional leading sign followed by digits and dots passes, so a value such as 12A
        // yields 0.
        if (data == null || data.equals("")) return 0d;
        Pattern integerPattern = Pattern.compile("^[-\\+]?[\\d]*$");
        Pattern decimalPattern = Pattern.compile("^[-\\+]?[.\\d]*$");
        if (integerPattern.matcher(data).matches() || decimalPattern.matcher(data).matches()) {
            return Double.parseDouble(data);
        }
        return 0d;
    }

    //设置回调数据接口
    public void setDataCallBack(DataCallBack callBack) {
        this.dataCallBack = callBack;
    }

    //数据回调接口
    public interface DataCallBack {
        /*解算状态*/
        void solDataUpdate(String solstatus, double diffTime);

        /**
         * @param lat    纬度
         * @param lon    经度
         * @param height 高度
         */
        void posllhDataUpdate(double lat, double lon, double height);

        void dopDataUpdate(double hDop);
    }

    //度分格式(ddmm.mmmm)转换为度
    private double formatCoord(double coord) {
        // For 3958.1234, scaled is 395812340; the int part of scaled / 1e7 gives 39, and scaled %
        // 1e7, about 5812340, divided by 60 and 100000 adds about 0.9687, for a result of about
        // 39.9687.
        double scaled = coord * 100000;
        return (int) (scaled / 1e7) + scaled % 1e7 / 60.0 / 100000.0;
    }



}
