/*
 * Process-wide singleton that manages one accessory link. connectDevice builds an AoaConnection,
 * opens it, wraps it in an RCWrapperV2 with the V2 parser, and at once asks the device for its
 * decode config. Detaching the device or calling release stops that connection and drops it.
 * release also clears the singleton, so the next getInstance builds a new manager.
 */
package com.selrevio.imagetransmission.connection.aoa;

import android.content.Context;
import android.hardware.usb.UsbAccessory;

import com.selrevio.imagetransmission.connection.BaseConnectManager;
import com.selrevio.imagetransmission.connection.IConnection;
import com.selrevio.imagetransmission.contract.parser.RCParserV2;
import com.selrevio.imagetransmission.contract.protocol.RCProtocolV2;
import com.selrevio.imagetransmission.contract.wrapper.RCWrapperV2;
import com.selrevio.imagetransmission.log.Logcat;

public class AoaManager extends BaseConnectManager<UsbAccessory> {
    private static final String TAG = "AoaManager";
    private static volatile AoaManager sAoaManager;
    private IConnection mConnection;

    /**
     * Double-checked locking on the volatile field creates only one instance. The context is used
     * only on that first creation.
     */
    public static AoaManager getInstance(Context context) {
        if (sAoaManager == null) {
            synchronized (AoaManager.class) {
                if (sAoaManager == null) {
                    sAoaManager = new AoaManager(context);
                }
            }
        }
        return sAoaManager;
    }

    private AoaManager(Context context) {
        super(context);
        Logcat.d(TAG, "AoaManager init....");
    }

    @Override
    public void onDeviceAttached(UsbAccessory accessory) {
        super.onDeviceAttached(accessory);
    }

    @Override
    public void onDeviceDetached(UsbAccessory accessory) {
        super.onDeviceDetached(accessory);
        if (mConnection != null) {
            mConnection.stopConnect();
            // Clearing the connection lets a later connectDevice open a new one instead of only
            // logging.
            mConnection = null;
        }
    }

    @Override
    public void release() {
        super.release();
        if (mConnection != null) {
            mConnection.stopConnect();
            mConnection = null;
        }
        // The next getInstance call then builds a new manager through the constructor, which
        // initialises the base class again.
        sAoaManager = null;
    }

    @Override
    protected void requestDecodeConfig() {
        if (mWrapper != null) {
            // The request is built from the last protocol the wrapper wrote, cast to RCProtocolV2.
            // The cast holds because connectDevice always pairs RCWrapperV2 with RCParserV2.
            write(RCProtocolV2.genRequestDecodeConfig((RCProtocolV2)mWrapper.getWroteProtocol()));
        } else {
            Logcat.e(TAG, "requestDecodeConfig, mWrapper is null, device not connected!!!");
        }
    }

    @Override
    protected void connectDevice(UsbAccessory device) {
        // A second connect while a connection exists only logs, and the first accessory stays in
        // use.
        if (mConnection == null) {
            mConnection = new AoaConnection(mUsbManager, device);
            mConnection.startConnect();
            Logcat.d(TAG, "connectDevice, device: " + device + ", mConnection: " + mConnection);
            mWrapper = new RCWrapperV2(mParser, mConnection);
            requestDecodeConfig();
        } else {
            Logcat.d(TAG, "Aoa has been connected");
        }
    }

    @Override
    protected void initParser() {
        // The V2 parser matches the RCWrapperV2 and RCProtocolV2 frames used in connectDevice.
        mParser = new RCParserV2();
    }
}
