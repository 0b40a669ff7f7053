/*
 * Builds a map of device facts (imei, cpu, vendor, model, OS level, phone number), plus the names
 * of the accelerometer and gyroscope reported by the sensor service. init fills the map once and
 * getData returns that same map. Entries with an empty value are left out. Any exception during
 * init is logged, and the map keeps whatever was added before it.
 */
package com.qx.wz.collect.dal;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Build;
import android.text.TextUtils;

import com.qx.wz.bizutils.BLog;
import com.qx.wz.collect.utils.PhoneInfoUtil;

import java.util.HashMap;
import java.util.List;

/**
 * 辅助设备
 */
public class AssistModel extends ManagerModel<SensorManager,HashMap<String,String>>{

    private HashMap<String, String> data;
    private String[] imei;
    private String[] cpu;//cpu型号
    private String[] acc;
    private String[] gyro;
    private String[] vendor;//手机厂商
    private String[] model;
    private String[] os;
    private String[] tel;

    protected AssistModel(Context context) {
        super(context,Context.SENSOR_SERVICE);
    }

    protected AssistModel(Context context, SensorManager manager) {
        super(context, manager);
    }

    @Override
    public void init(Context context, SensorManager manager) {
        super.init(context, manager);
        try{
            // A new map is made on each init call, so initialising again discards the earlier
            // entries.
            data = new HashMap<>();
            imei = new String[]{"imei", PhoneInfoUtil.getImei(context)};
            addNotEmpty(data,imei);
            cpu = new String[]{"cpu", PhoneInfoUtil.getCpuAbi()};
            addNotEmpty(data,cpu);
            vendor = new String[]{"vendor", Build.BRAND};
            addNotEmpty(data,vendor);
            model = new String[]{"model",Build.MODEL};
            addNotEmpty(data,model);
            // SDK_INT is stored as its decimal string; level 29 becomes "29".
            os = new String[]{"os", ""+Build.VERSION.SDK_INT};
            addNotEmpty(data,os);
            tel = new String[]{"tel",PhoneInfoUtil.getLine1Number(context)};
            addNotEmpty(data,tel);

            // Without a sensor manager the map keeps only the device facts gathered above.
            if (manager == null){
                return;
            }

            List<Sensor> sensors = manager.getSensorList(Sensor.TYPE_ALL);
            if (sensors != null && sensors.size() > 0){
                for (Sensor sensor : sensors) {
                    if (sensor == null){
                        continue;
                    }
                    // If several sensors of one type appear before both kinds are found, the later
                    // name overwrites the earlier one under the same key.
                    if (sensor.getType() == Sensor.TYPE_ACCELEROMETER){
                        //acc accelerometer sensor
                        acc = new String[]{"acc", sensor.getName()};
                        addNotEmpty(data,acc);
                    }else if (sensor.getType() == Sensor.TYPE_GYROSCOPE){
                        //gyro
                        gyro = new String[]{"gyro", sensor.getName()};
                        addNotEmpty(data,gyro);
                    }

                    // Stops walking the sensor list as soon as both an accelerometer name and a
                    // gyroscope name are recorded.
                    if (acc != null && gyro != null){
                        return;
                    }
                }
            }

        }catch (Exception e){

            BLog.e(TAG,e.toString());
        }



    }

    @Override
    public HashMap<String, String> getData() {
        // Null until init runs.
        return data;
    }

    /**
     * Adds only a two-element pair whose key and value are both non-empty, so a null imei or phone
     * number just leaves that key absent.
     */
    private void addNotEmpty(HashMap<String,String> dataList, String[] pair){
        if (dataList != null && pair != null && pair.length == 2 && !TextUtils.isEmpty(pair[0]) && !TextUtils.isEmpty(pair[1])){
            dataList.put(pair[0], pair[1]);
        }
    }
}
