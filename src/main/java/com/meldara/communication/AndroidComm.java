/*
 * Makes the platform's own GPS provider usable as a communication channel: open registers for
 * location updates and NMEA callbacks, and onNmeaReceived passes every sentence on to the
 * registered INmeaListener objects. Correction data passed to write is forwarded to the device's
 * diff serial port, which is fetched from CommHub.device on first use and released by close. On
 * the first sentence, eligible hardware is sent a version query once, and replies that arrive
 * within three seconds set CommHub.moduleType. reconnect is close followed by open.
 */
package com.meldara.communication;

import android.content.Context;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.meldara.code.dev.SerialPort;
import com.meldara.communication.listener.INmeaListener;
import com.meldara.communication.object.EnumDeviceType;
import com.meldara.communication.object.EnumModuleType;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Android设备自带gps数据获取类
 */
class AndroidComm extends AbstractCommunication implements GpsStatus.NmeaListener, LocationListener, Serializable {

    /**
     * 上下文对象
     */
    private Context ctx = null;

    /**
     * Set on the first NMEA sentence whether or not the query could be sent, so the module query
     * is attempted at most once per instance.
     */
    private boolean hasCheckMoudle = false;

    private LocationManager locationManager;

    // 查询模块类型
    private long checkMoudleTime = 0;
    /**
     * Stays true while a version-query reply is awaited; checkMoudleTime marks when the query was
     * sent, and the window lasts FINAL_CHECK_MOUDLE_WAIT_TIME milliseconds.
     */
    private boolean waitDMResponse = false;
    private static final int FINAL_CHECK_MOUDLE_WAIT_TIME = 3000;

    /**
     * NMEA数据监听器
     */
    private List<INmeaListener> dataListeners = new ArrayList<INmeaListener>();

    /**
     * 差分端口
     */
    private SerialPort serialPort = null;

    /**
     * 实例化一个Android设备自带gps数据获取类
     *
     * @param ctx 上下文对象{@link android.content.Context}
     */
    public AndroidComm(@NonNull Context ctx) {
        // Keeping the application context means this object does not hold the caller's Activity
        // alive.
        this.ctx = ctx.getApplicationContext();
    }

    /**
     * 向GNSS接收机输入差分数据
     *
     * @param data   差分数据
     * @param offset 起始位
     * @param count  长度
     * @return true-写入成功，false-写入失败
     */
    @Override
    public boolean write(byte[] data, int offset, int count) {
        if (data == null || data.length < 1) {
            return false;
        }
        // Correction data is only forwarded after a successful open, even though it goes to a
        // serial port and not to the location provider.
        if (!this.mIsOpen) {
            return false;
        }
        try {
            if (serialPort == null) {
                if (CommHub.device == null) {
                    return false;
                }
                // The diff port is fetched lazily and cached until close; if it cannot be fetched,
                // every write fails until one call finds it.
                this.serialPort = CommHub.device.getDiffPort();
            }
            if (serialPort == null) {
                return false;
            }
            serialPort.write(data, offset, count);
            return true;
        } catch (Exception ex) {
        }
        return false;
    }

    /**
     * 添加NMEA数据监听器
     *
     * @param listener NMEA数据监听器 -@link{INmeaListener}
     */
    public void addDataListener(INmeaListener listener) {
        // Duplicates and null are ignored, so a listener receives each sentence once.
        if (listener != null && !dataListeners.contains(listener)) {
            dataListeners.add(listener);
        }
    }

    /**
     * 移除NMEA数据监听器
     *
     * @param listener NMEA数据监听器 -@link{INmeaListener}
     */
    public void removeDataListener(INmeaListener listener) {
        if (listener != null && dataListeners.contains(listener)) {
            dataListeners.remove(listener);
        }
    }

    /**
     * 获取设备类型，固定为SYSTEM
     */
    @Override
    public String getDeviceSetting() {
        return EnumDeviceType.SYSTEM.name();
    }

    /**
     * 不做任何设置
     *
     * @return 始终为true
     */
    @Override
    public boolean setDeviceSetting(String deviceCode) {
        return true;
    }

    /**
     * 不提供输入流
     *
     * @return null
     */
    @Override
    public InputStream getInputStream() {
        return null;
    }

    /**
     * 不提供输出流
     *
     * @return null
     */
    @Override
    public OutputStream getOutputStream() {
        return null;
    }

    /**
     * 打开通道
     *
     * @return true-open成功，false-open失败
     */
    @Override
    public boolean open() {
        mIsOpen = false;
        this.locationManager = (LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE);
        // Without a GPS provider the channel stays closed and open returns false.
        List<String> list = this.locationManager.getAllProviders();
        if (!list.contains(LocationManager.GPS_PROVIDER)) {
            return mIsOpen;
        }
        // A zero interval and zero distance keep the provider running at full rate, which keeps
        // the NMEA callbacks flowing.
        this.locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, this);
        this.locationManager.addNmeaListener(this);
        this.mIsOpen = true;
        return this.mIsOpen;
    }

    /**
     * 关闭通道
     */
    @Override
    public void close() {
        if (this.serialPort != null) {
            this.serialPort.close();
            this.serialPort = null;
        }
        if (this.locationManager != null) {
            this.locationManager.removeUpdates(this);
            this.locationManager.removeNmeaListener(this);
        }
        this.locationManager = null;
        this.mIsOpen = false;
    }

    /**
     * 收到Gps数据的回调函数
     *
     * @param timestamp 时间戳-系统时间
     * @param nmea      Nmea数据
     */
    @Override
    public void onNmeaReceived(long timestamp, String nmea) {
        if (TextUtils.isEmpty(nmea)) {
            return;
        }

        if (waitDMResponse) {
            Date now = new Date();
            // Replies are matched only within 3000 ms of the query; the first sentence after the
            // window ends the wait, and no module type is recorded.
            if (now.getTime() - checkMoudleTime <= FINAL_CHECK_MOUDLE_WAIT_TIME) {
                // A reply that names one module family is further split by a second version
                // substring, and the wait ends even if neither substring matches; a reply naming
                // the other module family sets DM.
                if (nmea.contains("OEM615") || nmea.contains("OEM617")) {
                    if (nmea.contains("0G050")) {
                        CommHub.moduleType = EnumModuleType.CM_Without_Static;
                    } else if (nmea.contains("0G550")) {
                        CommHub.moduleType = EnumModuleType.CM_With_Static;
                    }
                    waitDMResponse = false;
                } else if (nmea.contains("BX220")) {
                    CommHub.moduleType = EnumModuleType.DM;
                    waitDMResponse = false;
                }
            }
            else
            {
                waitDMResponse = false;
            }
        }
        /**
         * 通知NMEA数据监听器收到数据
         */
        for (INmeaListener listener : dataListeners) {
            if (listener != null) {
                listener.onReceived(nmea);
            }
        }

        if (!hasCheckMoudle) {
            if (CommHub.device != null && CommHub.device.isQpadX5() && CommHub.device.getDataPort() != null) {
                try {
                    // The query goes out on the data port, and its reply comes back through this
                    // same callback as an NMEA line, where the block above matches it.
                    CommHub.device.getDataPort().writeLine("log version");
                    // 查询模块类型，等待应答
                    checkMoudleTime = new Date().getTime();
                    waitDMResponse = true;
                }
                catch (IOException ioe)
                {
                    ioe.printStackTrace();
                }
                catch (IllegalAccessException iae)
                {
                    iae.printStackTrace();
                }
            }
            hasCheckMoudle = true;
        }
    }

    /**
     * 定位提供者状态变化回调，此功能暂不实现
     *
     * @param s       定位提供者名
     * @param i       状态
     * @param bundle  附加信息
     */
    @Override
    public void onStatusChanged(String s, int i, Bundle bundle) {
    }

    /**
     * 定位信息变化的回调，此功能暂不实现
     *
     * @param location 定位信息
     */
    @Override
    public void onLocationChanged(Location location) {
    }

    /**
     * 定位提供者启用回调，此功能暂不实现
     *
     * @param s 定位提供者名
     */
    @Override
    public void onProviderEnabled(String s) {
    }

    /**
     * 定位提供者禁用回调，此功能暂不实现
     *
     * @param s 定位提供者名
     */
    @Override
    public void onProviderDisabled(String s) {
    }

    /**
     * 重新打开通道
     *
     * @return true-打开成功，false-打开失败
     */
    @Override
    public boolean reconnect() {
        // Closing first removes the existing registrations and the serial port, so open does not
        // register this listener twice.
        this.close();
        return this.open();
    }

}
