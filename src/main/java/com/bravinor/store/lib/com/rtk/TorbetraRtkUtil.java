/*
 * Keeps one process-wide controller for an external RTK receiver. setContext must run first,
 * because it creates the receiver's Bluetooth object and registers two listeners: one tracks
 * whether the link is up, and the other counts RTK-fixed GGA positions while isCheckGpsType is
 * set. The remaining methods send commands through that object, so calling them before setContext
 * throws NullPointerException. The public fields are written from the listener callbacks and read
 * by callers.
 */
package com.bravinor.store.lib.com.rtk;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;

import com.torbetra.bluetooth.GeneralBluetooth;
import com.torbetra.bluetooth.OnConnectStatusListener;
import com.torbetra.bluetooth.SmoothHelp;
import com.torbetra.bluetooth.SmoothPointListener;
import com.torbetra.command.OnGetGGAListener;
import com.torbetra.model.BLH;
import com.torbetra.model.BtConnectStatus;
import com.torbetra.model.GGAData;

/**
 * App-side holder of the Torbetra RTK receiver: connects it over Bluetooth, keeps the link state,
 * counts RTK-fixed positions while a check runs, and hands the base/rover settings to the library.
 */
public class TorbetraRtkUtil {
    /** GGA fix quality of an RTK fixed solution. */
    private static final int RTK_FIXED = 4;
    /** Fixes averaged for the base position, and the least quality they must have (1 = single). */
    private static final int SMOOTH_TIMES = 10;
    private static final int SMOOTH_QUALITY = 1;

    /**
     * Becomes true only on a Connected or ReConnectSuc status, and any other status sets it back
     * to false.
     */
    public boolean isConnected;
    /** RTK-fixed positions received since isCheckGpsType was set. */
    public int fixedCount;
    /**
     * Gates the counting in the GGA listener: while it is false, fixes are ignored and fixedCount
     * keeps its value. This class only ever increments fixedCount.
     */
    public boolean isCheckGpsType;

    private Context mContext;
    private GeneralBluetooth mGeneralBluetooth;

    private TorbetraRtkUtil() {
    }

    public static TorbetraRtkUtil getInstance() {
        return Holder.sInstance;
    }

    /**
     * Holder idiom: the instance is created when getInstance first touches Holder, and JVM class
     * initialization makes that happen exactly once.
     */
    private static class Holder {
        private static final TorbetraRtkUtil sInstance = new TorbetraRtkUtil();
    }

    /**
     * The library keeps the first context it is given, so the application context is passed on;
     * the link listeners are registered once.
     */
    public void setContext(Context context) {
        mContext = context.getApplicationContext();
        // Later calls only replace the stored context and keep the existing Bluetooth object and
        // listeners, so the listeners are never registered twice.
        if (mGeneralBluetooth != null) {
            return;
        }
        mGeneralBluetooth = GeneralBluetooth.getGeneralBluetooth(mContext);
        mGeneralBluetooth.setOnConnectStatusListener(new OnConnectStatusListener() {
            @Override
            public void OnConnectStatus(BtConnectStatus status) {
                isConnected = status == BtConnectStatus.Connected || status == BtConnectStatus.ReConnectSuc;
            }
        });
        mGeneralBluetooth.setOnGetGGAListener(new OnGetGGAListener() {
            @Override
            public void onGetNew(Object obj) {
                // Quality 4 is RTK fixed on the GGA scale, as in Gps.getGgaFixStatus; other
                // qualities, such as 5 for RTK float, are not counted.
                if (isCheckGpsType && ((GGAData) obj).getQualityFactor() == RTK_FIXED) {
                    fixedCount++;
                }
            }
        });
    }

    public boolean getIsConnected() {
        return isConnected;
    }

    /** Connects the receiver with this Bluetooth address. */
    public void connect(String address) {
        // getRemoteDevice throws IllegalArgumentException for a string that is not a valid
        // colon-separated hardware address.
        mGeneralBluetooth.connectBT(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address));
    }

    /** Averages the next fixes and sets the receiver as a UHF base station at that position. */
    public void setBaseUHF() {
        // The base is configured only inside the callback, once the averaging finishes, using the
        // three components of the averaged position.
        SmoothHelp.getSmoothHelp(mContext).setSmoothPointListener(SMOOTH_QUALITY, SMOOTH_TIMES, new SmoothPointListener() {
            @Override
            public void onGetSmoothPoint(BLH blh) {
                mGeneralBluetooth.setBaseUHF(blh.getObs1(), blh.getObs2(), blh.getObs3(), 0.0);
            }
        });
    }

    /** Sets the receiver as a rover taking corrections by UHF from the base with this id. */
    public void setRoverUHF(String baseId) {
        mGeneralBluetooth.setRoverUHF(baseId);
    }

    /** Rover on the library's CORS caster, the corrections coming through this device's network and Bluetooth. */
    public void setRoverCorsBlue() {
        mGeneralBluetooth.setRoverHpcCORS();
    }

    /** Rover on the QianXun service, logged in with the receiver's serial number and type. */
    public void connectQX() {
        mGeneralBluetooth.setRoverHpcQx();
    }
}
