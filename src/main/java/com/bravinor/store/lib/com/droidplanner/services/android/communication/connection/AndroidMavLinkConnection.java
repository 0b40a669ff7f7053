/*
 * Adapts the MAVLink connection to Android. When a subclass has set a vendor serial port, connect
 * installs a delegate that forwards the port's received bytes to the shared parser before starting
 * the base connection. The logging and telemetry-log hooks here provide nothing: no logger, no
 * temporary log file, and a commit that does nothing.
 */
package com.bravinor.store.lib.com.droidplanner.services.android.communication.connection;

import android.content.Context;

import com.bravinor.store.lib.com.droidplanner.core.MAVLink.connection.MavLinkConnection;
import com.bravinor.store.lib.com.droidplanner.core.model.Logger;
import com.galbedex.fpvlibrary.serial.SerialPortConnection;

import java.io.File;

/**
 * A link on Android. A subclass that talks through a vendor serial port sets serialPortConnection;
 * the bytes that port delivers to its delegate go through the MAVLink parser.
 */
public abstract class AndroidMavLinkConnection extends MavLinkConnection {

    protected SerialPortConnection serialPortConnection;

    public AndroidMavLinkConnection(Context context) {
        super(context);
    }

    @Override
    public void connect() {
        // Subclasses must set serialPortConnection before connect; set later, no delegate is
        // installed.
        if (serialPortConnection != null) {
            serialPortConnection.setDelegate(new SerialPortConnection.Delegate() {
                @Override
                public void received(byte[] bytes, int size) {
                    // A null buffer is dropped; otherwise only the first size bytes are meaningful
                    // to the parser.
                    if (bytes != null) {
                        onReceivedBytes(bytes, size);
                    }
                }

                @Override
                public void connect() {
                }
            });
        }
        // The delegate goes in first, so bytes that arrive as soon as the link opens already reach
        // the parser.
        super.connect();
    }

    @Override
    protected Logger initLogger() {
        return null;
    }

    @Override
    protected File getTempTLogFile() {
        // Returns null, so this class supplies no temporary telemetry-log file.
        return null;
    }

    @Override
    protected void commitTempTLogFile(File tempLogFile) {
    }
}
