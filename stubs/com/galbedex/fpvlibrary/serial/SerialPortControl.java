// Stand-in for the galbedex FPV library's SerialPortControl (vendor SDK, not served): camera, LED and gimbal AT commands on the video channel of a SerialPortConnection.
package com.galbedex.fpvlibrary.serial;

import com.galbedex.fpvlibrary.enums.PTZAction;

public class SerialPortControl {
    private static final byte VIDEO_CHANNEL = (byte) 0xA5;
    private final SerialPortConnection mConnection;
    private boolean mLedOn = false;

    public SerialPortControl(SerialPortConnection connection) {
        mConnection = connection;
    }

    public void switchFrontCamera() {
        sendVideo("AT+SWITCH -d0\r\n");
    }

    public void switchLaterCamera() {
        sendVideo("AT+SWITCH -d1\r\n");
    }

    public void toggleLED() {
        mLedOn = !mLedOn;
        sendVideo(mLedOn ? "AT+LED -e1\r\n" : "AT+LED -e0\r\n");
    }

    /** Gimbal pitch presets: UP 180, FRONT 90, DOWN 0 degrees; other actions send nothing. */
    public void AkeyControl(PTZAction mode) {
        switch (mode) {
            case UP:
                sendVideo("AT+ANGLE -P180\r\n");
                break;
            case FRONT:
                sendVideo("AT+ANGLE -P90\r\n");
                break;
            case DOWN:
                sendVideo("AT+ANGLE -P0\r\n");
                break;
            default:
                break;
        }
    }

    /**
     * Frames the command as the UART video link does (FF 02 00 5A, length, channel, text), the
     * same frame as UsbSerialConnection.putPayload.
     */
    private void sendVideo(String command) {
        byte[] payload = command.getBytes();
        byte[] frame = new byte[payload.length + 6];
        frame[0] = (byte) 0xFF;
        frame[1] = 0x02;
        frame[2] = 0x00;
        frame[3] = 0x5A;
        frame[4] = (byte) payload.length;
        frame[5] = VIDEO_CHANNEL;
        System.arraycopy(payload, 0, frame, 6, payload.length);
        try {
            mConnection.sendData(frame);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
