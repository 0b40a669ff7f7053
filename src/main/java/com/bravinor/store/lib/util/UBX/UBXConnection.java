/*
 * Turns raw receiver bytes into callback calls. handleData passes each byte to one Parser that
 * keeps its state between buffers, so a packet split across reads is still assembled. Each
 * completed packet is unpacked into a message and routed by class, then by id, to the matching
 * DataCallBack method with its values scaled. Messages of an unlisted class or id, and any message
 * arriving while no callback is set, are dropped.
 */
package com.bravinor.store.lib.util.UBX;

import com.bravinor.store.lib.util.UBX.msg.ubx_ack_ack;
import com.bravinor.store.lib.util.UBX.msg.ubx_nav_dop;
import com.bravinor.store.lib.util.UBX.msg.ubx_nav_posllh;
import com.bravinor.store.lib.util.UBX.msg.ubx_nav_sol;

public class UBXConnection {

    Parser parser = new Parser();
    /**
     * Null until setDataCallBack is called; each dispatch checks it.
     */
    DataCallBack dataCallBack;


    /**
     * Interface definition for a callback to be invoked when data received.
     */
    public interface DataCallBack {
        void posllhDataUpdate(double lat, double lon, double alt);
        void dopDataUpdate(double h_dop);
        void solDataUpdate(byte fix, byte num_sv);
        void ackDataUpdate();
    }


    /**
     * Interface to allow callback from user level to this class
     * @param callBack A class which implements the DataCallBack interface
     */
    public void setDataCallBack(DataCallBack callBack) {
        dataCallBack = callBack;
    }

    /**
     * Reads data[0] to data[length-1], so length must not exceed data.length; a length below 1
     * does nothing.
     */
    public void handleData(int length, byte[] data) {

        if (length < 1) return;

        for (int i=0; i < length; i++) {
            // The mask turns a signed byte into 0-255, so (byte)0xB5, which is -75, becomes 181
            // and matches the sync value.
            UBXPacket receivedPacket = parser.ubx_parse_char(data[i] & 0xff);
            if (receivedPacket != null) {
                reportReceivedPacket(receivedPacket);
            }
        }
    }

    private void reportReceivedPacket(UBXPacket packet) {
        // unpack returns null for a class or id it does not decode.
        UBXMessage receivedMessage = packet.unpack();
        if (receivedMessage != null) {
            switch (receivedMessage.cla) {
                case UBXCALSS.UBX_CLASS_NAV:
                    receivedNAV(receivedMessage);
                    break;
                case UBXCALSS.UBX_CLASS_ACK:
                    receivedACK(receivedMessage);
                    break;
            }
        }
    }

    private void receivedNAV(UBXMessage nav) {
        switch (nav.id) {
            case ubx_nav_posllh.UBX_CLASS_NAV_POSLLH:
                // The cast holds because UBXPacket builds the message type that matches each id.
                // Example: lat 473977418 gives 47.3977418 and height 512300 gives 512.3; height,
                // not hMSL, is passed as alt.
                ubx_nav_posllh posllh = (ubx_nav_posllh) nav;
                if (dataCallBack != null)
                    dataCallBack.posllhDataUpdate((double) posllh.lat/10000000.0d, (double) posllh.lon/10000000.0d, (double) posllh.height/1000.0d);
                break;
            case ubx_nav_dop.UBX_CLASS_NAV_DOP:
                // hDOP is divided by 100, so 125 becomes 1.25.
                ubx_nav_dop dop = (ubx_nav_dop) nav;
                if (dataCallBack != null)
                    dataCallBack.dopDataUpdate(dop.hDOP/100.0d);
                break;
            case ubx_nav_sol.UBX_CLASS_NAV_SOL:
                // gpsFix and numSV pass through unscaled as raw bytes.
                ubx_nav_sol sol = (ubx_nav_sol)nav;
                if (dataCallBack != null)
                    dataCallBack.solDataUpdate(sol.gpsFix, sol.numSV);
                break;
            default:
                break;
        }
    }

    private void receivedACK(UBXMessage ack) {

        // Only ACK-ACK reaches the callback, and the acknowledged class and id it carries are not
        // passed on.
        if (ack.id == ubx_ack_ack.UBX_CLASS_ACK_ACK) {
            if (dataCallBack != null)
                dataCallBack.ackDataUpdate();
        }
    }

}
