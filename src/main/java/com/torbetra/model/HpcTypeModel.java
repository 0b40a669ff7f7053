/*
 * Decides from the device model name whether the handset supports a differential radio link,
 * checking a list of new boards first and a list of old boards second. Both checks strip spaces
 * from the model and then compare it exactly.
 */
package com.torbetra.model;

import android.content.Context;

import com.torbetra.util.L;
import com.torbetra.util.SystemUtil;

//用来判断手机使用什么型号,是否支持HiTarget的差分
public class HpcTypeModel {
    // HW:hardware
    public static final String HW_MODEL_QMINI_A7 = "QminiA7";
    public static final String HW_MODEL_QMINI_A7T = "QminiA7T";
    public static final String HW_MODEL_QMINI_A5 = "QminiA5";
    public static final String HW_MODEL_QMINI_A9 = "QminiA9";
    public static final String HW_MODEL_QMINI_A3_UAV = "QminiA3(UAV)";
    public static final String HW_MODEL_QMINI_A7W = "QminiA7W";
    public static final String HW_MODEL_QMINI_A3W = "QminiA3W";

    public static final String HW_MODEL_QMINI_A3B = "QminiA3(B)";
    public static final String HW_MODEL_QMINI_A3BT = "QminiA3(B)T";

    public static final String HW_MODEL_QMINI_A5T = "QminiA5T";
    public static final String HW_MODEL_QMINI_A7_UAV = "QminiA7(UAV)";

    //是否支持差分
    public static boolean isSupportedDiffUart(Context context) {
        boolean bRet = false;
        //是否支持新版的差分
        bRet = isSupportedNewRadio(context);
        if (bRet == true) {
            return true;
        }

        //是否支持旧版的差分
        bRet = isSupportedOldRadio(context);
        if (bRet == true) {
            return true;
        }
        return false;
    }

    //判断是否是新板，内置的差分
    public static boolean isSupportedNewRadio(Context context){
        boolean bRet = false;
        // Spaces are removed, so "Qmini A7W" matches QminiA7W; letter case must still match
        // exactly.
        String model = SystemUtil.getModel(context).replaceAll(" ", "");
        L.i("HpcTypeModel isSupportedNewRadio model: " + model);

        if (model.equals(HW_MODEL_QMINI_A7W)) {
            bRet = true;
        } else if (model.equals(HW_MODEL_QMINI_A3W)) {
            bRet = true;
        } else if (model.equals(HW_MODEL_QMINI_A7_UAV)) {
            bRet = true;
        } else if (model.equals(HW_MODEL_QMINI_A3_UAV)) {
            bRet = true;
        }
        return bRet;
    }

    //判断是否是老版的差分
    public static boolean isSupportedOldRadio(Context context){
        boolean bRet = false;
        String model = SystemUtil.getModel(context).replaceAll(" ", "");
        L.i("HpcTypeModel isSupportedOldRadio model: " + model);

        // Only QminiA7, QminiA3(B) and a blank name pass here; names such as QminiA5, QminiA9 or
        // QminiA7T fail both checks.
        if (model.equals(HW_MODEL_QMINI_A7)) {
            bRet = true;
        } else if (model.equals(HW_MODEL_QMINI_A3B)) {
            bRet = true;
            L.i("HpcTypeModel isSupportedOldRadio is HW_MODEL_QMINI_A3B");
        } else if (model.equals("")) {
            bRet = true;
            L.i("HpcTypeModel isSupportedOldRadio model is null");
        }
        return bRet;
    }
}
