/*
 * Manages one connection to a GNSS receiver over a Bluetooth, BLE or on-device system link. The
 * static factories pick a link class and a brand-specific GpsProtocol, and pair it with a
 * ProtocolZhdGps session on the same link. connect opens the link, runs a staged check sequence
 * chosen by device type, and then starts a repeating heartbeat timer. Progress goes to
 * CommHub.handler as stage codes with true or false, and connection status goes through the
 * instance's own main-thread DataHandler, which also forwards parsed data events to CommHub. The
 * cancelled flag is polled between stages so cancelConnect can stop a connect that is in progress.
 */
package com.meldara.communication;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import androidx.annotation.NonNull;

import com.meldara.communication.listener.IReconnectListener;
import com.meldara.communication.object.BubbleBias;
import com.meldara.communication.object.EnumConnectStatus;
import com.meldara.communication.object.EnumDataLinkMode;
import com.meldara.communication.object.EnumDeviceType;
import com.meldara.communication.object.EnumWorkMode;
import com.meldara.communication.object.GpsPoint;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;

class ZhdGps extends ProtocolCommunicator<GpsProtocol, ReceiverData> {

    /**
     * Command session on the same link as the protocol. It holds the receiver settings that the
     * connect stages read and branch on.
     */
    private ProtocolZhdGps session;
    private Context context;
    /**
     * Defaults to QBOX8, but the constructor overwrites it. runConnectChecks may also refine V90
     * and V100 to a more specific type, so later type checks in the same connect see the refined
     * value.
     */
    public EnumDeviceType deviceType = EnumDeviceType.QBOX8;
    /**
     * Listeners for reconnect start and result events. addReconnectListener ignores null and
     * duplicates, so each listener is notified at most once per event.
     */
    private List<IReconnectListener> reconnectListeners = new ArrayList();
    /**
     * Set by cancelConnect and cleared at the start of connect. Each connect stage checks it and,
     * if it is set, reports that stage as failed and returns false.
     */
    private boolean cancelled = false;
    /**
     * Non-null only while heartbeats are scheduled. stopHeartbeat cancels the timer and nulls the
     * field so that startHeartbeat can create a fresh one.
     */
    private Timer heartbeatTimer = null;

    public void addReconnectListener(IReconnectListener listener) {
        if (listener == null || this.reconnectListeners.contains(listener)) {
            return;
        }
        this.reconnectListeners.add(listener);
    }

    /**
     * When going silent, this also reloads every message pool through loadAll and stops the shared
     * HpcDiffManager. Going non-silent only updates the base class.
     */
    @Override
    public void setSilent(boolean silent) {
        super.setSilent(silent);
        if (silent) {
            this.protocol.getMessage().loadAll();
            HpcDiffManager.getInstance().stop();
        }
    }

    /**
     * Returns true only when the link opens, the probe write succeeds and every stage in
     * runConnectChecks passes. Any failure releases or closes resources and reports NO_CONNECT.
     * The gps argument is the object whose protocol may be replaced during the checks.
     */
    public final boolean connect(ZhdGps gps) {
        // Clearing the flag first keeps a cancel from an earlier attempt from aborting this one.
        cancelled = false;
        notifyStatus(EnumConnectStatus.CONNECTING);
        boolean zOpen = super.open();
        // Every type except QBOX5, QBOX6 and SYSTEM gets a CRLF probe write right after opening. A
        // failed write counts as a failed open, and the link is closed before reporting.
        if (zOpen && !CommHub.isQbox5Or6(deviceType) && deviceType != EnumDeviceType.SYSTEM) {
            zOpen = this.device.write("\r\n");
            if (!zOpen) {
                this.device.close();
            }
        }
        if (!zOpen) {
            notifyStatus(EnumConnectStatus.NO_CONNECT);
            sendUiMessage(CommConstant.HANDLER_ARG2_BLUETOOTH_CONNECT_STATUS, false);
            return false;
        }
        CommLogger.logOperator("device connected");
        // A cancel that arrives during open is seen only here, after the link is up, so resources
        // are released instead of only reporting failure.
        if (cancelled) {
            releaseResources();
            notifyStatus(EnumConnectStatus.NO_CONNECT);
            sendUiMessage(CommConstant.HANDLER_ARG2_BLUETOOTH_CONNECT_STATUS, false);
            return false;
        }
        sendUiMessage(CommConstant.HANDLER_ARG2_BLUETOOTH_CONNECT_STATUS, true);
        // Check failures are not reported as a Bluetooth status here, because runConnectChecks
        // already sent the failing stage code to the UI.
        if (!runConnectChecks(gps)) {
            CommLogger.logOperator("device check failed");
            releaseResources();
            notifyStatus(EnumConnectStatus.NO_CONNECT);
            return false;
        }
        CommLogger.logOperator(deviceType == EnumDeviceType.SYSTEM ? "device : system" : String.format("device checked : %s", getDeviceName()));
        notifyStatus(EnumConnectStatus.CONNECTED);
        // The heartbeat starts only after every check passes. startHeartbeat itself skips SYSTEM
        // devices.
        startHeartbeat();
        return true;
    }

    /**
     * Tears down in order: disable the static ProtocolZhdGps.enabled flag, close the link, then
     * reset protocol messages and analyzer pools if they exist. Returns the result of the base
     * close, so cleanup failures do not change the result.
     */
    private boolean releaseResources() {
        // This flag is static and so is shared by every ProtocolZhdGps. runConnectChecks sets it
        // to true again at the start of each check sequence.
        ProtocolZhdGps.enabled = false;
        boolean zClose = super.close();
        if (this.protocol != null) {
            this.protocol.getMessage().resetAll();
        }
        if (this.analyzer != null) {
            analyzer.getMessage().clearPools();
        }
        return zClose;
    }

    /**
     * Schedules sendHeartbeat on a background Timer thread with no initial delay and a period of
     * Constants.HEARTBEAT_EVERY. Because stopHeartbeat runs first, the null check always passes
     * and any earlier timer is replaced, not duplicated.
     */
    private void startHeartbeat() {
        if (deviceType == EnumDeviceType.SYSTEM) {
            return;
        }
        stopHeartbeat();
        if (heartbeatTimer == null) {
            heartbeatTimer = new Timer();
            heartbeatTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    sendHeartbeat();
                }
            }, 0L, Constants.HEARTBEAT_EVERY);
        }
    }

    /**
     * Runs on the Timer thread. The frame depends on the device: QBOX5 and QBOX6 get a fixed
     * 9-byte frame, firmware older than version 8 gets a plain text line, and all others get a
     * 10-byte frame tagged with the link type.
     */
    private void sendHeartbeat() {
        // Skips the tick without cancelling the timer, so heartbeats resume on their own if the
        // link reopens before close stops the timer.
        if (!device.isOpen()) {
            return;
        }
        try {
            if (CommHub.isQbox5Or6(deviceType)) {
                // 保活：$$SV\x00\x00\x05\r\n
                byte[] buffer = new byte[9];
                buffer[0] = 36; // '$'
                buffer[1] = 36; // '$'
                buffer[2] = 83; // 'S'
                buffer[3] = 86; // 'V'
                buffer[4] = 0;
                buffer[5] = 0;
                buffer[6] = 5;
                buffer[7] = 13; // '\r'
                buffer[8] = 10; // '\n'
                device.write(buffer, 0, buffer.length);
                return;
            }
            if (!session.getSettings().isVersionAtLeast8()) {
                device.write("abcdefghijklmn\r\n");
                return;
            }
            // Bytes 6 and 7 start as 1 but are always overwritten by the link-type branch below.
            byte[] buffer = new byte[10];
            buffer[0] = 36; // '$'
            buffer[1] = 36; // '$'
            buffer[2] = 73; // 'I'
            buffer[3] = 72; // 'H'
            buffer[4] = 1;
            buffer[5] = 0;
            buffer[6] = 1;
            buffer[7] = 1;
            buffer[8] = 13; // '\r'
            buffer[9] = 10; // '\n'
            // bytes 6 and 7 carry the link type: 1 GPRS, 3 serial port, 2 otherwise
            if (getCommType() == LinkType.GPRS) {
                buffer[7] = 1;
                buffer[6] = 1;
            } else if (getCommType() == LinkType.SerialPort) {
                buffer[7] = 3;
                buffer[6] = 3;
            } else {
                buffer[7] = 2;
                buffer[6] = 2;
            }
            device.write(buffer, 0, buffer.length);
        } catch (Exception e) {
            CommLogger.logToFile(e, "ZhdGps -> heartBeat");
        }
    }

    private void stopHeartbeat() {
        if (heartbeatTimer != null) {
            heartbeatTimer.cancel();
            heartbeatTimer = null;
        }
    }

    /**
     * Returns an empty string, not null, when the session or its settings are missing, so the log
     * format call in connect always gets a value.
     */
    private String getDeviceName() {
        return (getSession() == null || getSession().getSettings() == null) ? "" : getSession().getSettings().getDescription();
    }

    /**
     * Sends a connect-stage result to the app-wide CommHub.handler, with the stage code as arg2
     * and the result or text as obj. The message is dropped when no handler is registered.
     */
    private void sendUiMessage(int stageCode, Object obj) {
        if (CommHub.handler != null) {
            CommHub.handler.obtainMessage(CommConstant.HANDLER_WHAT_COMM, CommConstant.HANDLER_ARG1_DEVICE_MANAGER, stageCode, obj).sendToTarget();
        }
    }

    /**
     * Posts the status to this instance's DataHandler as what 300, arg1 312, arg2 31201. The
     * handler then applies it to CommHub on the main thread.
     */
    private void notifyStatus(EnumConnectStatus connectStatus) {
        if (getHandler() != null) {
            getHandler().obtainMessage(300, 312, 31201, connectStatus).sendToTarget();
        }
    }

    /**
     * Calls onStart on each registered listener and skips null entries. Nothing happens when the
     * list is empty.
     */
    public void notifyReconnectStart() {
        if (this.reconnectListeners != null && this.reconnectListeners.size() > 0) {
            for (IReconnectListener listener : this.reconnectListeners) {
                if (listener != null) {
                    listener.onStart();
                }
            }
        }
    }

    /**
     * Despite its name, this only forwards the open result to each listener's onResult. It does
     * not change any connection state of this object.
     */
    public void setOpened(boolean opened) {
        if (this.reconnectListeners != null && this.reconnectListeners.size() > 0) {
            for (IReconnectListener listener : this.reconnectListeners) {
                if (listener != null) {
                    listener.onResult(opened);
                }
            }
        }
    }

    /**
     * Runs the receiver checks that follow a successful open. SYSTEM, QBOX5/6 and QBOX8_U go to
     * their own shorter sequences, and all other types run the full staged sequence below. Each
     * stage reports false with its stage code on failure or cancel and true once it passes, and
     * the whole method returns true only after the last stage.
     */
    private boolean runConnectChecks(ZhdGps gps) {
        if (deviceType == EnumDeviceType.SYSTEM) {
            return connectSystem();
        }
        if (CommHub.isQbox5Or6(deviceType)) {
            return connectSerialDevice();
        }
        if (deviceType == EnumDeviceType.QBOX8_U) {
            return connectQbox8U();
        }
        if (cancelled) {
            sendUiMessage(CommConstant.HANDLER_ARG2_READ_FIRM_VERSION_STATUS, false);
            return false;
        }
        // Settings are reset and the static enabled flag is set before the first session read, so
        // values from a previous device do not leak into this check.
        getSession().getSettings().reset();
        ProtocolZhdGps.enabled = true;
        // The holder starts as false. If readConnectFlag leaves true in it, the check aborts even
        // when the call itself returned true.
        ValueHolder valueHolder = new ValueHolder(false);
        boolean zReadConnectFlag = getSession().readConnectFlag(valueHolder);
        if (((Boolean) valueHolder.value).booleanValue()) {
            sendUiMessage(CommConstant.HANDLER_ARG2_READ_FIRM_VERSION_STATUS, false);
            return false;
        }
        if (!zReadConnectFlag) {
            sendUiMessage(CommConstant.HANDLER_ARG2_READ_FIRM_VERSION_STATUS, false);
            return false;
        }
        if (cancelled) {
            sendUiMessage(CommConstant.HANDLER_ARG2_READ_FIRM_VERSION_STATUS, false);
            return false;
        }
        sendUiMessage(CommConstant.HANDLER_ARG2_READ_FIRM_VERSION_STATUS, true);
        if (!getSession().connect()) {
            sendUiMessage(CommConstant.HANDLER_ARG2_READ_CONFIGURATION_STATUS, false);
            return false;
        }
        if (cancelled) {
            sendUiMessage(CommConstant.HANDLER_ARG2_READ_CONFIGURATION_STATUS, false);
            return false;
        }
        // Only brands other than the QBOX types get their protocol replaced, based on the brand
        // reported by the session. HXHD receivers get a NovatelProtocol just like NovAtel. Any
        // other brand keeps the protocol chosen at creation.
        if (deviceType != EnumDeviceType.QBOX8_U && deviceType != EnumDeviceType.QBOX8 && deviceType != EnumDeviceType.QBOX5 && deviceType != EnumDeviceType.QBOX6) {
            if (getSession().getSettings().getDeviceBrand() == ReceiverBrand2.Trimble) {
                gps.setProtocol(new TrimbleProtocol(gps.getDevice(), gps.getHandler()));
            } else if (getSession().getSettings().getDeviceBrand() == ReceiverBrand2.NovAtel) {
                gps.setProtocol(new NovatelProtocol(gps.getDevice(), gps.getHandler()));
            } else if (getSession().getSettings().getDeviceBrand() == ReceiverBrand2.HXHD) {
                gps.setProtocol(new NovatelProtocol(gps.getDevice(), gps.getHandler()));
            }
        }
        // V90 and V100 are refined into more specific types from the value returned by
        // getRetryCount. For example, a V90 reporting 27 becomes V90_PLUS and a V100 reporting 33
        // becomes A20. Values not listed leave the type unchanged.
        if (deviceType == EnumDeviceType.V90) {
            int iRetryCount = getSession().getSettings().getRetryCount();
            if (iRetryCount == 27) {
                deviceType = EnumDeviceType.V90_PLUS;
            } else if (iRetryCount == 20 || iRetryCount == 24 || iRetryCount == 29 || iRetryCount == 54 || iRetryCount == 55 || iRetryCount == 61 || iRetryCount == 64 || iRetryCount == 80) {
                deviceType = EnumDeviceType.IRTK2;
            } else if (iRetryCount == 22 || iRetryCount == 26 || iRetryCount == 53 || iRetryCount == 57 || iRetryCount == 62 || iRetryCount == 66) {
                deviceType = EnumDeviceType.A12;
            }
        } else if (deviceType == EnumDeviceType.V100) {
            int iRetryCount2 = getSession().getSettings().getRetryCount();
            if (iRetryCount2 == 32) {
                deviceType = EnumDeviceType.IRTK3;
            } else if (iRetryCount2 == 33) {
                deviceType = EnumDeviceType.A20;
            }
        }
        // Firmware that supports the 3.6 feature must also pass readReceiverType. Older firmware
        // skips that read, and it sets antenna mode 5 only when the session is in fixed mode or
        // has its outer link enabled.
        if (getSession().getSettings().supportsFeatureAt3Point6()) {
            if (!getSession().readReceiverType()) {
                sendUiMessage(CommConstant.HANDLER_ARG2_READ_CONFIGURATION_STATUS, false);
                return false;
            }
        } else if (getSession().isFixedMode() || getSession().isOuterLinkEnabled()) {
            getSession().getSettings().setAntennaMode(5);
        }
        if (cancelled) {
            sendUiMessage(CommConstant.HANDLER_ARG2_READ_CONFIGURATION_STATUS, false);
            return false;
        }
        sendUiMessage(CommConstant.HANDLER_ARG2_READ_CONFIGURATION_STATUS, true);
        // On firmware with the 3.5 feature, setHeartbeatFlag is retried with no delay until it
        // succeeds. A cancel is the only other way out of this loop.
        if (getSession().getSettings().supportsFeatureAt3Point5()) {
            boolean zSetHeartbeatFlag = false;
            while (!zSetHeartbeatFlag) {
                zSetHeartbeatFlag = getSession().setHeartbeatFlag(true);
                if (cancelled) {
                    sendUiMessage(CommConstant.HANDLER_ARG2_OPEN_OEM_STATUS, false);
                    return false;
                }
            }
            if (cancelled) {
                sendUiMessage(CommConstant.HANDLER_ARG2_OPEN_OEM_STATUS, false);
                return false;
            }
            sendUiMessage(CommConstant.HANDLER_ARG2_OPEN_OEM_STATUS, true);
        }
        // IRTK receivers read GPS and IRTK settings and then hand the alarm info and login name to
        // the protocol. A Trimble receiver that is not yet synced must also pass queryStatus,
        // which relies on the protocol having been replaced by a TrimbleProtocol above. Other
        // receivers only need the protocol's handleResult to succeed.
        if (getSession().isIrtk()) {
            boolean zReadIrtkSettings = false;
            if (getSession().readGpsSettings() && getSession().readIrtkSetting()) {
                zReadIrtkSettings = true;
            }
            if (!zReadIrtkSettings) {
                sendUiMessage(CommConstant.HANDLER_ARG2_READ_OEM_STATUS, false);
                return false;
            }
            if (cancelled) {
                sendUiMessage(CommConstant.HANDLER_ARG2_READ_OEM_STATUS, false);
                return false;
            }
            getProtocol().handleCommand(getSession().getSettings().getAlarmInfo(), getSession().getSettings().getLoginName());
            if (getSession().getSettings().getDeviceBrand() == ReceiverBrand2.Trimble && !getSession().getSettings().getSyncState() && !((TrimbleProtocol) getProtocol()).queryStatus()) {
                sendUiMessage(CommConstant.HANDLER_ARG2_READ_OEM_STATUS, false);
                return false;
            }
        } else {
            ValueHolder portConfigHolder = new ValueHolder(new PortConfig());
            if (!getProtocol().handleResult(portConfigHolder)) {
                sendUiMessage(CommConstant.HANDLER_ARG2_READ_OEM_STATUS, false);
                return false;
            }
        }
        if (cancelled) {
            sendUiMessage(CommConstant.HANDLER_ARG2_READ_OEM_STATUS, false);
            return false;
        }
        sendUiMessage(CommConstant.HANDLER_ARG2_READ_OEM_STATUS, true);
        if (!getSession().readMeasureStatus()) {
            sendUiMessage(CommConstant.HANDLER_ARG2_READ_COMMAND_LIST_STATUS, false);
            return false;
        }
        if (cancelled) {
            sendUiMessage(CommConstant.HANDLER_ARG2_READ_COMMAND_LIST_STATUS, false);
            return false;
        }
        sendUiMessage(CommConstant.HANDLER_ARG2_READ_COMMAND_LIST_STATUS, true);
        // Wi-Fi devices skip the whole data-link stage, including its success report.
        if (!getSession().isWifiDevice()) {
            if (!getSession().readSettingsAll()) {
                sendUiMessage(CommConstant.HANDLER_ARG2_READ_DATA_LINK_STATUS, false);
                return false;
            }
            if (cancelled) {
                sendUiMessage(CommConstant.HANDLER_ARG2_READ_DATA_LINK_STATUS, false);
                return false;
            }
            if (!getSession().readVpnLink()) {
                sendUiMessage(CommConstant.HANDLER_ARG2_READ_DATA_LINK_STATUS, false);
                return false;
            }
            if (cancelled) {
                sendUiMessage(CommConstant.HANDLER_ARG2_READ_DATA_LINK_STATUS, false);
                return false;
            }
            // PPP is enabled only for a rover whose link mode is GPRS or ThirdGeneration. Every
            // other combination turns it off, so a stale value from an earlier connection does not
            // carry over.
            if (getSession().getSettings().getWorkMode().equals(EnumWorkMode.RoverStation) && (getSession().getSettings().getLinkMode().equals(EnumDataLinkMode.GPRS) || getSession().getSettings().getLinkMode().equals(EnumDataLinkMode.ThirdGeneration))) {
                getProtocol().pppEnabled = true;
            } else {
                getProtocol().pppEnabled = false;
            }
            if (cancelled) {
                sendUiMessage(CommConstant.HANDLER_ARG2_READ_DATA_LINK_STATUS, false);
                return false;
            }
            sendUiMessage(CommConstant.HANDLER_ARG2_READ_DATA_LINK_STATUS, true);
        }
        // Passing hasModeFlagN as forceExtended makes the first analyzer argument equal to
        // hasModeFlagN itself.
        updateSource(getSession().getSettings().hasModeFlagN());
        // The extra reads and messages below apply only to an IRTK receiver whose settings report
        // that it is connected. Other receivers go straight to the buffer update.
        boolean connectedIrtk = getSession().isIrtk() && getSession().getSettings().isConnected();
        if (connectedIrtk) {
            if (!getSession().readVpnAddress()) {
                sendUiMessage(CommConstant.HANDLER_ARG2_GET_UPDATE_STATUS, false);
                return false;
            }
            if (cancelled) {
                sendUiMessage(CommConstant.HANDLER_ARG2_GET_UPDATE_STATUS, false);
                return false;
            }
            if (getSession().getSettings().getModeFlags().customDataEnabled && getSession().getSettings().isVerbose() && getSession().getSettings().getConfigParams().customData.length() > 0) {
                // Each * in the configured text becomes a CRLF before it is sent to the UI, so for
                // example a*b is sent as a, CRLF, b.
                String customData = getSession().getSettings().getConfigParams().customData.replace("*", "\r\n");
                if (cancelled) {
                    sendUiMessage(CommConstant.HANDLER_ARG2_GET_UPDATE_STATUS, false);
                    return false;
                }
                sendUiMessage(CommConstant.HANDLER_ARG2_OEM_UPDATE_MSG, customData);
            }
            if (getSession().getSettings().getModeFlags().extraDataEnabled && getSession().getSettings().getConfigParams().extraData.length() > 0) {
                // Guarded by extraDataEnabled and a non-empty extraData, and the text sent under
                // 30302 is built from extraData.
                String extraData = getSession().getSettings().getConfigParams().extraData.replace("*", "\r\n");
                if (cancelled) {
                    sendUiMessage(CommConstant.HANDLER_ARG2_GET_UPDATE_STATUS, false);
                    return false;
                }
                sendUiMessage(CommConstant.HANDLER_ARG2_COMPANY_MSG, extraData);
            }
            if (getSession().getSettings().getModeFlags().customDataEnabled && getSession().getSettings().isVerbose() && getSession().getSettings().getConfigParams().auxData.length() > 0) {
                if (cancelled) {
                    sendUiMessage(CommConstant.HANDLER_ARG2_GET_UPDATE_STATUS, false);
                    return false;
                }
                // Unlike the two messages above, this one carries no text. It is only a signal
                // that auxData is non-empty.
                sendUiMessage(CommConstant.HANDLER_ARG2_FIRMWARE_UPDATE_MSG, null);
            }
        }
        // The message container is paused only when it is a GpsPointBuffer. It stays paused in
        // base-station mode and runs in any other mode.
        GpsPointBuffer gpsPointBuffer = (getProtocol().getMessage() instanceof GpsPointBuffer ? (GpsPointBuffer) getProtocol().getMessage() : null);
        if (gpsPointBuffer != null) {
            gpsPointBuffer.paused = getSession().getSettings().getWorkMode() == EnumWorkMode.BaseStation;
        }
        if (cancelled) {
            sendUiMessage(CommConstant.HANDLER_ARG2_GET_UPDATE_STATUS, false);
            return false;
        }
        sendUiMessage(CommConstant.HANDLER_ARG2_GET_UPDATE_STATUS, true);
        // Data output is turned off unless the receiver is a rover on a link other than
        // HpcNetwork. In that case it follows the global solution settings for position or raw
        // data.
        if (getSession().getSettings().getWorkMode() != EnumWorkMode.RoverStation || getSession().getSettings().getLinkMode() == EnumDataLinkMode.HpcNetwork) {
            getSession().sendDataFlag(false);
        } else {
            getSession().sendDataFlag((CommHub.solutionInfo.sendPositionData || CommHub.solutionInfo.sendRawData));
        }
        getProtocol().getMessage().getBootInfo().resetData();
        getProtocol().getMessage().getAlarm().resetData();
        if (cancelled) {
            sendUiMessage(CommConstant.HANDLER_ARG2_INIT_DEVICE_STATUS, false);
            return false;
        }
        // These text commands go only to QBOX8 receivers. They are written before start so that
        // the receiver is configured before data collection begins.
        if (deviceType == EnumDeviceType.QBOX8) {
            GpsProtocol gpsProtocol = getProtocol();
            gpsProtocol.writeLine("nmeatalker auto");
            gpsProtocol.writeLine("assignall auto");
            gpsProtocol.writeLine("sbascontrol enable auto");
            gpsProtocol.writeLine("assignall galileo auto");
            gpsProtocol.writeLine("psrdifftimeout 60");
            if (cancelled) {
                sendUiMessage(CommConstant.HANDLER_ARG2_INIT_DEVICE_STATUS, false);
                return false;
            }
        }
        start();
        if (cancelled) {
            sendUiMessage(CommConstant.HANDLER_ARG2_INIT_DEVICE_STATUS, false);
            return false;
        }
        sendUiMessage(CommConstant.HANDLER_ARG2_INIT_DEVICE_STATUS, true);
        // After the update interval is set to 1.0, the one-second sleep gives the receiver time to
        // start sending before the expiry and date checks.
        getProtocol().updateTime(OutputMode.interval, 1.0f);
        try {
            Thread.sleep(1000L);
        } catch (InterruptedException e) {
            CommLogger.logThrowable(e);
        }
        if (cancelled) {
            sendUiMessage(30210, false);
            return false;
        }
        if (!getSession().readExpiry()) {
            sendUiMessage(30210, false);
            return false;
        }
        if (cancelled) {
            sendUiMessage(30210, false);
            return false;
        }
        // Date.getYear counts from 1900, so adding 1900 gives the calendar year. A start time
        // before 2009 fails this stage.
        if (getSession().getSettings().getStartTime().getYear() + 1900 < 2009) {
            sendUiMessage(30210, false);
            return false;
        }
        // Polls up to three times, one second apart, for CommHub.zdaDate to reach
        // Constants.MIN_VALID_YEAR, so the wait lasts at most about three seconds.
        int i = 3;
        while (CommHub.zdaDate.getYear() + 1900 < Constants.MIN_VALID_YEAR && i > 0) {
            if (cancelled) {
                sendUiMessage(30210, false);
                return false;
            }
            try {
                Thread.sleep(1000L);
            } catch (InterruptedException e2) {
                CommLogger.logThrowable(e2);
            }
            i--;
        }
        // If no valid date arrived, the date is estimated from the last recorded zdaTime plus the
        // system time that has passed since systemTime. For example, zdaTime 1000, systemTime 5000
        // and now 8000 give 4000 ms. If the clock has not moved forward, zdaTime is used as it is,
        // and if either recorded value is not positive, the current system date is used.
        if (CommHub.zdaDate.getYear() + 1900 < Constants.MIN_VALID_YEAR) {
            if (CommHub.zdaTime <= 0 || CommHub.systemTime <= 0) {
                CommHub.zdaDate = new Date();
            } else {
                long time = new Date().getTime();
                CommHub.zdaDate = CommHub.systemTime < time ? new Date(CommHub.zdaTime + (time - CommHub.systemTime)) : new Date(CommHub.zdaTime);
            }
        }
        // The link goes silent when the settings' start time is before the chosen date.
        // setSilent(true) also reloads the message pools and stops HpcDiffManager.
        if (getSession().getSettings().getStartTime().before(CommHub.zdaDate)) {
            setSilent(true);
        } else {
            setSilent(false);
        }
        if (cancelled) {
            sendUiMessage(30210, false);
            return false;
        }
        // When mode flag N is set, the session reconnects and reads a date into
        // CommHub.lastSyncTime. lastSyncTime changes only if readDt succeeds, and resume runs
        // either way.
        if (getSession().getSettings().hasModeFlagN()) {
            getSession().connect();
            ValueHolder valueHolder3 = new ValueHolder(new Date());
            if (getSession().readDt(valueHolder3)) {
                CommHub.lastSyncTime = (Date) valueHolder3.value;
            }
            resume();
            if (cancelled) {
                sendUiMessage(30210, false);
                return false;
            }
        }
        sendUiMessage(30210, true);
        sendUiMessage(30211, true);
        return true;
    }

    /**
     * Configures the base class analyzer, using the extended mode when mode flag N is set or when
     * forced, together with the firmware 6.0 flag from settings.
     */
    public void updateSource(boolean forceExtended) {
        super.configureAnalyzer(getSession().getSettings().hasModeFlagN() || forceExtended, getSession().getSettings().isFirmware6Point0());
    }

    /**
     * Pushes a new configuration to the receiver and returns true only if both the rover settings
     * and the OEM part were applied. QBOX5 and QBOX6 return true without sending anything. A
     * failed rover step skips the OEM step and leaves posUpdated unchanged.
     */
    public boolean applyConfig(CommSettings commSettings, ConfigRecord configRecord) {
        if (CommHub.isQbox5Or6(deviceType)) {
            return true;
        }
        getProtocol().clearState();
        boolean oemApplied = false;
        boolean roverSettings = getSession().setRoverSettings(configRecord);
        if (!roverSettings) {
            CommLogger.logInfo("Error set zhdgps.");
        }
        if (roverSettings) {
            // This mirrors the rule in runConnectChecks, except that the on or off value comes
            // from the commSettings passed in, not from CommHub.solutionInfo.
            if (configRecord.linkMode == EnumDataLinkMode.HpcNetwork) {
                getSession().sendDataFlag(false);
            } else {
                getSession().sendDataFlag((commSettings.sendPositionData || commSettings.sendRawData));
            }
            // Non-IRTK receivers apply OEM settings through the protocol. IRTK receivers send GPS
            // settings first, and then go through the protocol as well when the link is HpcNetwork
            // and the firmware supports the 3.4 feature.
            if (!getSession().isIrtk()) {
                oemApplied = getProtocol().handleMessage(commSettings);
            } else {
                oemApplied = getSession().sendGpsSettings();
                if (oemApplied && configRecord.linkMode == EnumDataLinkMode.HpcNetwork && getSession().getSettings().supportsFeatureAt3Point4()) {
                    oemApplied = getProtocol().handleMessage(commSettings);
                }
                // After a successful Trimble apply, the point buffer is unpaused and the synced
                // state is cleared, so a later check sees the receiver as not synced.
                if (getSession().getSettings().getDeviceBrand() == ReceiverBrand2.Trimble && oemApplied) {
                    ((GpsPointBuffer) (getProtocol().getMessage() instanceof GpsPointBuffer ? getProtocol().getMessage() : null)).paused = false;
                    getSession().getSettings().setSynced(false);
                }
                if (oemApplied) {
                    getProtocol().pppEnabled = commSettings.pppEnabled;
                }
            }
            if (!oemApplied) {
                CommLogger.logInfo("Error set oem:");
            }
        }
        if (roverSettings && oemApplied) {
            getProtocol().posUpdated = commSettings.posUpdated;
        }
        return roverSettings && oemApplied;
    }

    /**
     * Shorter QBOX8_U sequence. The expiry and date checks run before the heartbeat flag, and
     * success needs readWorkModeStatus to return true with a true value.
     */
    private boolean connectQbox8U() {
        if (cancelled) {
            sendUiMessage(CommConstant.HANDLER_ARG2_READ_FIRM_VERSION_STATUS, false);
            return false;
        }
        // The start of this sequence matches the full sequence: reset the settings, enable the
        // session, and treat a true value left in the holder as failure.
        getSession().getSettings().reset();
        ProtocolZhdGps.enabled = true;
        ValueHolder valueHolder = new ValueHolder(false);
        boolean zReadConnectFlag = getSession().readConnectFlag(valueHolder);
        if (((Boolean) valueHolder.value).booleanValue()) {
            sendUiMessage(CommConstant.HANDLER_ARG2_READ_FIRM_VERSION_STATUS, false);
            return false;
        }
        if (!zReadConnectFlag) {
            sendUiMessage(CommConstant.HANDLER_ARG2_READ_FIRM_VERSION_STATUS, false);
            return false;
        }
        if (cancelled) {
            sendUiMessage(CommConstant.HANDLER_ARG2_READ_FIRM_VERSION_STATUS, false);
            return false;
        }
        sendUiMessage(CommConstant.HANDLER_ARG2_READ_FIRM_VERSION_STATUS, true);
        if (!getSession().readVersionInfo(true)) {
            sendUiMessage(CommConstant.HANDLER_ARG2_READ_CONFIGURATION_STATUS, false);
            return false;
        }
        if (cancelled) {
            sendUiMessage(CommConstant.HANDLER_ARG2_READ_CONFIGURATION_STATUS, false);
            return false;
        }
        sendUiMessage(CommConstant.HANDLER_ARG2_READ_OEM_STATUS, true);
        if (!getSession().readMeasureStatus()) {
            sendUiMessage(CommConstant.HANDLER_ARG2_READ_COMMAND_LIST_STATUS, false);
            return false;
        }
        if (cancelled) {
            sendUiMessage(CommConstant.HANDLER_ARG2_READ_COMMAND_LIST_STATUS, false);
            return false;
        }
        sendUiMessage(CommConstant.HANDLER_ARG2_READ_COMMAND_LIST_STATUS, true);
        // A null result from readDiffServerInfo fails the check. Any non-null result lets it
        // continue, and its content is not inspected here.
        if (getSession().readDiffServerInfo() == null) {
            sendUiMessage(CommConstant.HANDLER_ARG2_READ_FIRM_VERSION_STATUS, false);
            return false;
        }
        if (cancelled) {
            sendUiMessage(CommConstant.HANDLER_ARG2_READ_CONFIGURATION_STATUS, false);
            return false;
        }
        sendUiMessage(CommConstant.HANDLER_ARG2_READ_CONFIGURATION_STATUS, true);
        if (!getSession().readWshEndDay()) {
            sendUiMessage(30210, false);
            return false;
        }
        if (cancelled) {
            sendUiMessage(30210, false);
            return false;
        }
        if (getSession().getSettings().getStartTime().getYear() + 1900 < 2009) {
            sendUiMessage(30210, false);
            return false;
        }
        int i = 3;
        while (CommHub.zdaDate.getYear() + 1900 < Constants.MIN_VALID_YEAR && i > 0) {
            if (cancelled) {
                sendUiMessage(30210, false);
                return false;
            }
            try {
                Thread.sleep(1000L);
            } catch (InterruptedException e) {
                CommLogger.logThrowable(e);
            }
            i--;
        }
        if (CommHub.zdaDate.getYear() + 1900 < Constants.MIN_VALID_YEAR) {
            if (CommHub.zdaTime <= 0 || CommHub.systemTime <= 0) {
                CommHub.zdaDate = new Date();
            } else {
                long time = new Date().getTime();
                CommHub.zdaDate = CommHub.systemTime < time ? new Date(CommHub.zdaTime + (time - CommHub.systemTime)) : new Date(CommHub.zdaTime);
            }
        }
        if (getSession().getSettings().getStartTime().before(CommHub.zdaDate)) {
            setSilent(true);
        } else {
            setSilent(false);
        }
        if (cancelled) {
            sendUiMessage(30210, false);
            return false;
        }
        sendUiMessage(30210, true);
        boolean zSetHeartbeatFlag = false;
        while (!zSetHeartbeatFlag) {
            zSetHeartbeatFlag = getSession().setHeartbeatFlag(true);
            if (cancelled) {
                sendUiMessage(CommConstant.HANDLER_ARG2_OPEN_OEM_STATUS, false);
                return false;
            }
        }
        if (cancelled) {
            sendUiMessage(CommConstant.HANDLER_ARG2_OPEN_OEM_STATUS, false);
            return false;
        }
        sendUiMessage(CommConstant.HANDLER_ARG2_OPEN_OEM_STATUS, true);
        // The holder is set to true before the call, so a read that succeeds without writing to it
        // still counts as success.
        valueHolder.value = true;
        if (getSession().readWorkModeStatus(valueHolder) && ((Boolean) valueHolder.value).booleanValue()) {
            if (cancelled) {
                sendUiMessage(CommConstant.HANDLER_ARG2_READ_CONFIGURATION_STATUS, false);
                return false;
            }
            sendUiMessage(CommConstant.HANDLER_ARG2_READ_CONFIGURATION_STATUS, true);
            start();
            if (cancelled) {
                sendUiMessage(CommConstant.HANDLER_ARG2_INIT_DEVICE_STATUS, false);
                return false;
            }
            sendUiMessage(CommConstant.HANDLER_ARG2_INIT_DEVICE_STATUS, true);
            sendUiMessage(30211, true);
            return true;
        }
        sendUiMessage(CommConstant.HANDLER_ARG2_READ_FIRM_VERSION_STATUS, false);
        return false;
    }

    /**
     * QBOX5 and QBOX6 send their description on their own instead of answering reads. The analyzer
     * is set to extended mode and data collection is started before the settings are reset, and
     * the code then waits for the description to arrive from incoming data.
     */
    private boolean connectSerialDevice() {
        if (cancelled) {
            sendUiMessage(30203, false);
            return false;
        }
        updateSource(true);
        start();
        getSession().getSettings().reset();
        ProtocolZhdGps.enabled = true;
        // wait up to 10 s for the device description to arrive
        int i = 10;
        while (true) {
            if (i > 0 && getSession().getSettings().getDescription().length() < 1 && !cancelled) {
                try {
                    Thread.sleep(1000L);
                } catch (InterruptedException e) {
                    CommLogger.logThrowable(e);
                }
                i--;
            } else {
                break;
            }
        }
        if (getSession().getSettings().getDescription().length() < 1) {
            sendUiMessage(30203, false);
            return false;
        }
        if (cancelled) {
            sendUiMessage(30203, false);
            return false;
        }
        // The link goes silent when the settings report running or when the start time is already
        // past. Only the non-silent branch waits for a valid date and falls back to an estimated
        // date as the full sequence does.
        if (getSession().getSettings().isRunning() || getSession().getSettings().getStartTime().before(new Date())) {
            setSilent(true);
        } else {
            setSilent(false);
            int i2 = 3;
            while (CommHub.zdaDate.getYear() + 1900 < Constants.MIN_VALID_YEAR && i2 > 0) {
                if (cancelled) {
                    sendUiMessage(30203, false);
                    return false;
                }
                try {
                    Thread.sleep(1000L);
                } catch (InterruptedException e2) {
                    CommLogger.logThrowable(e2);
                }
                i2--;
            }
            if (CommHub.zdaDate.getYear() + 1900 < Constants.MIN_VALID_YEAR) {
                if (CommHub.zdaTime > 0 && CommHub.systemTime > 0) {
                    long time = new Date().getTime();
                    if (CommHub.systemTime < time) {
                        CommHub.zdaDate = new Date(CommHub.zdaTime + (time - CommHub.systemTime));
                    } else {
                        CommHub.zdaDate = new Date(CommHub.zdaTime);
                    }
                } else {
                    CommHub.zdaDate = new Date();
                }
            }
        }
        if (cancelled) {
            sendUiMessage(30203, false);
            return false;
        }
        sendUiMessage(30203, true);
        sendUiMessage(30211, true);
        return true;
    }

    /**
     * Only sets the flag, which connect and the check stages see at their next checkpoint. For
     * QBOX5 and QBOX6 over BLE, the BLE connection is also cancelled, since that link can be busy
     * inside its own steps.
     */
    public void cancelConnect() {
        CommLogger.logOperator("device cancel connect");
        if (CommHub.isQbox5Or6(deviceType) && this.device != null && (this.device instanceof BleConnection)) {
            ((BleConnection) this.device).cancel();
        }
        this.cancelled = true;
    }

    /**
     * The on-device receiver needs no handshake. It records the module type if CommHub.device
     * exists, starts collection, reports a test result, and always returns true.
     */
    private boolean connectSystem() {
        if (CommHub.device != null) {
            CommHub.moduleType = CommHub.device.testModuleType();
        }
        start();
        sendUiMessage(CommConstant.HANDLER_ARG2_TEST_RESULT, true);
        return true;
    }

    /**
     * A receiver that is open and fully connected first gets a final session heartbeat, its
     * heartbeat flag cleared on 3.5-feature firmware, and its settings reset. The timer is stopped
     * before resources are released, so no tick writes to a closing link.
     */
    @Override
    public boolean close() {
        if (this.device.isOpen() && DeviceManager.getInstance().getConnectStatus() == EnumConnectStatus.CONNECTED) {
            getSession().sendHeartbeat();
            if (getSession().getSettings().supportsFeatureAt3Point5()) {
                getSession().setHeartbeatFlag(false);
            }
            getSession().getSettings().reset();
        }
        stopHeartbeat();
        boolean zReleaseResources = releaseResources();
        CommLogger.logOperator("device disconnected");
        // The status is set on CommHub directly and also posted to DataHandler, which sets the
        // same value again later on the main thread.
        CommHub.setConnectStatus(EnumConnectStatus.NO_CONNECT);
        notifyStatus(EnumConnectStatus.NO_CONNECT);
        return zReleaseResources;
    }

    /**
     * Ready means both that mode flag N is set in the receiver settings and that DeviceManager
     * reports a connection.
     */
    public boolean isConnectedAndReady() {
        return getSession().getSettings().hasModeFlagN() && DeviceManager.getInstance().isConnected();
    }

    /**
     * Runs on the main looper, so status changes and data events reach CommHub on the UI thread.
     * It handles only what 300. Within that, arg1 311 carries data events and arg1 312 carries
     * status events, each told apart by arg2.
     */
    private class DataHandler extends Handler {
        public DataHandler() {
            super(Looper.getMainLooper());
        }

        @Override
        public void handleMessage(@NonNull Message message) {
            if (message.what == 300) {
                GpsProtocol gpsProtocol = (protocol instanceof GpsProtocol) ? protocol : null;
                int i = message.arg1;
                if (i != 311) {
                    if (i == 312) {
                        if (gpsProtocol == null) {
                            return;
                        }
                        // Every status event saves all message pools first, including status codes
                        // that are ignored afterwards.
                        gpsProtocol.getMessage().saveAll();
                        int statusEvent = message.arg2;
                        if (statusEvent != 31201) {
                            // For arg2 31202, a null obj means a reconnect has started. A Boolean
                            // obj is the reconnect result, which sets CommHub to CONNECTED or
                            // NO_CONNECT. Unlike notifyReconnectStart, these loops do not skip
                            // null listeners.
                            if (statusEvent == 31202) {
                                if (message.obj == null) {
                                    CommLogger.logOperator("device begin reconnect");
                                    for (IReconnectListener listener : reconnectListeners) {
                                        listener.onStart();
                                    }
                                    CommHub.setConnectStatus(EnumConnectStatus.RECONNECTING);
                                    return;
                                }
                                Boolean re = (Boolean) message.obj;
                                for (IReconnectListener listener : reconnectListeners) {
                                    listener.onResult(re);
                                }
                                if (re) {
                                    CommLogger.logOperator("device reconnect success.");
                                    CommHub.setConnectStatus(EnumConnectStatus.CONNECTED);
                                    return;
                                } else {
                                    CommLogger.logOperator("device reconnect failed.");
                                    CommHub.setConnectStatus(EnumConnectStatus.NO_CONNECT);
                                    return;
                                }
                            }
                            return;
                        } else {
                            EnumConnectStatus connectStatus = (EnumConnectStatus) message.obj;
                            CommHub.setConnectStatus(connectStatus);
                            return;
                        }
                    }
                    return;
                }
                // The nested checks route each arg2 value: 31101 forwards raw bytes, 31103
                // replaces the session settings, 31106 sends a position, and 31109 sends
                // satellites. 31110 and 31119–31122 are ignored, and the switch handles the rest.
                int dataEvent = message.arg2;
                if (dataEvent != 31101) {
                    if (dataEvent != 31103) {
                        if (dataEvent != 31106) {
                            if (dataEvent != 31109) {
                                if (dataEvent != 31110) {
                                    switch (dataEvent) {
                                        case 31119:
                                        case 31120:
                                        case 31121:
                                        case 31122:
                                            return;
                                        case 31123:
                                            if (gpsProtocol == null) {
                                                return;
                                            }
                                            // Each pool dispatch here, and in the cases below, is
                                            // skipped when the protocol is missing or is not a
                                            // GpsProtocol.
                                            RealTimeData<ClockData> clock = gpsProtocol.getMessage().getClock();
                                            clock.dispatchData(true);
                                            return;
                                        case 31124:
                                            if (gpsProtocol == null) {
                                                return;
                                            }
                                            RealTimeData<SettingsBundle> solution = gpsProtocol.getMessage().getSolution();
                                            solution.dispatchData(true);
                                            return;
                                        default:
                                            switch (dataEvent) {
                                                case 31126:
                                                    if (gpsProtocol == null) {
                                                        return;
                                                    }
                                                    RealTimeData<PositionSnapshot> bootInfo = gpsProtocol.getMessage().getBootInfo();
                                                    bootInfo.dispatchData(true);
                                                    return;
                                                case 31127:
                                                    if (gpsProtocol == null) {
                                                        return;
                                                    }
                                                    RealTimeData<AlarmData> alarm = gpsProtocol.getMessage().getAlarm();
                                                    alarm.dispatchData(true);
                                                    return;
                                                case 31128:
                                                    if (gpsProtocol == null) {
                                                        return;
                                                    }
                                                    RealTimeData<PortConfig> portConfig = gpsProtocol.getMessage().getPortConfig();
                                                    portConfig.dispatchData(true);
                                                    return;
                                                case 31129:
                                                    if (getAnalyzer() == null) {
                                                        return;
                                                    }
                                                    ResourcePools resourcePools = getAnalyzer().getMessage();
                                                    RealTimeData<ToggleState> dataPool = resourcePools.getDataPool();
                                                    dataPool.dispatchData(true);
                                                    return;
                                                case 31130:
                                                    if (getAnalyzer() == null) {
                                                        return;
                                                    }
                                                    ResourcePools resourcePools2 = getAnalyzer().getMessage();
                                                    // The bias value is cloned after the pool dispatch,
                                                    // so CommHub gets its own copy, separate from the
                                                    // pool's value.
                                                    resourcePools2.bubbleBiasPool.dispatchData(true);
                                                    BubbleBias bubbleBias = (BubbleBias) resourcePools2.bubbleBiasPool.value.clone();
                                                    CommHub.dispatchBubbleBias(bubbleBias);
                                                    return;
                                                case 31131:
                                                    // Empty or null text is dropped. Other text gets a
                                                    // CRLF appended when it lacks one, so
                                                    // CommHub.dispatchNmea always receives lines that
                                                    // end in CRLF.
                                                    String str = (String) message.obj;
                                                    if (str == null || str.length() <= 0) {
                                                        return;
                                                    }
                                                    if (!str.endsWith("\r\n")) {
                                                        str = str + "\r\n";
                                                    }
                                                    CommHub.dispatchNmea(str);
                                                    return;
                                                default:
                                                    return;
                                            }
                                    }
                                }
                                return;
                            }
                            if (gpsProtocol == null) {
                                return;
                            }
                            gpsProtocol.getMessage().getSatellites().dispatchData(true);
                            // The live satellite map is passed on without being copied.
                            ConcurrentHashMap concurrentHashMap = (ConcurrentHashMap) gpsProtocol.getMessage().getSatellites().value;
                            CommHub.dispatchSatellites(concurrentHashMap);
                            return;
                        }
                        if (gpsProtocol == null) {
                            return;
                        }
                        gpsProtocol.getMessage().getGpsPoint().dispatchData(true);
                        // The point is cloned so that listeners get a snapshot, not the value that
                        // the pool keeps updating.
                        GpsPoint point = (GpsPoint) gpsProtocol.getMessage().getGpsPoint().value.clone();
                        CommHub.dispatchPosition(point);
                        return;
                    }
                    // The obj is taken as the receiver's new state and replaces the session
                    // settings before the state pool is dispatched.
                    getSession().setSettings((ReceiverState) message.obj);
                    if (getAnalyzer() == null) {
                        return;
                    }
                    ResourcePools resourcePools = getAnalyzer().getMessage();
                    resourcePools.receiverStatePool.dispatchData(true);
                    return;
                }
                CommHub.dispatchBytes((byte[]) message.obj);
            }
        }
    }

    public ProtocolZhdGps getSession() {
        return this.session;
    }

    /**
     * Creates a DataHandler on the main looper and gives the same handler to the protocol. The
     * handler must be set before setHandler on the protocol, because getHandler supplies the value
     * passed in.
     */
    private ZhdGps(@NonNull Context context, @NonNull AbstractCommunication communication, GpsProtocol gpsProtocol, ProtocolZhdGps protocolZhdGps, EnumDeviceType enumDeviceType) {
        super(communication, gpsProtocol);
        this.context = context;
        setHandler(new DataHandler());
        gpsProtocol.setHandler(getHandler());
        this.session = protocolZhdGps;
        this.deviceType = enumDeviceType;
    }

    /**
     * Ignores null and listeners that are not registered, so removing one twice does nothing.
     */
    public void removeReconnectListener(IReconnectListener listener) {
        List<IReconnectListener> list;
        if (listener == null || (list = this.reconnectListeners) == null || !list.contains(listener)) {
            return;
        }
        this.reconnectListeners.remove(listener);
    }

    /**
     * Uses the phone's own receiver, with the SYSTEM type, the System link and the unknow brand.
     * That combination is the only one that gets an NMEA protocol in createDevice.
     */
    public static ZhdGps createSystem(Context context) {
        AndroidComm androidComm = new AndroidComm(context);
        return createDevice(context, EnumDeviceType.SYSTEM, LinkType.System, ReceiverBrand.unknow, androidComm);
    }

    public static ZhdGps createBluetooth(Context context, EnumDeviceType enumDeviceType, @NonNull BluetoothDevice bluetoothDevice) {
        AbstractCommunication bluetoothLink;
        String name = bluetoothDevice.getName();
        // The name is compared as a string, not as a number. A name from 13175000 to 13179999,
        // such as 13176000, always uses BluetoothLink. Outside that range, QBOX5 and QBOX6 use BLE
        // and all other types use BluetoothLink.
        if (name.compareTo("13175000") < 0 || name.compareTo("13179999") > 0) {
            if (CommHub.isQbox5Or6(enumDeviceType)) {
                bluetoothLink = new BleConnection(context, bluetoothDevice);
            } else {
                bluetoothLink = new BluetoothLink(bluetoothDevice);
            }
        } else {
            bluetoothLink = new BluetoothLink(bluetoothDevice);
        }
        return createDevice(context, enumDeviceType, LinkType.BlueTooth, ReceiverBrand.fromDeviceType(enumDeviceType), bluetoothLink);
    }

    /**
     * Chooses the protocol from the brand: Ublox, Trimble and NovAtel each get their own protocol,
     * and unknow gets NMEA only for SYSTEM. For unknow with any other type, the case falls through
     * to default and no protocol is created. The session shares the same link as the protocol.
     */
    private static ZhdGps createDevice(Context context, EnumDeviceType enumDeviceType, LinkType linkType, ReceiverBrand receiverBrand, @NonNull AbstractCommunication communication) {
        GpsProtocol gpsProtocol = null;
        switch (receiverBrand) {
            case Ublox:
                gpsProtocol = new ProtocolGpsUblox(communication, null);
                break;
            case Trimble:
                gpsProtocol = new TrimbleProtocol(communication, null);
                break;
            case NovAtel:
                gpsProtocol = new NovatelProtocol(communication, null);
                break;
            case unknow:
                if (enumDeviceType == EnumDeviceType.SYSTEM) {
                    gpsProtocol = new ProtocolNmea(communication, null);
                    break;
                }
            default:
        }
        ZhdGps gps = new ZhdGps(context, communication, gpsProtocol, new ProtocolZhdGps(communication), enumDeviceType);
        // The link type is stored so that sendHeartbeat can pick the link-type bytes of the frame.
        gps.setCommType(linkType);
        return gps;
    }
}
