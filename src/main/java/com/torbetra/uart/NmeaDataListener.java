/*
 * Forwards each NMEA sentence from the platform location service as bytes. It feeds the bytes to
 * the shared GeneralBluetooth data library for the helper's context, marks the LocationHelp
 * connected, then hands the same byte array to every receive listener.
 */
package com.torbetra.uart;

import android.location.GpsStatus;

import com.torbetra.bluetooth.GeneralBluetooth;
import com.torbetra.bluetooth.OnReceiveListener;
import com.torbetra.util.Logger;
import com.torbetra.util.U;

class NmeaDataListener   implements GpsStatus.NmeaListener {
    final LocationHelp locationHelp;

	NmeaDataListener(LocationHelp locationHelp) {
        this.locationHelp = locationHelp;
    }

	@Override
	public void onNmeaReceived(long timestamp, String nmea) {
		byte[] data = nmea.getBytes();
		U.Bytes2HexString(data);
        GeneralBluetooth.getGeneralBluetooth(this.locationHelp.mContext).addDataToLib(data);

			this.locationHelp.setIsConnected ( true );
			
			// 接收
			int lenTmp = this.locationHelp.mReceiveListeners.size();
			// The size is read once before looping; a listener that throws is logged and skipped
			// so later listeners still get the data.
			for (int i = 0; i < lenTmp; i++) {
				OnReceiveListener listener = this.locationHelp.mReceiveListeners .get(i);
                try {
                    listener.onReceive(data);
                } catch ( Exception e ) {
                    Logger.append(e,true);
                }
			}
		}

}
