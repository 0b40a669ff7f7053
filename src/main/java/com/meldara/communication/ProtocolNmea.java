/*
 * Protocol for plain NMEA text whose configuration and output hooks do nothing and report success.
 * parseNmea takes one sentence per call. GSV sentences are collected until the next non-GSV
 * sentence arrives, and then the collected batch is handed to parseSatellites and cleared. GGA,
 * GST, RMC and VTG sentences from the GP, GN, GL and BD talkers go to the matching base parsers,
 * and GGA is also forwarded raw through CommHub.
 */
package com.meldara.communication;

import android.os.Handler;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

class ProtocolNmea extends GpsProtocol {

    /**
     * Holds one run of consecutive GSV sentences across calls, because a satellite report spans
     * several of them.
     */
    private List<String> gsvSentences = new ArrayList<>();


    public ProtocolNmea(AbstractCommunication comm, Handler handler) {
        super(new ReceiverData(), comm, handler);
    }

    @Override
    public boolean handleCommand(ReceiverSettings base, String command) {
        return true;
    }

    @Override
    public boolean handleMessage(CommSettings settings) {
        return true;
    }

    @Override
    public boolean applyFlags(boolean setModel, boolean setNetwork, boolean setCSD, boolean setBST) {
        return true;
    }

    @Override
    public void clearState() {

    }

    @Override
    public void updateTime(OutputMode time, float accuracy) {

    }

    @Override
    public void updateLocation(OutputMode time, float accuracy) {


    }

    @Override
    public void updateLocationFiltered(OutputMode time, float accuracy, boolean positionAccurate) {

    }

    @Override
    public void updateVelocity(OutputMode time, float accuracy) {

    }

    @Override
    public void updateHeading(OutputMode time, float accuracy) {

    }

    @Override
    public boolean handleResult(ValueHolder<PortConfig> result) {
        return true;
    }

    public void parseNmea(String text) {
        // Null or empty input returns at once and does not flush the pending GSV batch.
        if (TextUtils.isEmpty(text))
            return;

        // Any sentence containing "GSV" anywhere is buffered, without a check of the talker
        // prefix.
        if (text.contains("GSV")) {
            gsvSentences.add(text);
        } else {
            // Runs for every non-GSV sentence, including ones of an unlisted type, even when the
            // batch is empty.
            parseSatellites(gsvSentences);
            gsvSentences.clear();

            if (text.contains("$GPGGA") || text.contains("$GNGGA") || text.contains("$GLGGA") || text.contains("$BDGGA")) {
                // The raw sentence bytes are dispatched before parsing, using the platform default
                // charset.
                CommHub.dispatchRawBytes(text.getBytes());
                parseGga(text);
            } else if (text.contains("$GPGST") || text.contains("$GNGST") || text.contains("$GLGST") || text.contains("$BDGST")) {
                parseGst(text);
            } else if (text.contains("$GPRMC") || text.contains("$GNRMC") || text.contains("$GLRMC") || text.contains("$BDRMC")) {
                parseRmc(text);
            } else if (text.contains("$GPVTG") || text.contains("$GNVTG") || text.contains("$GLVTG") || text.contains("$BDVTG")) {
                parseVtg(text);
            }
        }


    }


}
