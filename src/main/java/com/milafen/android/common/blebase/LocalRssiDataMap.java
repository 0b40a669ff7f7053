/*
 * Keeps recent RSSI samples per MAC address in one process-wide instance and turns them into a
 * report string. addDeviceRssi offsets each reading by 200, passes it through that device's Filter
 * (a DummyFilter, so unchanged), subtracts the offset again and appends it to a short per-device
 * list, recording the arrival time in a separate map. getRssiMap averages each device's samples
 * younger than 5 seconds, keeps averages above -93, joins them as mac#rssi pairs separated by $,
 * and clears all state once it has produced a non-empty result. removeOldDevices drops devices
 * that sent nothing for more than 10 seconds; the mutating methods and getRssiMap's averaging pass
 * all lock on the instance.
 */
package com.milafen.android.common.blebase;

import com.milafen.android.common.util.Ulog;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/***
 * 维护rssi信号强度和邻居个数
 */
public class LocalRssiDataMap {

    /**
     * A device's list is trimmed as soon as its size reaches this value, so after each add it
     * holds at most 4 samples.
     */
    static final int MaxList = 5;
    /**
     * A device's average must be strictly greater than this value to appear in the report.
     */
    private final static int MIN_SIGNAL = -93;
    /**
     * Samples whose age is 5000 ms or more are left out of the average; clearHisRssi uses the same
     * cutoff for update times.
     */
    private final static int FILTER_INTERVAL = 5 * 1000;
    /**
     * These three values are handed to each new filter's constructor; DummyFilter ignores them.
     */
    private double constantVoltage = 140;
    private double measurementNoise = 0.1;
    private double processNoise = 0.01;
    private DecimalFormat df = new DecimalFormat("#0.000");
    public static final int BleScanPerTime = 300;
    /**
     * Samples per MAC, oldest first, already converted back to the original RSSI scale.
     */
    private Map<String, ArrayList<RssiData>> deviceRssiList = new Hashtable<String, ArrayList<RssiData>>();
    /**
     * Arrival time of each MAC's latest sample; removeOldDevices decides expiry from this map
     * alone.
     */
    private Map<String, Date> deviceRssiUpdateTime = new ConcurrentHashMap<String, Date>();
    /**
     * One filter per MAC, created with the first sample and reused for later ones, so any filter
     * state is kept per device.
     */
    private Map<String, Filter> kalmanFilterMap = new Hashtable<String, Filter>();

    /**
     * 设备最大保存时间 10秒
     */
    private static final long MAX_ALIVE_TIME = 10000L;

    private static LocalRssiDataMap instance = new LocalRssiDataMap();
    /**
     * 相同设备最多保存个数
     */
    private static final int MAX_DEVICE_RSSI_COUNT = 4;
    private final static String tag = "LocalRssiDataMap";
    /**
     * 添加底值
     */
    private final static int addedValue = 200;

    private LocalRssiDataMap() {
    }

    public void run() {
        while (true) {
            try {
                Thread.sleep(FILTER_INTERVAL);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    public static LocalRssiDataMap getInstance() {
        return instance;
    }

    /**
     * Drops the sample lists of devices whose last update is more than 5 s old, then empties the
     * whole update-time map.
     */
    protected void clearHisRssi() {
        // Iterates over a copy so entries can be removed from the live map inside the loop.
        Map<String, Date> updateTimesCopy = new HashMap<String, Date>(this.deviceRssiUpdateTime);
        Date date;
        for (String device : updateTimesCopy.keySet()) {
            date = this.deviceRssiUpdateTime.get(device);
            if (System.currentTimeMillis() - date.getTime() > FILTER_INTERVAL) {
                Ulog.d(tag, "清理失效信标:" + device);
                this.deviceRssiList.remove(device);
                this.deviceRssiUpdateTime.remove(device);
            }
        }
        // Every update time is dropped here, including fresh ones, so removeOldDevices will not
        // expire a remaining device until it reports again.
        this.deviceRssiUpdateTime.clear();
    }

    /**
     * RSSI+ADDED_VALUE，避免滤波后RSSI为负。
     */
    public void addDeviceRssi(String mac, Double rssi) {
        // Locks the instance, the same monitor used by removeOldDevices, the synchronized
        // clearRssiMap and getRssiMap's averaging pass.
        synchronized (this) {
            double diff = rssi;
            // Example: -70 becomes 130 here, passes the filter unchanged and is stored as -70
            // again.
            diff = diff + addedValue;
            ArrayList<RssiData> deviceList = this.deviceRssiList.get(mac);
            long time = System.currentTimeMillis();
            // First sample for this MAC: a filter, a list and an update time are created together.
            if (deviceList == null) {// 新设备
                deviceList = new ArrayList<RssiData>();
                Filter filter = new DummyFilter(constantVoltage, measurementNoise, processNoise);
                double filterRssi = filter.doFilter(diff);
                filterRssi = filterRssi - addedValue;
                RssiData data = new RssiData();
                data.rssi = filterRssi;
                data.time = time;
                deviceList.add(data);
                this.kalmanFilterMap.put(mac, filter);
                this.deviceRssiList.put(mac, deviceList);
                this.deviceRssiUpdateTime.put(mac, new Date());
            } else {
                // A MAC has a filter whenever it has a list: both are added together, and every
                // path that removes a filter also removes the list.
                Filter filter = this.kalmanFilterMap.get(mac);
                Double filterRssi = filter.doFilter(diff);
                RssiData data = new RssiData();
                data.rssi = filterRssi - addedValue;
                data.time = time;
                deviceList.add(data);
                // Trace: a list holding 4 samples grows to 5 on add, reaches the limit and loses
                // its oldest entry, returning to 4.
                if (deviceList.size() >= MaxList) {
                    deviceList.remove(0);
                }
                this.deviceRssiUpdateTime.put(mac, new Date());
            }
        }
    }

    /**
     * 移除过时的设备
     */
    public void removeOldDevices() {
        // Works on a copy of the entries so the live maps can be changed during the loop.
        synchronized (this) {
            Set<Map.Entry<String, Date>> deviceList = new HashSet<Map.Entry<String, Date>>(deviceRssiUpdateTime.entrySet());
            // 删除
            for (Map.Entry<String, Date> entry : deviceList) {
                // 和当前时间比较，过期发现信标组除掉
                if (entry.getValue().before(new Date(System.currentTimeMillis() - MAX_ALIVE_TIME))) {
                    deviceRssiUpdateTime.remove(entry.getKey());
                    deviceRssiList.remove(entry.getKey());
                    this.kalmanFilterMap.remove(entry.getKey());
                }
            }
        }
    }

    /**
     * 清理信标数据
     */
    private synchronized void clearRssiMap() {
        this.deviceRssiList.clear();
        this.deviceRssiUpdateTime.clear();
        this.kalmanFilterMap.clear();
    }

    /**
     * 获取rssi数据，拼接为 mac#rssi$ 形式的字符串
     *
     * @return
     */
    public String getRssiMap() {
        Map<String, Double> map = new Hashtable<String, Double>();
        StringBuffer builder = new StringBuffer();
        boolean set = false;
        synchronized (this) {
            int index;
            double avgRssi;
            double sum;
            long maxTime;
            long time;
            for (String mac : this.deviceRssiList.keySet()) {
                set = false;
                ArrayList<RssiData> deviceList = this.deviceRssiList.get(mac);
                sum = 0;
                index = 0;
                // Averages over a copy so the loop reads a fixed set of samples.
                List<RssiData> copyList = new ArrayList<RssiData>(deviceList);
                maxTime = Long.MAX_VALUE;
                time = new Date().getTime();
                for (RssiData data : copyList) {
                    // 延迟<FILTER_INTERVAL
                    if (time - data.time < FILTER_INTERVAL) {
                        sum += data.rssi;
                        index++;
                        if (data.time < maxTime) {
                            maxTime = data.time;
                        }
                        set = true;
                    }
                }
                // Devices with no sample in the window get no entry. Example: -70, -72 and -74 in
                // the window give an average of -72.
                if (set && index > 0) {
                    avgRssi = sum / index;
                    map.put(mac, avgRssi);
                }
            }
        }
        // Formatting happens outside the lock, on the local map filled above.
        List<Map.Entry<String, Double>> lst = new ArrayList<Map.Entry<String, Double>>(map.entrySet());
        // 指定设备，将rssi信息连接起来
        double rssi;
        int truncatedRssi;
        String mac;
        int size = lst.size();
        for (int i = 0; i < size; i++) {
            mac = lst.get(i).getKey();
            rssi = lst.get(i).getValue();
            // The cast truncates toward zero, for example -72.6 becomes -72; the threshold test
            // below uses the unrounded value, so -92.5 is reported as -92 while -93.0 is dropped.
            truncatedRssi = (int) rssi;
            if (rssi > MIN_SIGNAL) {
                builder.append(mac + "#" + truncatedRssi + "$");
            }
        }
        // Each appended entry contains at least "#" and "$", so a length of 0 or 1 means nothing
        // was appended.
        if (builder.length() <= 1) {
            Ulog.i("ROCK getRssiMap", "空的" + "\n");
            return "";
        }
        String result = builder.toString();
        // Strips the trailing separator, for example "aa#-70$bb#-80$" becomes "aa#-70$bb#-80".
        result = result.substring(0, result.length() - 1);
        // Only a non-empty report clears the stored samples, filters and update times.
        clearRssiMap(); // 清空记录
        Ulog.i("ROCK getRssiMap", result + "\n");
        return result;
    }
}
