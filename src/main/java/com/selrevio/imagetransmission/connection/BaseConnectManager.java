/*
 * Runs one USB transport: a soft decoder, a parser wired to it, and a wrapper that only subclasses
 * assign once a device or accessory connects. Subclasses supply initParser and connectDevice.
 * onDeviceAttached checks USB permission and, when it is missing, registers mPermissionReceiver
 * and asks the system. A grant arriving through that receiver ends in connectDevice, just as an
 * already-held permission does. Surface calls go to the decoder, and release tears down the
 * decoder, wrapper and parser and unregisters the receiver.
 */
package com.selrevio.imagetransmission.connection;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbAccessory;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Build;
import android.view.Surface;
import android.widget.Toast;

import com.selrevio.imagetransmission.contract.parser.BaseParser;
import com.selrevio.imagetransmission.contract.protocol.BaseProtocol;
import com.selrevio.imagetransmission.contract.wrapper.BaseWrapper;
import com.selrevio.imagetransmission.decoder.BaseDecoder;
import com.selrevio.imagetransmission.decoder.SoftDecoder;
import com.selrevio.imagetransmission.lib.R;
import com.selrevio.imagetransmission.log.Logcat;

public abstract class BaseConnectManager<E> implements IConnectionManager<E> {
    private static final String TAG = "BaseConnectManager";
    protected Context mContext;
    protected BaseDecoder mDecoder;
    protected BaseParser mParser;
    protected BaseWrapper mWrapper;
    /**
     * Each action string must match both the PendingIntent built in onDeviceAttached and the
     * IntentFilter in registerPermissionReceiver, or the grant result never reaches
     * mPermissionReceiver.
     */
    protected static final String ACTION_REQUEST_DEVICE_PERMISSION
            = "com.selrevio.image.device.ACTION_USB_PERMISSION";
    protected static final String ACTION_REQUEST_ACCESSORY_PERMISSION
            = "com.selrevio.image.accessory.ACTION_USB_PERMISSION";
    protected static final int REQUEST_CODE_DEVICE_PERMISSION = 1000;
    protected UsbManager mUsbManager;

    /**
     * initParser runs from this constructor, before any subclass field initializers, and must
     * leave mParser non-null because the next line dereferences it.
     */
    public BaseConnectManager(Context context) {
        this.mContext = context;
        mUsbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        initDecoder();
        initParser();
        mParser.setDecoder(mDecoder);
    }

    /**
     * 实例化解码器（软解）
     */
    private void initDecoder() {
        mDecoder = new SoftDecoder();
    }

    /**
     * mDecoder is null after release, so a surface arriving later builds a fresh SoftDecoder
     * instead of failing.
     */
    public void onSurfaceCreate(Surface surface) {
        if (mDecoder == null) {
            initDecoder();
        }
        mDecoder.onSurfaceCreate(surface);
    }

    public void onSurfaceDestroy(Surface surface) {
        if (mDecoder != null) {
            mDecoder.onSurfaceDestroy(surface);
        }
    }

    public boolean isSurfaceAvailable() {
        if (mDecoder != null) {
            return mDecoder.isSurfaceAvailable();
        }
        return true;
    }

    public Surface getSurface() {
        if (mDecoder != null) {
            return mDecoder.getSurface();
        }
        return null;
    }

    /**
     * Before connectDevice sets a wrapper, and after a detach or release, the protocol is dropped
     * and only logged.
     */
    protected void write(BaseProtocol protocol) {
        if (mWrapper != null) {
            mWrapper.write(protocol);
        } else {
            Logcat.e(TAG, "mWrapper is null, device not connected!!!");
        }
    }

    /**
     * The extras are cast unchecked to E. A denied device permission shows a toast, while a denied
     * accessory permission returns silently.
     */
    private BroadcastReceiver mPermissionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (ACTION_REQUEST_DEVICE_PERMISSION.equals(action)) {
                boolean granted = intent.getBooleanExtra(
                        UsbManager.EXTRA_PERMISSION_GRANTED, false);
                if (granted) {
                    UsbDevice usbDevice = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
                    connectDevice((E) usbDevice);
                } else {
                    Toast.makeText(mContext, R.string.usb_granted_failed, Toast.LENGTH_SHORT)
                            .show();
                }
            } else if (ACTION_REQUEST_ACCESSORY_PERMISSION.equals(action)) {
                boolean granted = intent.getBooleanExtra(
                        UsbManager.EXTRA_PERMISSION_GRANTED, false);
                if (!granted) {
                    return;
                }
                UsbAccessory accessory = intent.getParcelableExtra(UsbManager.EXTRA_ACCESSORY);
                connectDevice((E) accessory);
            }
        }
    };

    /**
     * Values that are neither UsbAccessory nor UsbDevice fall through both branches and are
     * ignored.
     */
    @Override
    public void onDeviceAttached(E t) {
        if (mDecoder == null) {
            initDecoder();
        }
        if (t instanceof UsbAccessory) {
            UsbAccessory accessory = (UsbAccessory) t;
            if (!mUsbManager.hasPermission(accessory)) {
                registerPermissionReceiver(ACTION_REQUEST_ACCESSORY_PERMISSION);
                // Both branches share request code 1000 but use different actions, so their
                // PendingIntents stay distinct. Mutable lets the system add the device and grant
                // extras; the package keeps the mutable intent explicit, as Android 14 requires.
                PendingIntent permissionIntent = PendingIntent.getBroadcast(mContext,
                        REQUEST_CODE_DEVICE_PERMISSION,
                        new Intent(ACTION_REQUEST_ACCESSORY_PERMISSION).setPackage(mContext.getPackageName()),
                        PendingIntent.FLAG_UPDATE_CURRENT
                                | (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_MUTABLE : 0));
                mUsbManager.requestPermission(accessory, permissionIntent);
            } else {
                connectDevice(t);
            }
        } else if (t instanceof UsbDevice) {
            UsbDevice usbDevice = (UsbDevice) t;
            if (!mUsbManager.hasPermission(usbDevice)) {
                registerPermissionReceiver(ACTION_REQUEST_DEVICE_PERMISSION);
                PendingIntent permissionIntent = PendingIntent.getBroadcast(mContext,
                        REQUEST_CODE_DEVICE_PERMISSION,
                        new Intent(ACTION_REQUEST_DEVICE_PERMISSION).setPackage(mContext.getPackageName()),
                        PendingIntent.FLAG_UPDATE_CURRENT
                                | (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_MUTABLE : 0));
                mUsbManager.requestPermission(usbDevice, permissionIntent);
            } else {
                connectDevice(t);
            }
        }
    }

    /**
     * Reached either directly when permission is already held or from mPermissionReceiver after a
     * grant. write, getByteCount and getLossCount return defaults until an implementation assigns
     * mWrapper.
     */
    protected abstract void connectDevice(E t);

    /**
     * Only the wrapper is dropped, so the decoder, parser and surface survive for the next attach.
     */
    @Override
    public void onDeviceDetached(E t) {
        if (mWrapper != null) {
            mWrapper.release();
            mWrapper = null;
        }
    }

    /**
     * Leaves decoder, wrapper and parser all null. Later surface or attach calls rebuild only the
     * decoder.
     */
    @Override
    public void release() {
        unregisterPermissionReceiver();
        if (mDecoder != null) {
            mDecoder.stopDecode();
            mDecoder = null;
        }
        if (mWrapper != null) {
            mWrapper.release();
            mWrapper = null;
        }
        if (mParser != null) {
            mParser.release();
            mParser = null;
        }
    }

    /**
     * 实例化解析器，具体解析器依SDK功能而定，请重写此方法
     */
    protected abstract void initParser();

    /**
     * request decode configuration if needed
     */
    protected abstract void requestDecodeConfig();

    private void registerPermissionReceiver(String action) {
        IntentFilter filter = new IntentFilter(action);
        mContext.registerReceiver(mPermissionReceiver, filter);
    }

    /**
     * unregisterReceiver throws IllegalArgumentException when the receiver was never registered,
     * for example when permission was already held at attach, so that case is logged and ignored.
     */
    private void unregisterPermissionReceiver() {
        try {
            mContext.unregisterReceiver(mPermissionReceiver);
        } catch (IllegalArgumentException e) {
            Logcat.e(TAG, e.getMessage());
        }
    }

    /**
     * Returns 0 while no wrapper is connected.
     */
    public long getByteCount() {
        if (mWrapper != null) {
            return mWrapper.getByteCode();
        }
        return 0;
    }

    public long getLossCount() {
        if (mWrapper != null) {
            return mParser.getLossCount();
        }
        return 0;
    }
}
