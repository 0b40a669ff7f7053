/*
 * Keeps one process-wide manager that listens for USB attach and detach broadcasts and holds at
 * most one active transport. That transport is an AoaManager for accessories passing
 * DriverUtil.isAcceptedDevice, or a UsbConnectionManager for devices passing
 * DriverUtil.isStm32Device. Switching transport releases the old manager and moves its surface to
 * the new one. A surface given while no manager exists is cached in mSurfaceToDisplay and handed
 * over on the first attach. The listener hears TYPE_AOA or TYPE_USB on connect and disconnect, and
 * checkConnectWithIntent starts things from a launch intent or from a scan of what is already
 * plugged in.
 */
package com.selrevio.imagetransmission.connection;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbAccessory;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.view.Surface;

import com.selrevio.imagetransmission.connection.aoa.AoaManager;
import com.selrevio.imagetransmission.connection.usb.UsbConnectionManager;
import com.selrevio.imagetransmission.log.Logcat;
import com.selrevio.imagetransmission.utils.DriverUtil;

import java.util.HashMap;
import java.util.Iterator;

public class ConnectionManager {
    private static final String TAG = "ConnectionManager";
    private Context mContext;
    private BaseConnectManager mBaseConnectManager = null;
    private static ConnectionManager sInstance;
    private Surface mSurfaceToDisplay;
    private ConnectionListener mConnectionListener;

    private ConnectionManager(Context context) {
        this.mContext = context;
        registerReceiver();
    }

    /**
     * Only the context from the first call is kept, and the constructor registers the broadcast
     * receiver with it. Contexts passed on later calls are ignored until release clears sInstance.
     */
    public static ConnectionManager getInstance(Context context) {
        if (sInstance == null) {
            synchronized (ConnectionManager.class) {
                if (sInstance == null) {
                    sInstance = new ConnectionManager(context);
                }
            }
        }
        return sInstance;
    }

    /**
     * Clearing sInstance means the next getInstance builds a new object and registers the receiver
     * again.
     */
    public void release() {
        unregisterReceiver();
        sInstance = null;
        if (mBaseConnectManager != null) {
            mBaseConnectManager.release();
            mBaseConnectManager = null;
        }
        mSurfaceToDisplay = null;
    }

    /**
     * An accessory extra wins over a device extra. A null intent, or one carrying neither extra,
     * falls through to scanning the attached hardware.
     */
    public void checkConnectWithIntent(Intent intent) {
        if (intent != null) {
            UsbAccessory accessory = intent.getParcelableExtra(UsbManager.EXTRA_ACCESSORY);
            Logcat.d(TAG, "accessory: " + accessory);
            if (accessory != null) {
                onAoaAttached(accessory);
                return;
            } else {
                UsbDevice usbDevice = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
                Logcat.d(TAG, "usbDevice: " + usbDevice);
                if (usbDevice != null) {
                    onUsbDeviceAttached(usbDevice);
                    return;
                }
            }
        }
        checkUsbConnectState();
    }

    /**
     * Accessories are tried first and the first accepted one wins. Only if none qualifies is the
     * device map searched, where the first STM32 device in HashMap iteration order is used.
     * getAccessoryList can return null, which the length check guards.
     */
    private void checkUsbConnectState() {
        Logcat.d(TAG, "checkUsbConnectState..");
        UsbManager usbManager = (UsbManager) mContext.getSystemService(Context.USB_SERVICE);
        UsbAccessory[] accessories = usbManager.getAccessoryList();
        if (accessories != null && accessories.length != 0) {
            for (UsbAccessory accessory : accessories) {
                if (DriverUtil.isAcceptedDevice(accessory)) {
                    onAoaAttached(accessory);
                    return;
                }
            }
        }
        HashMap<String, UsbDevice> deviceHashMap = usbManager.getDeviceList();
        if (deviceHashMap.size() > 0) {
            Iterator<UsbDevice> iterator = deviceHashMap.values().iterator();
            while (iterator.hasNext()) {
                UsbDevice device = iterator.next();
                if (DriverUtil.isStm32Device(device)) {
                    onUsbDeviceAttached(device);
                    return;
                }
            }
        } else {
            Logcat.w(TAG, "no usb device attached");
        }
    }

    /**
     * Maps each of the four actions registered in registerReceiver to its attach or detach
     * handler.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Logcat.d(TAG, "action: " + action);
            if (UsbManager.ACTION_USB_DEVICE_ATTACHED.equals(action)) {
                UsbDevice usbDevice = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
                onUsbDeviceAttached(usbDevice);
            } else if (UsbManager.ACTION_USB_DEVICE_DETACHED.equals(action)) {
                UsbDevice usbDevice = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
                onUsbDeviceDetached(usbDevice);
            } else if (UsbManager.ACTION_USB_ACCESSORY_DETACHED.equals(action)) {
                UsbAccessory accessory = intent.getParcelableExtra(UsbManager.EXTRA_ACCESSORY);
                onAoaDetached(accessory);
            } else if (UsbManager.ACTION_USB_ACCESSORY_ATTACHED.equals(action)) {
                UsbAccessory accessory = intent.getParcelableExtra(UsbManager.EXTRA_ACCESSORY);
                onAoaAttached(accessory);
            }
        }
    };

    /**
     * Three cases. If the current manager is USB, it is swapped for AoA and its surface is carried
     * over. If there is none, AoA is created and given the cached surface when its decoder lacks
     * one. If it is already AoA, it is reused as is. The listener hears onConnected right after
     * onDeviceAttached returns, which may be before a permission request is answered.
     */
    private void onAoaAttached(UsbAccessory accessory) {
        if (!DriverUtil.isAcceptedDevice(accessory)) {
            Logcat.d(TAG, "onAoaAttached, invalid accessory: " + accessory);
            return;
        }
        if (mBaseConnectManager != null && mBaseConnectManager instanceof UsbConnectionManager) {
            // Read before release, because release sets the decoder to null and getSurface would
            // then return null.
            Surface surface = mBaseConnectManager.getSurface();
            Logcat.d(TAG, "surface..." + surface);
            mBaseConnectManager.release();
            mBaseConnectManager = AoaManager.getInstance(mContext);
            if (surface != null) {
                Logcat.d(TAG, "set surface...");
                mBaseConnectManager.onSurfaceCreate(surface);
            }
        } else if (mBaseConnectManager == null) {
            mBaseConnectManager = AoaManager.getInstance(mContext);
            if (mSurfaceToDisplay != null && !mBaseConnectManager.isSurfaceAvailable()) {
                Logcat.d(TAG, "set surface...");
                mBaseConnectManager.onSurfaceCreate(mSurfaceToDisplay);
            }
        }
        mBaseConnectManager.onDeviceAttached(accessory);
        if (mConnectionListener != null) {
            mConnectionListener.onConnected(ConnectionListener.TYPE_AOA);
        }
    }

    /**
     * Unlike the USB case, the listener is told TYPE_AOA is disconnected even for accessories that
     * fail isAcceptedDevice.
     */
    private void onAoaDetached(UsbAccessory accessory) {
        if (DriverUtil.isAcceptedDevice(accessory)) {
            if (mBaseConnectManager != null && mBaseConnectManager instanceof AoaManager) {
                mBaseConnectManager.onDeviceDetached(accessory);
            } else {
                Logcat.w(TAG, "mConnectionManager(" + mBaseConnectManager
                        + ") is invalid type");
            }
        } else {
            Logcat.d(TAG, "onAoaDetached, invalid accessory: " + accessory);
        }
        if (mConnectionListener != null) {
            mConnectionListener.onDisconnected(ConnectionListener.TYPE_AOA);
        }
    }

    /**
     * Mirrors onAoaAttached for STM32 devices. Any other device is ignored and the listener is not
     * called.
     */
    private void onUsbDeviceAttached(UsbDevice usbDevice) {
        if (DriverUtil.isStm32Device(usbDevice)) {
            if (mBaseConnectManager != null && mBaseConnectManager instanceof
                    AoaManager) {
                Surface surface = mBaseConnectManager.getSurface();
                Logcat.d(TAG, "surface..." + surface);
                mBaseConnectManager.release();
                mBaseConnectManager = UsbConnectionManager.getInstance(mContext);
                if (surface != null) {
                    mBaseConnectManager.onSurfaceCreate(surface);
                }
            } else if (mBaseConnectManager == null) {
                mBaseConnectManager = UsbConnectionManager.getInstance(mContext);
                if (mSurfaceToDisplay != null && !mBaseConnectManager.isSurfaceAvailable()) {
                    Logcat.d(TAG, "set surface...");
                    mBaseConnectManager.onSurfaceCreate(mSurfaceToDisplay);
                }
            }
            mBaseConnectManager.onDeviceAttached(usbDevice);
            if (mConnectionListener != null) {
                mConnectionListener.onConnected(ConnectionListener.TYPE_USB);
            }
        }
    }

    private void onUsbDeviceDetached(UsbDevice usbDevice) {
        if (DriverUtil.isStm32Device(usbDevice)) {
            if (mBaseConnectManager != null && mBaseConnectManager instanceof
                    UsbConnectionManager) {
                mBaseConnectManager.onDeviceDetached(usbDevice);
            } else {
                Logcat.w(TAG, "mConnectionManager(" + mBaseConnectManager
                        + ") is invalid type");
            }
            if (mConnectionListener != null) {
                mConnectionListener.onDisconnected(ConnectionListener.TYPE_USB);
            }
        }
    }

    public void setConnectionListener(ConnectionListener connectionListener) {
        this.mConnectionListener = connectionListener;
    }

    /**
     * The surface is cached only while no manager exists. Once one exists it goes straight to that
     * manager's decoder.
     */
    public void notifySurfaceCreate(Surface surface) {
        if (mBaseConnectManager != null) {
            mBaseConnectManager.onSurfaceCreate(surface);
        } else {
            Logcat.d(TAG, "device not connected yet, cache surface");
            this.mSurfaceToDisplay = surface;
        }
    }

    /**
     * The cache is cleared whether or not a manager exists, so a later first attach starts without
     * a surface.
     */
    public void notifySurfaceDestroy(Surface surface) {
        if (mBaseConnectManager != null) {
            mBaseConnectManager.onSurfaceDestroy(surface);
        }
        this.mSurfaceToDisplay = null;
    }

    public long getByteCount() {
        if (mBaseConnectManager != null) {
            return mBaseConnectManager.getByteCount();
        }
        return 0;
    }

    public long getLossCount() {
        if (mBaseConnectManager != null) {
            return mBaseConnectManager.getLossCount();
        }
        return 0;
    }

    /**
     * With no manager this reports true, so a caller sees no need to supply a surface yet.
     */
    public boolean isSurfaceAvailable() {
        if (mBaseConnectManager != null) {
            return mBaseConnectManager.isSurfaceAvailable();
        }
        return true;
    }

    private void registerReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);
        filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
        filter.addAction(UsbManager.ACTION_USB_ACCESSORY_DETACHED);
        filter.addAction(UsbManager.ACTION_USB_ACCESSORY_ATTACHED);
        mContext.registerReceiver(mReceiver, filter);
    }

    /**
     * Catching RuntimeException covers the IllegalArgumentException thrown when release runs
     * twice.
     */
    private void unregisterReceiver() {
        try {
            mContext.unregisterReceiver(mReceiver);
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }

}
