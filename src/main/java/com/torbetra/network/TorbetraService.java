/*
 * Bridges a native networking library to Java: it loads the library, keeps the two handles
 * returned by startup and startupYun, and exposes static native calls for client connections,
 * packet handling and cloud message formatting. Its public on* methods take connection results and
 * decoded device data. They copy settings into the shared CommandStructure and forward results to
 * the single write, read, update and cloud callbacks. GGA, GST, GSA and satellite data go out to
 * registered listener lists, each through a snapshot copy that swallows or logs listener
 * exceptions so one failure does not stop the rest. Code reaches the instance through
 * getTorbetraService, which creates it lazily.
 */
package com.torbetra.network;

import com.torbetra.cloud.CloudClient;
import com.torbetra.command.CommandStructure;
import com.torbetra.command.OnGGARawListener;
import com.torbetra.command.OnGetGGAListener;
import com.torbetra.command.OnGetGSAListener;
import com.torbetra.command.OnGetGSTListener;
import com.torbetra.command.ReadCommandCallback;
import com.torbetra.command.UpdateCmdCallback;
import com.torbetra.command.WriteCommandCallback;
import com.torbetra.listener.OnSatelliteListener;
import com.torbetra.model.Dop;
import com.torbetra.model.GGAData;
import com.torbetra.model.GST;
import com.torbetra.model.ParamSetting;
import com.torbetra.model.Satellite;
import com.torbetra.util.L;
import com.torbetra.util.Logger;
import com.torbetra.util.U;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * @desc 客户端连接接收器
 */
public class TorbetraService {

    /**
     * Shared instance handed out by getTorbetraService; null until that method is first called.
     */
    private static TorbetraService mTorbetraService;
    
    /**
     * Each callback slot holds one receiver; a later setter call replaces the earlier one, and
     * while a slot is null its events are dropped.
     */
    private OnCloudListener mOnCloudListener;
    private WriteCommandCallback mWriteCmdCallback;
    private ReadCommandCallback mReadCmdCallback = null;
    private UpdateCmdCallback mUpdateCmdCallback;

    /**
     * The listener lists keep insertion order, and each holds a listener at most once because the
     * add methods check contains first.
     */
    private List<OnGetGGAListener> onGetGGAListeners = new ArrayList<OnGetGGAListener>();
    private List<OnGGARawListener> mOnGGARawListeners = new ArrayList<OnGGARawListener>();
    private List<OnGetGSTListener> mOnGetGSTListeners = new ArrayList<OnGetGSTListener>();
    private List<OnGetGSAListener> mOnGetGSAListeners = new ArrayList<OnGetGSAListener>();
    private List<OnSatelliteListener> mOnSatelliteListeners = new ArrayList<OnSatelliteListener>();

    /**
     * Handle returned by startup(this) in the constructor and zero before that; the tcp/ip natives
     * take it as their delegate argument.
     */
    public long mDelegate = 0;
    /**
     * Handle returned by startupYun(this) in the constructor, kept apart from mDelegate.
     */
    public long mDelegateYun = 0;
    /**
     * Overwritten by onReceive, onConnect and (only when a cloud listener is set) onResults, so it
     * holds the id from the most recent of those calls.
     */
    public int mConnid = 0;//连接ID
    /**
     * Filled in the constructor from CommandStructure.getCommandStructure(); onLocation, onCaster,
     * onMainframe, onStationNumber and onGGA write into it without a null check.
     */
    public CommandStructure mCommandStructure = null;

    static {
        // Runs once when the class is initialised, before any native method can be called; if the
        // library cannot be found, class initialisation fails with UnsatisfiedLinkError.
        System.loadLibrary("znetsocket");// 加载znetsocket库
    }

    ////////// native tcp/ip api ////////////////////////////////////////////
    public static native long startup(Object arg);

    public static native int cleanup(long delegate);

    public static native int appendClient(long delegate, String host,
            int port, String username, String password, String mountpoint,
            int type, int flag);

    public static native int removeClient(long delegate, int connid);

    public static native int packetProtocol(long delegate, int flag, int type,
            int connid, byte[] data, int nbytes);

    public static native int unpackCommand(long delegate, byte[] data,
            int nbytes);

    public static native int updateReceive(long delegate, int connid, int nbyte);

    public static native byte[] packetCommand(long delegate, String cmd);

    ////////// native cloud api ////////////////////////////////////////////
    public static native long startupYun(Object arg);

    public static native int cleanupYun(long delegate);

    public static native int formatLocation(long delegate, double latidude,
            double longitude, double height, double hef, double altitude,
            int ecutoff, int refer, int range);

    public static native int formatCaster(long delegate, String host, int port,
            String user, String pwd, String mountpoint, int typ);

    public static native int formatMainframe(long delegate, int modem, int port,
            int mode);

    public static native int formatStationNumber(long delegate, String number);

    public static native int formatRegistDev(long delegate, String devSN);

    public static native int formatUpdataFm(long delegate, int type, String version, int size, String mo5, int fragment, int state, byte[] data, int nbytes);

    public static native int formatDiffData(long delegate, int type, byte[] data, int nbytes);

    public static native int getStatus(long delegate, int stu);
    
    /**
     * The first call runs the constructor, and so both native startups; later calls return that
     * same object. The constructor is public, so new TorbetraService() elsewhere creates a
     * separate instance with its own native handles.
     */
    public static TorbetraService getTorbetraService(){
        if(mTorbetraService == null){
            mTorbetraService = new TorbetraService();
        }
        return mTorbetraService;
    }

    /**
     * Both native startups receive this instance, startup before startupYun. mCommandStructure has
     * to be set before any on* handler that writes into it is invoked.
     */
    public TorbetraService() {
        super();
        this.mDelegate = startup(this);
        this.mDelegateYun = startupYun(this);
        mCommandStructure = CommandStructure.getCommandStructure();
    }

    /**
     * Receives onWriteResults from onResults for successful Get* replies and from onStationNumber
     * for a blank base id.
     */
    public void setWriteCmdCallback(WriteCommandCallback cmdCallback) {
        this.mWriteCmdCallback = cmdCallback;
    }

    /**
     * Receives the onLocation, onCaster, onMainframe and onStationNumber calls, each made only
     * after the values are stored in mCommandStructure.
     */
    public void setReadCmdCallback(ReadCommandCallback cmdCallback) {
        this.mReadCmdCallback = cmdCallback;
    }
    
    /**
     * Notified only for "GetUpdateFm" results in onResults, with any result code.
     */
    public void setUpdateCmdCallback(UpdateCmdCallback updateCmdCallback) {
        mUpdateCmdCallback = updateCmdCallback;
    }

    /**
     * onReceive forwards packets, and passes them on to CloudClient, only while this listener is
     * non-null.
     */
    public void setOnCloudListener(OnCloudListener mOnCloudListener) {
        this.mOnCloudListener = mOnCloudListener;
    }

    /**
     * A null listener is ignored, and a listener already present (by equals) is not added again,
     * so it is never notified twice for one fix.
     */
    public void addGetGGAListener(OnGetGGAListener getGGAListener) {
        if (getGGAListener == null)
            return;
        if (!onGetGGAListeners.contains(getGGAListener)) {
            onGetGGAListeners.add(getGGAListener);
        }
    }

    /**
     * Removal matches by equals; removing a listener that is not registered changes nothing.
     */
    public void removeGetGGAListener(OnGetGGAListener getGGAListener) {
        if (getGGAListener == null)
            return;
        onGetGGAListeners.remove(getGGAListener);
    }

    public void clearGetGGAListener() {
        onGetGGAListeners.clear();
    }

    /**
     * 添加获取GGA原数据监听
     * 
     * @param ggaRawListener
     */
    public void addOnGGARawListener(OnGGARawListener ggaRawListener) {
        if (ggaRawListener == null)
            return;
        if (!mOnGGARawListeners.contains(ggaRawListener)) {
            mOnGGARawListeners.add(ggaRawListener);
        }
    }

    /**
     * 移除获取GGA原数据监听
     * 
     * @param ggaRawListener
     */
    public void removeOnGGARawListener(OnGGARawListener ggaRawListener) {
        if (ggaRawListener == null)
            return;
        mOnGGARawListeners.remove(ggaRawListener);

    }

    /**
     * 清除获取GGA原数据监听
     */
    public void clearOnGGARawListener() {
        mOnGGARawListeners.clear();
        // Also sets isFirst, so the next onRawGSV call restarts the GSV analysis timer from that
        // moment.
        this.isFirst = true;
    }

    /**
     * 添加获取GST数据的监听
     * 
     * @param getGSTListener
     */
    public void addOnGetGSTListener(OnGetGSTListener getGSTListener) {
        if (getGSTListener == null)
            return;
        if (!mOnGetGSTListeners.contains(getGSTListener)) {
            mOnGetGSTListeners.add(getGSTListener);
        }
    }

    /**
     * 移除获取GST数据的监听
     * 
     * @param getGSTListener
     */
    public void removeOnGetGSTListener(OnGetGSTListener getGSTListener) {
        if (getGSTListener == null)
            return;
        mOnGetGSTListeners.remove(getGSTListener);

    }

    /**
     * 清除获取GST数据的监听
     */
    public void clearOnGetGSTListener() {
        mOnGetGSTListeners.clear();
    }

    /**
     * 添加获取GSA原数据监听
     * 
     * @param getGSAListener
     */
    public void addOnGetGSAListener(OnGetGSAListener getGSAListener) {
        if (getGSAListener == null)
            return;
        if (!mOnGetGSAListeners.contains(getGSAListener)) {
            mOnGetGSAListeners.add(getGSAListener);
        }
    }

    /**
     * 移除获取GSA原数据监听
     * 
     * @param getGSAListener
     */
    public void removeOnGetGSAListener(OnGetGSAListener getGSAListener) {
        if (getGSAListener == null)
            return;
        mOnGetGSAListeners.remove(getGSAListener);

    }

    /**
     * 清除获取GSA原数据监听
     */
    public void clearOnGetGSAListener() {
        mOnGetGSAListeners.clear();
    }

    /**
     * 添加获取卫星的监听
     * 
     * @param mOnSatelliteListener
     */

    public void addSatelliteListener(OnSatelliteListener mOnSatelliteListener) {
        if (mOnSatelliteListener == null)
            return;
        if (!mOnSatelliteListeners.contains(mOnSatelliteListener)) {
            mOnSatelliteListeners.add(mOnSatelliteListener);
        }
    }

    /**
     * 移除卫星的监听
     * 
     * @param mOnSatelliteListener
     */
    public void removeSatelliteListener(OnSatelliteListener mOnSatelliteListener) {
        if (mOnSatelliteListener == null)
            return;
        if (mOnSatelliteListeners.contains(mOnSatelliteListener)) {
            mOnSatelliteListeners.remove(mOnSatelliteListener);
        }
    }

    /**
     * 清除卫星的监听
     */
    public void clearSatelliteListener() {
        mOnSatelliteListeners.clear();
    }

    /**
     * Returns the structure obtained in the constructor, or null if that lookup gave null.
     */
    public CommandStructure getCommandStructure() {
        if (mCommandStructure != null) {
            return mCommandStructure;
        }
        return null;
    }
    
    /**
     * mConnid is stored even without a cloud listener. With one, the listener sees the packet
     * first and CloudClient.dispatchPacket gets it second; without one, neither sees it.
     */
    public void onReceive(int connid, int nbyte, int type, byte[] data, int mainVer) {
        mConnid = connid;
        if(mOnCloudListener != null){
            this.mOnCloudListener.onReceive(connid, nbyte, type, data, mainVer);
            CloudClient.getInstance().dispatchPacket(type, data);
        }
    }

    public void onCloud(String searchdev, int deviceid, String devname, String devtype, int devattribute, int devstatus){
        // Only prints the device search name and device name to standard output; nothing is stored
        // or forwarded.
        System.out.println("------onResults:" + searchdev  + ":" + devname);
    }

    /**
     * Maps a query name to the setter name reported to the write callback. For example
     * "GetDeviceParam" with code 0 gives onWriteResults("setMainframe", 0). For the first four
     * names a nonzero code gives no write callback. "GetRegistDev" and "GetUpdateFm" forward
     * whatever code arrives.
     */
    public void onResults(int connid, String searchdev, int code){
        L.i("-=onResults===>connid : " + connid + "==message : " + searchdev + "==result : " + code);
        if (mOnCloudListener != null) {
            mConnid = connid;
            mOnCloudListener.onResults(connid, searchdev, code);
        }

        // searchdev is dereferenced here, so it must be non-null even when no cloud listener is
        // set.
        if (searchdev.equals("GetDeviceParam")) {
            if (code==0) {
                if (mWriteCmdCallback!=null) {
                    mWriteCmdCallback.onWriteResults("setMainframe", code);
                }                
            }            
        } else if (searchdev.equals("GetBaseStation")) {
            if (code==0) {
                if (mWriteCmdCallback != null) {
                    mWriteCmdCallback.onWriteResults("setLocation", code);
                }
            }            
        }else if(searchdev.equals("GetDataLink")){
            if (code==0) {
                if (mWriteCmdCallback != null) {
                    mWriteCmdCallback.onWriteResults("setCaster", code);
                }
            }            
        }else if(searchdev.equals("GetCustomMade")){
            if (code==0) {
                if (mWriteCmdCallback != null) {
                    mWriteCmdCallback.onWriteResults("setStationNumber", code);
                }
            }            
        } else if (searchdev.equals("GetRegistDev"))  {            
            if (mWriteCmdCallback != null) {
                mWriteCmdCallback.onWriteResults("SetRegistDev", code);
            }
        } else if (searchdev.equals("GetUpdateFm")) {
            if (mUpdateCmdCallback != null) {
                mUpdateCmdCallback.onUpdateCmd("SetUpdateFm", code);
            }
        }
        
    }
    
    public void onLocation(double latidude, double longitude, double heigth, double hef, double altitude, int ecutoff, int range, int refType, String mainVer){
        L.i("TorbetraService onLocation:baseB:"+latidude + "==baseL:"+longitude + "==baseH:"+heigth + "==AntennaH:"+altitude + "==refType:" + refType);
        // Parameters map onto the structure as: hef to BaseUH, altitude to BaseAntH, range to
        // GGAHz. refType and mainVer are stored here but are not passed to the read callback.
        mCommandStructure.setBaseB(latidude);
        mCommandStructure.setBaseL(longitude);
        mCommandStructure.setBaseH(heigth);
        mCommandStructure.setBaseUH(hef);
        mCommandStructure.setBaseAntH(altitude);
        mCommandStructure.setEcutOff(ecutoff);
        mCommandStructure.setGGAHz(range);
        mCommandStructure.setRefType(refType);
        mCommandStructure.setGpsFirmWare(mainVer);
        L.i("TorbetraService onLocation mainVer:" + mainVer);
        
        if (mReadCmdCallback != null) {
            mReadCmdCallback.onLocation(latidude, longitude, heigth, hef, altitude, ecutoff, range);
        }
    }
    
    public void onCaster(String ip, int port, String user, String pwd, String node, int serverType) {
        // Stored before notifying, so a read callback that queries mCommandStructure sees the new
        // caster settings.
        mCommandStructure.setIP(ip);
        mCommandStructure.setUser(user);
        mCommandStructure.setPort(port);
        mCommandStructure.setPwd(pwd);
        mCommandStructure.setNode(node);
        mCommandStructure.setGprsServerType(serverType);
        if (mReadCmdCallback != null) {
            mReadCmdCallback.onCaster(ip, port, user, pwd, node, serverType);
        }
    }

    public void onMainframe(int modem, int port, String searchdev, boolean devattribute, int devstatus,
            int devtype,int attructureBase, String date, double  Voltage, double devBattery,int build, int needCmd) {
        // modem sets the work mode and port the data link mode; the other parameters fill serial
        // number, versions, board fields and the overdue flag.
        mCommandStructure.setDataLinKMode(port);
        mCommandStructure.setWorkMode(modem);
        mCommandStructure.setSn(searchdev);
        mCommandStructure.setHardwareVersion(devtype);
        // The firmware value is carried in tenths, e.g. devstatus 25 becomes version 2.5.
        mCommandStructure.setFirmwareVersion((devstatus / 10.0));
        mCommandStructure.setProductTypeSub(attructureBase);
        mCommandStructure.setOEMBoardStyle(build);
        mCommandStructure.setBoardType(needCmd);
        mCommandStructure.setOverdue(devattribute);

        // Only an 8-character yyyyMMdd string is parsed. Out-of-range parts are clamped
        // separately: year 0 becomes 1970, month 13 becomes 1, day 99 becomes 1.
        if (date.length() == 8) {
            int yy = Integer.parseInt(date.substring(0, 4));
            int mm = Integer.parseInt(date.substring(4, 6));
            int dd = Integer.parseInt(date.substring(6, 8));
            if (yy < 1970 || yy> 2999) {
                yy = 1970;
            }
            if (mm < 1 || mm > 12) {
                mm = 1;
            }
            if (dd < 1 || dd > 31) {
                dd = 1;
            }

            try {
                // The Date(year-1900, month-1, ...) constructor uses the local time zone and is
                // lenient, so day 31 in a 30-day month rolls into the next month; 23:59:59 marks
                // the end of that day.
                mCommandStructure.setRegistedDate(new Date(yy - 1900, mm - 1, dd, 23, 59, 59));
                Date d=mCommandStructure.getRegistedDate();
                U.getTime(d);
            } catch (Exception e) {
                // If building or reading back the date throws, the registration date falls back to
                // the epoch, Date(0).
                mCommandStructure.setRegistedDate(new Date(0));
            }        
            
        } else {
            // Any string that is not 8 characters long also gives the epoch as the registration
            // date.
            mCommandStructure.setRegistedDate(new Date(0));
        }

        mCommandStructure.setVoltageValue(Voltage);
        mCommandStructure.setBatteryPresent(devBattery);

        // The read callback receives only modem and port; the other values are available through
        // mCommandStructure.
        if (mReadCmdCallback != null) {
            mReadCmdCallback.onMainframe(modem, port);
        }
    }
    
    public void onStationNumber(String baseID) {

        L.i("TorbetraService onStationNumber baseID:"+ baseID + "-len:" +baseID.length());

        // For a blank id after trim, a device that cannot read the radio base id reports
        // setStationNumber as success (0) to the write callback. Either way the method returns, so
        // a blank id never overwrites the stored one.
        if (baseID.trim().equals("")) {
            if (!getCommandStructure().isSupportReadRadioBaseId()) {
                // 没有报文回复-电台基站assic码为0
                if (mWriteCmdCallback != null) {
                    mWriteCmdCallback.onWriteResults("setStationNumber", 0);
                }
            }
            return;
        }

        mCommandStructure.setUhfBaseID(baseID);
        
        if (mReadCmdCallback != null) {
            mReadCmdCallback.onStationNumber(baseID);
        }
    }
    
    public void onConnect(int connid, String searchdev, int deviceid, int devname) {
        L.i("-=onConnect===>connId : " + connid + "==remoteHost : " + searchdev + "==remotePort : " + deviceid + "==localPort:" + devname);

        // The connection id is recorded before CloudClient is marked logged in and told that the
        // server is connected.
        mConnid = connid;

        CloudClient.getInstance().loggedIn = true;
        CloudClient.getInstance().getCloudImp().onConnectServer();

    }


    public void onGGA(String timeUTC, double latidude, String latidudeStr, double longitude, String longitudeStr,
            int qualityFactor, int satelliteNumber, float precisionFactor, double baseH, double baseUH, int ageDiff,
            int baseNumber) {

        // A fresh GGAData is built on each call, and every listener for that fix receives the same
        // object.
        GGAData mNewData = new GGAData();
        mNewData.setTimeUTC(timeUTC);
        // The UTC time also goes into the shared structure, so readers of CommandStructure see the
        // latest fix time.
        mCommandStructure.setTimeUTC(timeUTC);
        mNewData.setCoordB(latidude);
        mNewData.setLatitudeStr(latidudeStr);
        mNewData.setCoordL(longitude);
        mNewData.setLongitudeStr(longitudeStr);
        mNewData.setQualityFactor(qualityFactor);
        mNewData.setSatelliteNumber(satelliteNumber);
        mNewData.setPrecisionFactor(precisionFactor);
        mNewData.setCoordH(baseH);
        mNewData.setEllipsoidalHeight(baseUH);
        mNewData.setDiffAge(ageDiff);
        mNewData.setBaseNumber(baseNumber);

        // The ellipsoidal height is also pushed into ParamSetting on every GGA fix, with or
        // without listeners.
        ParamSetting.getParamSetting().setBaseUH(baseUH);

        if (onGetGGAListeners != null && onGetGGAListeners.size() > 0) {
            int size = onGetGGAListeners.size();
            // Listeners are called from a copy, so one that adds or removes listeners during its
            // callback does not disturb this loop; size was read before copying and equals the
            // copy's length.
            List<OnGetGGAListener> copy = new ArrayList<OnGetGGAListener>();
            for (OnGetGGAListener mOnGetGGAListener : onGetGGAListeners) {
                copy.add(mOnGetGGAListener);
            }
            for (int i = 0; i < size; i++) {
                try {
                    // An exception from one listener is swallowed silently, and the remaining
                    // listeners are still called.
                    copy.get(i).onGetNew(mNewData);
                } catch (Exception e) {
                }
            }
            copy.clear();
        }

    }

    // 接收原始GGA,请使用 addOnGGARawListener 来获取监听
    public void onRawGGA(byte[] nmeaGGA) {
        // 分发原始gga数据
        if (mOnGGARawListeners != null && mOnGGARawListeners.size() > 0) {
            // Same snapshot dispatch as onGGA; every listener receives the same byte array, so
            // changes one listener makes to it are visible to later ones.
            int size = mOnGGARawListeners.size();
            List<OnGGARawListener> copy = new ArrayList<OnGGARawListener>();
            for (OnGGARawListener mOnGGARawListener : mOnGGARawListeners) {
                copy.add(mOnGGARawListener);
            }
            for (int i = 0; i < size; i++) {
                try {
                    copy.get(i).onGetNew(nmeaGGA);
                } catch (Exception e) {
                }
            }
            copy.clear();
        }
    }

    public void onGST(double latstd, double lonstd, double altstd) {
        // The GST object is built even when no listener is registered.
        GST g = new GST(latstd, lonstd, altstd);
        if (mOnGetGSTListeners != null && mOnGetGSTListeners.size() > 0) {
            int size = mOnGetGSTListeners.size();
            List<OnGetGSTListener> copy = new ArrayList<OnGetGSTListener>();
            for (OnGetGSTListener mOnGetGSTListener : mOnGetGSTListeners) {
                copy.add(mOnGetGSTListener);
            }
            for (int i = 0; i < size; i++) {
                try {
                    copy.get(i).onGetNew(g);
                } catch (Exception e) {
                }
            }
            copy.clear();
        }
    }

    public void onGSA(String type, String measure, int prn_1, int prn_2, int prn_3, int prn_4, int prn_5, int prn_6,
            int prn_7, int prn_8, int prn_9, int prn_10, int prn_11, int prn_12, double pdop, double hdop, double vdop) {

        // Listeners receive only the three DOP values in a Dop; type, measure and the PRN slots
        // are not forwarded.
        Dop mDop = new Dop(pdop, hdop, vdop);
        if (mOnGetGSAListeners != null && mOnGetGSAListeners.size() > 0) {
            int size = mOnGetGSAListeners.size();
            List<OnGetGSAListener> copy = new ArrayList<OnGetGSAListener>();
            for (OnGetGSAListener mOnGetGSAListener : mOnGetGSAListeners) {
                copy.add(mOnGetGSAListener);
            }
            for (int i = 0; i < size; i++) {
                try {
                    copy.get(i).onGetNew(mDop);
                } catch (Exception e) {
                }
            }
            copy.clear();
        }

    }

    /**
     * GSV analysis throttle: mLastUpdateTime is the millisecond time of the last analysis,
     * mTimeDelay is the minimum gap of 50 ms, and isFirst starts the timer on the first sentence.
     */
    private long mLastUpdateTime = 0;
    private long mTimeDelay = 50;
    private boolean isFirst = true;

    /**
     * Every sentence is appended to the NmeaUtil list, whether or not it completes a set. Trace: a
     * first call at t=1000 sets last=1000 and does not analyse (gap 0). A complete call at t=1040
     * is skipped (40 is not over 50). A complete call at t=1051 analyses and sets last=1051.
     */
    public void onRawGSV(byte[] nmeaGSV, boolean isSuccess) {
        NmeaUtil.setNmeaGsvComplete(isSuccess);
        NmeaUtil.getNmeaGsvList().add(nmeaGSV);
        if (isFirst) {
            mLastUpdateTime = System.currentTimeMillis();
            isFirst = false;

        }
        // Analysis needs both a gap over mTimeDelay and isSuccess, so an incomplete set is never
        // analysed even after a long pause.
        if (System.currentTimeMillis() - mLastUpdateTime > mTimeDelay && isSuccess) {
            mLastUpdateTime = System.currentTimeMillis();
            NmeaUtil.analyzeGSV();
        }

        // Satellites are dispatched on every call, whether or not analysis ran, so listeners may
        // get the same map several times; all listeners of one call share that map.
        HashMap<Integer, Satellite> data = NmeaUtil.getEphemeris();
        // 分发卫星
        if (mOnSatelliteListeners != null && mOnSatelliteListeners.size() > 0) {
            int size = mOnSatelliteListeners.size();
            List<OnSatelliteListener> copy = new ArrayList<OnSatelliteListener>();
            for (OnSatelliteListener mOnSatelliteListener : mOnSatelliteListeners) {
                copy.add(mOnSatelliteListener);
            }
            for (int i = 0; i < size; i++) {
                try {
                    copy.get(i).onGetNew(data);
                } catch (Exception e) {                    
                    // Unlike the other dispatchers, listener exceptions here are logged through
                    // Logger.append instead of being dropped.
                    Logger.append(e);
                }
            }
            copy.clear();
        }
    }
}
