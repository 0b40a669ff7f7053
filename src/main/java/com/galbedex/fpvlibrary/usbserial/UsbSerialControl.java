/*
 * Builds text commands for a camera and gimbal and sends them as bytes through one shared
 * UsbSerialConnection, each payload tagged with a one-byte channel code. The commands cover color,
 * exposure, resolution, flip, angle, LED and camera switching. All of these go out through
 * sendVideo under tag 0xA5, while sendDebug, sendData and sendGPS forward caller bytes under their
 * own tags. Exposure settings are cached so that setResolution can resend them along with a new
 * video mode. With a null connection every send does nothing.
 */
package com.galbedex.fpvlibrary.usbserial;

import com.galbedex.fpvlibrary.enums.PTZAction;
import com.galbedex.fpvlibrary.enums.Sizes;

import java.util.Locale;

public class UsbSerialControl {
    private UsbSerialConnection mUsbSerialConnection;
    /**
     * Until setExposureTime is called, setResolution reuses these defaults: time 8192 and mode 0
     * (auto).
     */
    private int lastExposureTime = 8192;
    private int lastExposureMode = 0;
    /**
     * Holds the last LED state sent, so the no-argument toggleLED can flip it.
     */
    private boolean LEDOn = false;

    public UsbSerialControl(UsbSerialConnection UsbSerialConnection) {
        mUsbSerialConnection = UsbSerialConnection;
    }

    public void setCSC(int luminance, int contrast, int hue, int chroma) {
        sendVideo(String.format(Locale.US, "AT+CSC -l%d -c%d -h%d -s%d\r\n", luminance, contrast, hue, chroma).getBytes());
    }

    public void switchFrontCamera() {
        sendVideo("AT+SWITCH -d0\r\n".getBytes());
    }

    public void switchLaterCamera() {
        sendVideo("AT+SWITCH -d1\r\n".getBytes());
    }

    public void setExposureTime(int time, boolean auto) {
        // Auto maps to 0 and manual to 1, and the same value fills both the -o and -a fields.
        int mode = auto ? 0 : 1;
        sendVideo(String.format(Locale.US, "AT+AE -o%d -i1 -h1 -r0\r\nAT+AEM -a%d -b0 -c0 -d0 -e%d -f1024 -g1024 -h1024\r\n", mode, mode, time).getBytes());
        // Cached after sending so that a later setResolution can resend the same exposure.
        lastExposureTime = time;
        lastExposureMode = mode;
    }

    public void controlDirection(PTZAction direction) {
        // A direction outside the four handled cases leaves str empty, so an empty payload is
        // still sent.
        String str = "";
        switch (direction) {
            case LEFT:
                str = "AT+ANGLE -Z0\r\n";
                break;
            case RIGHT:
                str = "AT+ANGLE -Z1\r\n";
                break;
            case TOP:
                str = "AT+ANGLE -X1\r\n";
                break;
            case BOTTOM:
                str = "AT+ANGLE -X0\r\n";
                break;
        }
        sendVideo(str.getBytes());
    }

    public void setResolution(Sizes size) {
        String cmd = "";
        switch (size) {
            case Size_320x240:
                cmd = "AT+VIDEO -m0 -p1 -f15 -b300 -e1 -g8\r\n";
                break;
            case Size_640x480:
                cmd = "AT+VIDEO -m0 -p2 -f15 -b600 -e1 -g8\n";
                break;
            case Size_640x480_900k:
                cmd = "AT+VIDEO -m0 -p2 -f15 -b900 -e1 -g8\n";
                break;
            case Size_1280x720_1500k:
                cmd = "AT+VIDEO -m0 -p3 -f15 -b1500 -e1 -g8\n";
                break;
        }
        // Appends the cached exposure commands to every resolution change. For example, after
        // setExposureTime(500, false) this adds -o1 and -a1 ... -e500.
        cmd += String.format(Locale.US, "AT+AE -o%d -i1 -h1 -r0\r\nAT+AEM -a%d -b0 -c0 -d0 -e%d -f1024 -g1024 -h1024\r\n", lastExposureMode, lastExposureMode, lastExposureTime);
        sendVideo(cmd.getBytes());
    }

    public void flip(boolean isChecked) {
        String cmd = isChecked ? "AT+VIDEO -x1 -y1\n" : "AT+VIDEO -x0 -y0\n";
        sendVideo(cmd.getBytes());
    }

    public void calibrateTripod() {
        sendVideo("AT+ANGLE -C1\r\n".getBytes());
    }

    public void AkeyControl(PTZAction mode) {
        // As in controlDirection, any mode other than UP, FRONT or DOWN sends an empty payload.
        String str = "";
        switch (mode) {
            case UP:
                str = "AT+ANGLE -P180\r\n";
                break;
            case FRONT:
                str = "AT+ANGLE -P90\r\n";
                break;
            case DOWN:
                str = "AT+ANGLE -P0\r\n";
                break;
        }
        sendVideo(str.getBytes());
    }

    public void toggleLED() {
        LEDOn = !LEDOn;
        sendVideo(LEDOn ? "AT+LED -e1\r\n".getBytes() : "AT+LED -e0\r\n".getBytes());
    }

    public void toggleLED(boolean LEDOn) {
        // Overrides the remembered state, so the next toggleLED() flips from this value.
        this.LEDOn = LEDOn;
        sendVideo(LEDOn ? "AT+LED -e1\r\n".getBytes() : "AT+LED -e0\r\n".getBytes());
    }

    public void switchCamera() {
        sendVideo("AT+SWITCH -e1\r\n".getBytes());
    }

    public void sendDebug(byte[] debug) {
        // The four send methods differ only in the tag byte passed to putPayload.
        if (mUsbSerialConnection != null) mUsbSerialConnection.putPayload((byte) 0xA1, debug);
    }

    public void sendData(byte[] data) {
        if (mUsbSerialConnection != null) mUsbSerialConnection.putPayload((byte) 0xA3, data);
    }

    public void sendVideo(byte[] video) {
        if (mUsbSerialConnection != null) mUsbSerialConnection.putPayload((byte) 0xA5, video);
    }

    public void sendGPS(byte[] gps) {
        if (mUsbSerialConnection != null) mUsbSerialConnection.putPayload((byte) 0xA7, gps);
    }
}
