/*
 * Coordinates a GNSS receiver connection. It checks the location service and permissions, then
 * hands connection and listener registration to the LocationHelp singleton, opens the main and
 * differential serial ports, and runs a UartReadThread. The station modes (network correction
 * through CORS or Qx, and UHF radio rover) store their settings, restart the HpcDiffHelp
 * correction client or configure the radio, and arm a Timer whose HelpTimeoutTask fires if no
 * result arrives in time. SetRadioListener takes radio results from UartControl, cancels that
 * timer, reports to the station listener and opens the ports through setDiffSeral.
 */
package com.torbetra.uart;

import android.Manifest;
import android.content.Context;
import android.os.Build;
import android.os.Handler;

import com.torbetra.bluetooth.OnConnectStatusListener;
import com.torbetra.bluetooth.OnDisConnectedListener;
import com.torbetra.bluetooth.OnGpsConnectedListener;
import com.torbetra.bluetooth.OnReceiveListener;
import com.torbetra.bluetooth.OnSetStationListener;
import com.torbetra.command.CommandStructure;
import com.torbetra.hpcdif.HpcDiffHelp;
import com.torbetra.hpcdif.OnServerConnectedStatusListener;
import com.torbetra.model.CommType;
import com.torbetra.model.HpcTypeModel;
import com.torbetra.model.ParamSetting;
import com.torbetra.model.ServerType;
import com.torbetra.model.SetMode;
import com.torbetra.util.L;
import com.torbetra.util.U;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;

public class ConnectSystemHelp {

	/**
	 * Shared instance, created by the first getInstance call and reused afterwards.
	 */
	private static ConnectSystemHelp mConnectSystemHelp = null;
	/**
	 * Static and replaced on every getInstance call, so all later LocationHelp and UartControl
	 * lookups use the most recently passed context.
	 */
	static Context mContext;
	private boolean isConnected;
	/**
	 * Poll interval kept by startRead and passed again each time setDiffSeral restarts the read
	 * thread.
	 */
	int time_interval = 10;
	boolean isRead = false;
	/**
	 * Mode of the latest station setup; SetRadioListener uses it to choose the message sent with a
	 * slave configuration result.
	 */
	SetMode mSetMode = SetMode.RoverUHF;
	private int mBordPort = 115200;
	/**
	 * Base id from setRoverUHF, copied into CommandStructure only after the slave configuration
	 * succeeds.
	 */
	String mBaseID = "";
	private LocationHelp mLocationHelp;
	private CommType commType;
	private UartReadThread mReadThread;
	OnGpsConnectedListener mGpsConnectedListener;
	OnServerConnectedStatusListener onServerStatusListener;
	OnSetStationListener mOnSetStationListener;
	private UartDataForwarder mOnUartListener;
	private SetRadioListener mSetRadioListener;
	/**
	 * Maps each caller's listener to the relay actually registered with LocationHelp, so removal
	 * by the caller's listener can find the registered relay.
	 */
	private final Map<OnGpsConnectedListener, GpsConnectionRelay> mGpsRelays = new HashMap<OnGpsConnectedListener, GpsConnectionRelay>();

	/**
	 * The radio listener is registered with UartControl here, once; later getInstance calls reuse
	 * this registration.
	 */
	private ConnectSystemHelp(Context context) {
		ConnectSystemHelp.mContext = context;
		mOnUartListener = new UartDataForwarder(this);
		mSetRadioListener = new SetRadioListener(this);
		UartControl.getUartControl(mContext).setOnSetRadioListener(
				mSetRadioListener);
		mHpcDiffHelp = HpcDiffHelp.getHpcDiffHelp(mContext);

	}

	/**
	 * Builds the instance on the first call. The context is overwritten even when the instance
	 * already exists.
	 */
	public static ConnectSystemHelp getInstance(Context context) {
		if (mConnectSystemHelp == null) {
			mConnectSystemHelp = new ConnectSystemHelp(context);
		}
		ConnectSystemHelp.mContext = context;
		return mConnectSystemHelp;
	}

	public boolean isConnected() {
		return isConnected;
	}

	public void setIsConnected(boolean isConnected) {
		this.isConnected = isConnected;
	}

	public void clearOnReceiveListener() {
		LocationHelp.getLocationHelp(mContext).clearOnReceiveListener();
	}

	public void clearOnGpsConnectedListener() {
		mGpsRelays.clear();
		LocationHelp.getLocationHelp(mContext)
				.clearOnGpsConnectedListener();
	}

	public void clearOnConnectStatusListener() {
		LocationHelp.getLocationHelp(mContext)
				.clearOnConnectStatusListener();
	}

	public void clearOnDisConnectedListener() {
		LocationHelp.getLocationHelp(mContext)
				.clearOnDisConnectedListener();
	}

	/**
	 * Returns true only when the location service is on, the location permissions are granted (API
	 * 23 and up), and LocationHelp.connectSystem succeeds. With the service off, b stays false:
	 * the first toast shows and GPS settings are opened, then the permission toast also shows and
	 * no connection is tried.
	 */
	public boolean connectSystem() {
		boolean b = LocationHelp.isOPen(mContext);
		L.e("ConnectSystemHelp connectSystem--1--" + b);
		if (!b) {
			L.e("ConnectSystemHelp connectSystem--2--" + b);
			U.showToast(mContext, "系统检测到未开启GPS定位服务");
			LocationHelp.openGPS(mContext);
		} else {
			// Runtime permission checks exist from API 23 (M); coarse location is checked only
			// when fine location is granted.
			if (b && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				b = LocationHelp.checkPermissionGranted(mContext,
						Manifest.permission.ACCESS_FINE_LOCATION);
				if (b) {
					b = LocationHelp.checkPermissionGranted(mContext,
							Manifest.permission.ACCESS_COARSE_LOCATION);
				}
			}
		}

		if (!b) {
			L.e("ConnectSystemHelp connectSystem--2--" + b);
			U.showToast(mContext, "检测到未允许GPS定位权限");
		} else {
			b = LocationHelp.getLocationHelp(mContext).connectSystem();
			L.e("ConnectSystemHelp connectSystem--3--" + b);
		}
		return b;
	}

	public void removeOnReceiveListener(OnReceiveListener listener) {

		LocationHelp.getLocationHelp(mContext).removeOnReceiveListener(
				listener);
	}

	public boolean removeOnDisConnectedListener(OnDisConnectedListener listener) {

		return LocationHelp.getLocationHelp(mContext)
				.removeOnDisConnectedListener(listener);
	}

	/**
	 * Removes the relay recorded for this listener; when none was recorded, the listener itself is
	 * passed to LocationHelp.
	 */
	public boolean removeOnGpsConnectedListener(
			OnGpsConnectedListener mGpsConnectedListener) {
		GpsConnectionRelay relay = mGpsRelays.remove(mGpsConnectedListener);
		return LocationHelp.getLocationHelp(mContext)
				.removeOnGpsConnectedListener(relay != null ? relay : mGpsConnectedListener);
	}

	public boolean removeOnConnectStatusListener(OnConnectStatusListener listener) {

		return LocationHelp.getLocationHelp(mContext)
				.removeOnConnectStatusListener(listener);
	}

	public void setOnReceiveListener(OnReceiveListener listener) {
		LocationHelp.getLocationHelp(mContext).addOnReceiveListener(listener);
	}

	/**
	 * Registers a GpsConnectionRelay instead of the listener itself. Setting the same listener
	 * again unregisters its previous relay first, so LocationHelp holds one relay per listener.
	 * The listener is also kept directly for SetRadioListener to call.
	 */
	public void setOnGpsConnectedListener(
			OnGpsConnectedListener mGpsConnectedListener) {
		this.mGpsConnectedListener = mGpsConnectedListener;
		GpsConnectionRelay relay = new GpsConnectionRelay(this,
				mGpsConnectedListener);
		GpsConnectionRelay old = mGpsRelays.put(mGpsConnectedListener, relay);
		if (old != null) {
			LocationHelp.getLocationHelp(mContext).removeOnGpsConnectedListener(old);
		}
		LocationHelp.getLocationHelp(mContext).addOnGpsConnectedListener(relay);
	}

	public boolean setOnConnectStatusListener(OnConnectStatusListener listener) {
		return LocationHelp.getLocationHelp(mContext).addOnConnectStatusListener(
				listener);
	}

	public boolean setOnDisConnectedListener(OnDisConnectedListener listener) {
		return LocationHelp.getLocationHelp(mContext).addOnDisConnectedListener(
				listener);
	}

	/**
	 * Starts a thread only when none exists; while one is running, the new interval is not stored.
	 */
	final void startRead(int time_interval) {
		if (mReadThread == null) {
			mReadThread = new UartReadThread(this);
			this.time_interval = time_interval;
			mReadThread.start();
			isRead = true;
		}
	}

	/**
	 * interrupt does not wait, so the old thread may still be finishing when startRead creates the
	 * next one.
	 */
	private void stopRead() {
		if (mReadThread != null) {
			mReadThread.interrupt();
			mReadThread = null;
			isRead = false;
		}

	}

	public void disconnectSystem() {
		LocationHelp.getLocationHelp(mContext).disconnectSystem();
		DiffUartControl.getDiffUartControl().closeSerialPort();

		UartControl.getUartControl(mContext).closeSerialPort();
		setIsConnected(false);
	}

	/**
	 * Opens whichever port is closed. For the main port, power, listener and baud rate are set
	 * before opening. The read thread is restarted at the end whatever the open results were.
	 */
	public void setDiffSeral() {
		if (!DiffUartControl.getDiffUartControl().isConnected()) {
			DiffUartControl.getDiffUartControl().openSerialPort();
			if (DiffUartControl.getDiffUartControl().isConnected()) {
				L.e("ConnectSystemHelp open Diff Serial Port success");
			} else {
				L.e("ConnectSystemHelp open Diff Serial Port fails");
			}

		}
		if (!UartControl.getUartControl(mContext).isConnected()) {
			UartControl.getUartControl(mContext).initOpenPower();
			UartControl.getUartControl(mContext).setOnUartListener(
					mOnUartListener);
			UartControl.getUartControl(mContext).setBaudrate(mBordPort);
			UartControl.getUartControl(mContext).openSerialPort();
			if (UartControl.getUartControl(mContext).isConnected()) {
				L.e("ConnectSystemHelp open Serial Port success");
				stopRead();
				startRead(time_interval);

			} else {
				L.e("ConnectSystemHelp open Serial Port fails");
				stopRead();
			}
		}
		// Runs on every call, including when both ports were already open or failed to open.
		stopRead();
		startRead(time_interval);

	}

	/**
	 * Message codes posted to mHandler, a StationSetHandler; NO_SUPPORTED_TAG is sent when
	 * HpcTypeModel reports no differential UART support.
	 */
	public static final int OnSetStation_TAG = 1;
	public static final int SET_TIMEOUTMSG = 3;
	public static final int OnSetStation_Suc_TAG = 4;
	public static final int OnSetStation_Fail_TAG = 5;
	public static final int NO_SUPPORTED_TAG = 6;
	HpcDiffHelp mHpcDiffHelp;
	/**
	 * Setup timeout in milliseconds: 200 * 1000 = 200 s.
	 */
	private long mSetTimeDelay = 200 * 1000;
	Timer mSetTimer;
	boolean mIsSetTimeout = false;
	Handler mHandler = new StationSetHandler(this);
	private long mStartSetTime = 0;

	/**
	 * If a timer exists and was started less than mSetTimeDelay ago, it is cancelled. The start
	 * time is then recorded and HelpTimeoutTask is scheduled. Example: a setup started 50 s ago is
	 * cancelled and a fresh 200 s countdown begins; a timer from 250 s ago has already run its
	 * one-shot task and is only dropped.
	 */
	private void setTimeDelay() {
		if (mSetTimeDelay > 0) {
			if (mSetTimer != null) {
				if (System.currentTimeMillis() - mStartSetTime < mSetTimeDelay) {
					mSetTimer.cancel();
					mSetTimer = null;
					L.i("setTimeDelay time"
							+ (System.currentTimeMillis() - mStartSetTime));
					;

				}
			}
			mStartSetTime = System.currentTimeMillis();
			mSetTimer = new Timer();
			try {
				mSetTimer.schedule(new HelpTimeoutTask(this), mSetTimeDelay);
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	/**
	 * Same as above, but elapsed time is compared with the new delay. Example: a 200 s timer
	 * started 30 s ago, new delay 10 s: 30 is not below 10, so the old timer is not cancelled and
	 * both remain scheduled.
	 */
	private void setTimeDelay(long delay) {
		if (delay > 0) {
			if (mSetTimer != null) {
				if (System.currentTimeMillis() - mStartSetTime < delay) {
					mSetTimer.cancel();
					mSetTimer = null;
					 L.i("setTimeDelay time"
							 + (System.currentTimeMillis() - mStartSetTime));
					;
				}
			}
			mStartSetTime = System.currentTimeMillis();
			mSetTimer = new Timer();
			try {
				mSetTimer.schedule(new HelpTimeoutTask(this), delay);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Called by SetRadioListener on each radio result, so the timeout task cannot fire after an
	 * answer has arrived.
	 */
	final void cancelTimeDelay() {
		if (mSetTimer != null) {
			mSetTimer.cancel();
			mSetTimer = null;
		}
	}

	public void setOnServerConnectedStatusListener(
			OnServerConnectedStatusListener onConnectedListener) {
		this.onServerStatusListener = onConnectedListener;
	}

	boolean isSuccess = false;

	public void setOnSetStationListener(OnSetStationListener listener) {
		this.mOnSetStationListener = listener;
	}

	/**
	 * Uses fixed server settings, with the receiver serial from CommandStructure as the user and
	 * RTCM32 as the node.
	 */
	public void setRoverHpcCORS() {
		setRoverHpcCORS("203.0.113.10", 8000, CommandStructure.getCommandStructure().getSn(), "PASSWORD_PLACEHOLDER",
				"RTCM32");
	}

	/**
	 * Records the mode and clears the timeout flag, then saves the settings in ParamSetting. It
	 * stops the current correction client before starting a new CORS connection, arms the timeout,
	 * and attaches the status listener.
	 */
	public void setRoverHpcCORS(String ip, int port, String user, String pwd,
			String node) {
		mSetMode = SetMode.RoverHpcCORS;
		mIsSetTimeout = false;
		// The return sits inside the handler check, so an unsupported model still proceeds with
		// setup only if mHandler is null.
		if (!HpcTypeModel.isSupportedDiffUart(mContext)) {
			isSuccess = false;
			if (mHandler != null) {
				mHandler.sendEmptyMessage(NO_SUPPORTED_TAG);
				return;
			}
		}
		ParamSetting.getParamSetting().setIP(ip);
		ParamSetting.getParamSetting().setPort(port);
		ParamSetting.getParamSetting().setUser(user);
		ParamSetting.getParamSetting().setPwd(pwd);
		ParamSetting.getParamSetting().setNode(node);

		if (mHpcDiffHelp != null) {
			mHpcDiffHelp.stop();
		} else {
			mHpcDiffHelp = HpcDiffHelp.getHpcDiffHelp(mContext);
		}
		mHpcDiffHelp.startConnectHPC(ServerType.CORS, ip, port, user, pwd, node);
		setTimeDelay();
		mHpcDiffHelp
				.setOnServerConnectedStatusListener(new ConnectSystemStatusListener(
						this));

	}

	/**
	 * Follows the same steps as the CORS setup. The settings are not saved in ParamSetting, and
	 * status goes to a GeneralBluetoothStatusListener.
	 */
	public void setRoverHpcQx(String ip, String user, String pwd, String node) {
		mSetMode = SetMode.RoverHpcQx;
		mIsSetTimeout = false;
		if (!HpcTypeModel.isSupportedDiffUart(mContext)) {
			isSuccess = false;
			if (mHandler != null) {
				mHandler.sendEmptyMessage(NO_SUPPORTED_TAG);
				return;
			}
		}
		if (mHpcDiffHelp != null) {
			mHpcDiffHelp.stop();
		} else {
			mHpcDiffHelp = HpcDiffHelp.getHpcDiffHelp(mContext);
		}
		mHpcDiffHelp.startConnectHPC(ServerType.QX, ip, user, pwd, node);
		setTimeDelay();
		mHpcDiffHelp
				.setOnServerConnectedStatusListener(new GeneralBluetoothStatusListener(
						this));

	}

	/**
	 * Stops any network correction client and asks the radio to act as slave of baseId. The result
	 * arrives as a ConfigSlave callback on SetRadioListener. Unlike the network modes,
	 * mIsSetTimeout is not reset here.
	 */
	public void setRoverUHF(String baseId) {
		mSetMode = SetMode.RoverUHF;
		mBaseID = baseId;
		if (!HpcTypeModel.isSupportedDiffUart(mContext)) {
			isSuccess = false;
			if (mHandler != null) {
				mHandler.sendEmptyMessage(NO_SUPPORTED_TAG);
				return;
			}
		}
		if (mHpcDiffHelp != null)
			mHpcDiffHelp.stop();
		UartControl.getUartControl(mContext).radioConfigToSlave(baseId, 172800);
		setTimeDelay();

	}

	/**
	 * Static nested class that reaches the helper through an explicit reference, passed in by the
	 * helper's constructor.
	 */
	public static class SetRadioListener implements OnSetRadioListener {
		final ConnectSystemHelp connectSystemHelp;

		public SetRadioListener(ConnectSystemHelp connectSystemHelp) {
			super();
			this.connectSystemHelp = connectSystemHelp;
		}

		/**
		 * ConfigMaster and ConfigSlave results use code 200 for success and 201 for failure; other
		 * codes for them are ignored. A master result reports the BaseUHF message, while a slave
		 * result reports the current mSetMode. Any other command with code 202 carries a radio id
		 * read result.
		 */
		@Override
		public void SetRadioResult(String cmd, int code) {

			L.e("ConnectSystemHelp-SetRadioListener-cod:" + code
					+ "--message:" + cmd);

			// Runs first for every result, including codes ignored below.
			connectSystemHelp.cancelTimeDelay();

			if (cmd.equals("ConfigMaster")) {
				if (code == 200) {
					L.e("ConnectSystemHelp--radio config Master success!");

					if (connectSystemHelp.mOnSetStationListener == null)
						return;
					connectSystemHelp.mOnSetStationListener.OnSetStation(
							ParamSetting.getParamSetting().getSetModeMsg(SetMode.BaseUHF), true);

				} else if (code == 201) {
					L.e("ConnectSystemHelp--radio config Master fails!");
					if (connectSystemHelp.mOnSetStationListener == null)
						return;
					connectSystemHelp.mOnSetStationListener.OnSetStation(
							ParamSetting.getParamSetting().getSetModeMsg(SetMode.BaseUHF), false);

				}
			} else if (cmd.equals("ConfigSlave")) {
				if (code == 200) {
					L.e("ConnectSystemHelp--radio config Slave success!");

					// The base id is stored and the ports opened before the listener check, so
					// this happens even with no station listener.
					CommandStructure.getCommandStructure().setUhfBaseID(
							connectSystemHelp.mBaseID);

					connectSystemHelp.setDiffSeral();

					if (connectSystemHelp.mOnSetStationListener == null)
						return;
					else
						connectSystemHelp.mOnSetStationListener.OnSetStation(
								ParamSetting.getParamSetting().getSetModeMsg(
										connectSystemHelp.mSetMode), true);

				} else if (code == 201) {
					L.e("ConnectSystemHelp--radio config Slave fails!");

					if (connectSystemHelp.mOnSetStationListener == null)
						return;
					connectSystemHelp.mOnSetStationListener.OnSetStation(
							ParamSetting.getParamSetting().getSetModeMsg(
									connectSystemHelp.mSetMode), false);

				}
			}
			else if (code == 202) {
				// an empty message means the radio id could not be read
				if (cmd.equals("")) {
					 // Removes location updates and reports the receiver as not connected; the
					 // connected flag is cleared only when a GPS listener is set.
					 L.e("ConnectSystemHelp--get radio id fails!");
					LocationHelp.getLocationHelp(ConnectSystemHelp.mContext)
							.removeUpdateListener();

					if (connectSystemHelp.mGpsConnectedListener != null) {
						L
								.i("ConnectSystemHelp gpsConnected : false"
										+ "=="
										+ U.getTime(new Date()));
						connectSystemHelp.mGpsConnectedListener
								.OnGpsConnected(false);
						connectSystemHelp.setIsConnected(false);
					}
					return;
				} else {
					 L.e("ConnectSystemHelp--get radio id success!---"
					 + cmd);
					// A non-empty cmd is the radio id itself and becomes the UHF base id.
					CommandStructure.getCommandStructure().setUhfBaseID(cmd);
				}
				// Marking connected and opening the ports happen only with a GPS listener set;
				// without one, only the id is stored.
				if (connectSystemHelp.mGpsConnectedListener != null) {
					L
							.i("ConnectSystemHelp gpsConnected : true"
									+ "=="
									+ U.getTime(new Date()));
					connectSystemHelp.mGpsConnectedListener
							.OnGpsConnected(true);
					connectSystemHelp.setIsConnected(true);
					connectSystemHelp.setDiffSeral();
				}
			}

		}

	}

}
