package com.torbetra.uart;

import com.torbetra.bluetooth.OnSetStationListener;
import com.torbetra.command.CommandStructure;
import com.torbetra.model.ParamSetting;
import com.torbetra.model.SetMode;
import com.torbetra.util.L;
import com.torbetra.util.U;

import java.util.Date;

/**
 * Maps radio results to station and GPS callbacks: 200 success, 201 failure for
 * ConfigMaster/ConfigSlave, and 202 for a radio id read.
 */
public class ConnectSystemHelp$SetRadioListener implements OnSetRadioListener {
	final ConnectSystemHelp connectSystemHelp;

	public ConnectSystemHelp$SetRadioListener(ConnectSystemHelp connectSystemHelp) {
		super();
		this.connectSystemHelp = connectSystemHelp;
	}

	@Override
	public void SetRadioResult(String cmd, int code) {

		L.e("ConnectSystemHelp-SetRadioListener-cod:" + code
				+ "--message:" + cmd);

		// Any radio result ends the pending setup timeout, including codes not handled below.
		connectSystemHelp.cancelTimeDelay();

		// Master config always reports under BaseUHF, whereas slave config reports under the
		// current mSetMode.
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

				// The base id is recorded only after the radio confirms slave mode.
				CommandStructure.getCommandStructure().setUhfBaseID(
						connectSystemHelp.mBaseID);

				// Serial ports and the read thread are brought up before the listener hears of
				// success.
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
				 L.e("ConnectSystemHelp--get radio id fails!");
				// A failed id read stops location updates and reports GPS as disconnected.
				LocationHelp.getLocationHelp(ConnectSystemHelp.mContext)
						.removeUpdateListener();

				if (connectSystemHelp.mGpsConnectedListener != null) {
					L
							.i("ConnectSystemHelp gpsConnected : false"
									+ "=="
									+ U.getTime(new Date()));
					connectSystemHelp.mGpsConnectedListener
							.OnGpsConnected(false);
					// Connected state is only changed when a GPS listener is set.
					connectSystemHelp.setIsConnected(false);
				}
				return;
			} else {
				 L.e("ConnectSystemHelp--get radio id success!---"
				 + cmd);
				// A non-empty message is taken as the radio id itself.
				CommandStructure.getCommandStructure().setUhfBaseID(cmd);
			}
			if (connectSystemHelp.mGpsConnectedListener != null) {
				L
						.i("ConnectSystemHelp gpsConnected : true"
								+ "=="
								+ U.getTime(new Date()));
				connectSystemHelp.mGpsConnectedListener
						.OnGpsConnected(true);
				connectSystemHelp.setIsConnected(true);
				// Ports are only opened here when a GPS listener is registered.
				connectSystemHelp.setDiffSeral();
			}
		}

	}

}
