/*
 * Handles parsed read replies from the receiver for two flows, keeping all state on the shared
 * GeneralBluetooth. While connecting it chains reads: the mainframe reply sends readCaster, the
 * caster reply sends readLoction, and the location reply sends readStationNumber. The
 * station-number reply ends the chain by setting cmdRespond, which ConnectCheckTask polls. During
 * a set sequence (mCheckSet) the mainframe reply is instead compared with the requested work mode
 * and data link, to confirm the write or to write it again.
 */
package com.torbetra.bluetooth;

import android.os.Handler;

import com.torbetra.command.ReadCommandCallback;
import com.torbetra.util.L;
import com.torbetra.util.U;

import java.util.Date;

class ReadCommandHandler implements ReadCommandCallback {

	final GeneralBluetooth bluetooth;

	ReadCommandHandler(GeneralBluetooth bluetooth) {
		this.bluetooth = bluetooth;
	}

	@Override
	public void onCaster(String host, int port, String user, String pwd,
			String mountPoint, int serverType) {
		L.i("GeneralBluetooth onCaster:onCaster==>Hostname:" + host
				+ ";== Port:" + port + ";== Username:" + user + ";== Password:"
				+ "******" + ";== Mountpoint:" + mountPoint + ";== ServerType:"
				+ serverType);
		// Once cmdRespond is set the chain is finished, so a later caster reply sends nothing
		// more.
		if (bluetooth.cmdRespond) {
			return;
		}
		if (bluetooth.mCommand != null) {
			bluetooth.sendCommand(bluetooth.mCommand.readLoction());
		}

	}

	@Override
	public void onLocation(double b, double l, double h, double uh,
			double antHeight, int refType, int GGAHz) {
		L.i("GeneralBluetooth onLocation:onLocation==>>B:" + b + "=="
				+ " L:" + l + "== H:" + h + "== UH:" + uh + "== Antenna:"
				+ antHeight + "== Cutoff:" + refType + "== GGAHz:" + GGAHz);
		if (bluetooth.cmdRespond) {
			return;
		}
		if (bluetooth.mCommand != null) {
			bluetooth.sendCommand(bluetooth.mCommand.readStationNumber());
		}

	}

	@Override
	public void onMainframe(int workMode, int dataLink) {
		byte[] bs;
		if (bluetooth.mCommand != null) {

			// The connect chain runs while a parameter read is pending or no one listens for
			// mainframe reads. Otherwise only the listener is told, and the set check below still
			// runs.
			if (bluetooth.mNeedReadParam || bluetooth.onReadMainframeListener == null) {
				L.i("GeneralBluetooth onMainframe:onMainframe==>>WorkMode:"
						+ workMode + "==" + "DataLink:" + dataLink);
				// Without isSupportConnect the receiver is treated as unusable: the listener hears
				// false and the link is dropped.
				if (!bluetooth.mCheckSet) {
					if (bluetooth.getCommandStructure().isSupportConnect()) {
						bluetooth.sendCommand(bluetooth.mCommand.readCaster());
					} else {

						bluetooth.gpsConnected = false;
						if (bluetooth.mGpsConnectedListener != null) {
							L
									.i("GeneralBluetooth onMainframe gpsConnected : "
											+ bluetooth.gpsConnected
											+ "=="
											+ U.getTime(new Date()));

							bluetooth.mGpsConnectedListener
									.OnGpsConnected(bluetooth.gpsConnected);
						}
						bluetooth.disconnectBT();

					}
				}
			} else {
				bluetooth.onReadMainframeListener.OnReadMainframe(true);
			}
			// After a set timeout the reply no longer confirms, retries or fails the set.
			if (bluetooth.mIsSetTimeout) {
				return;
			}
			if (bluetooth.mCheckSet) {
				// Both values must equal the requested ones. A reply matching only one of them
				// counts as a mismatch and rewrites both.
				if ((workMode == bluetooth.mWorkMode)
						&& (dataLink == bluetooth.mDataLink)) {
					bluetooth.getCommandStructure().setWorkMode(
							bluetooth.mWorkMode);
					bluetooth.getCommandStructure().setDataLinKMode(
							bluetooth.mDataLink);
					// Data link 4 posts OnSetStation_TAG after a 2000 ms delay instead of
					// reporting OnSetStation_Suc_TAG right away.
					if (bluetooth.mDataLink == 4) {
						if (bluetooth.mHandler != null)
							bluetooth.mHandler.sendEmptyMessageDelayed(GeneralBluetooth.OnSetStation_TAG, 2000);
						return;
					} else if (bluetooth.mHandler == null) {
						return;
					}
					bluetooth.mHandler.sendEmptyMessage(GeneralBluetooth.OnSetStation_Suc_TAG);
				} else {
					// On a mismatch the mode is written again. If the send fails,
					// OnSetStation_Fail_TAG reports the failure.
					if (bluetooth.mCommand != null) {
						bs = bluetooth.mCommand.setMainframe(
								bluetooth.mWorkMode, bluetooth.mDataLink);
						// Cleared first so that isSuccess reflects only this send.
						bluetooth.isSuccess = false;
						bluetooth.isSuccess = bluetooth.sendCommand(bs);
					}
					if (bluetooth.isSuccess || bluetooth.mHandler == null) {
						return;
					}
					bluetooth.mHandler.sendEmptyMessage(GeneralBluetooth.OnSetStation_Fail_TAG);
				}
			}
		}
	}

	@Override
	public void onStationNumber(String uhfBaseId) {
		L.i("GeneralBluetoot onUhfBaseId:" + uhfBaseId);
		// Guarded so that a repeated station-number reply runs requestData and the listener call
		// only once while cmdRespond stays true.
		if (!bluetooth.cmdRespond) {
			bluetooth.cmdRespond = true;
			bluetooth.mNeedReadParam = false;
			bluetooth.requestData();
			if (bluetooth.mGpsConnectedListener != null) {
				L.i("GeneralBluetooth onStationNumber gpsConnected : "
						+ bluetooth.gpsConnected + "=="
						+ U.getTime(new Date()));
				// Passes gpsConnected as it stands. This method does not set it; ConnectCheckTask
				// does, once it sees cmdRespond.
				bluetooth.mGpsConnectedListener
						.OnGpsConnected(bluetooth.gpsConnected);
			}
		}
	}

}
