/*
 * GPS protocol whose configuration, command and output-rate hooks do nothing and report success.
 * Received bytes go straight to the base handler. Its only extra work is in onStart: while there
 * is no fix, a stored xyzSentence is decoded as ASCII and its three RMS fields are written into
 * the message's current GpsPoint. Event 31120 is sent when that parse succeeds, and the stored
 * sentence is then discarded.
 */
package com.meldara.communication;

import android.os.Handler;

import com.meldara.communication.object.GpsPoint;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

class ProtocolGpsUblox extends GpsProtocol {

    public ProtocolGpsUblox(AbstractCommunication comm, Handler handler) {
        // A fresh ReceiverData is the message that the RMS values are written into.
        super(new ReceiverData(), comm, handler);
    }

    @Override
    public void onReceive(ValueHolder<ArrayList<Byte>> buff) {
        super.onReceive(buff);
    }

    @Override
    public boolean handleCommand(ReceiverSettings base, String command) {
        // Returns true without sending anything, so callers treat the command as applied.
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
    public boolean handleResult(ValueHolder<PortConfig> result) {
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
    public void onStart() {
        // The base start processing runs before the stored sentence is checked.
        super.onStart();

        // Only parsed while there is no fix. The sentence is cleared afterwards, so each stored
        // sentence is used at most once.
        if (xyzSentence != null && !hasFix) {
            String text = null;
            try {
                text = new String(xyzSentence, 0, xyzSentence.length, "US-ASCII");

                if (analyzeAccuracy(text))
                    sendEvent(31120);
            } catch (UnsupportedEncodingException e) {
                CommLogger.logToFile(e, "ProtocolGpsUblox -> analyze");
            }

            // Cleared even when parsing failed or threw an encoding error.
            xyzSentence = null;
        }
    }

    // Reads the X, Y and H RMS values into the current point
    private boolean analyzeAccuracy(String text) {
        // Splitting on commas and '*' also cuts off the checksum. Example: "$X,1.2,0.8,2.5*4F"
        // gives XRms 1.2, YRms 0.8 and HRms 2.5, and fewer than four parts return false.
        String[] list = text.split(",|\\*");
        if (list == null || list.length <= 3)
            return false;

        try {
            // A point is created on demand, so the RMS values always have an object to fill.
            if (getMessage().getGpsPoint().value == null)
                getMessage().getGpsPoint().value = new GpsPoint();

            getMessage().getGpsPoint().value.XRms = ArrayUtils.toDouble(list[1]);
            getMessage().getGpsPoint().value.YRms = ArrayUtils.toDouble(list[2]);
            getMessage().getGpsPoint().value.HRms = ArrayUtils.toDouble(list[3]);
            return true;
        } catch (Exception e) {
            CommLogger.logToFile(e, "ProtocolUblox -> analyzeGZXYZ");
            return false;
        }
    }
}
