/*
 * Opens a USB serial device, wraps it in a VideoInputStream and runs a maximum-priority thread
 * that calls readChunk until playback stops or a read fails. Parsed H.264 units arrive through
 * onH264Received on the stream's worker thread and go straight to the ClientListener. Read errors
 * are posted to a Handler, so onError runs on the thread whose Looper the client was created on.
 * The camera setters forward to the current stream and do nothing until openUsbSerial has started
 * one. stopPlayback closes the stream and lets the playback thread end.
 */
package com.gallalio.android.UartVideo;

import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;

import com.hoho.android.usbserial.driver.UsbSerialDriver;
import com.hoho.android.usbserial.driver.UsbSerialProber;

import java.lang.ref.WeakReference;

public class VideoClient implements VideoInputStream.VideoInputStreamListener{

    private ClientListener listener;
    private final Context context;
    private VideoInputStream inputStream = null;
    /**
     * Volatile because the playback thread reads it in its loop while stopPlayback clears it from
     * another thread.
     */
    private volatile boolean playing = false;
    private PlaybackThread playbackThread;
    /**
     * Built during construction, so it binds to the Looper of the thread that creates the client.
     * The weak reference in ClientHandler keeps pending messages from holding the client.
     */
    private final ClientHandler handler = new ClientHandler(this);
    public interface ClientListener {
     void onH264Received(byte[] data);
     void onError(String msg);
    }
    public enum Sizes{
        Size_Smooth,
        Size_SD,
        Size_HD,
        Size_FHD
    }
    private static class ClientHandler extends Handler {
        private final WeakReference<VideoClient> clientRef;
        ClientHandler(VideoClient client) {
            clientRef = new WeakReference<>(client);
        }
        @Override
        public void handleMessage(Message msg) {
            VideoClient local = clientRef.get();
            // clientRef.get() can return null once the client has been collected; the message
            // is then dropped.
            if (local != null && local.listener != null) {
                // what 0 is the only message kind; PlaybackThread posts it with the exception text
                // as obj.
                if (msg.what == 0) {
                    local.listener.onError((String)msg.obj);
                }

            }
        }
    }
    public VideoClient(Context context) {
        this.context = context;
    }

    /**
     * A null stream leaves playing and the thread untouched. Otherwise the client registers as the
     * stream's listener before the thread starts reading.
     */
    private synchronized void startPlayback(VideoInputStream inputStream) {
        this.inputStream = inputStream;
        if (this.inputStream != null) {
            this.inputStream.setListener(this);
            playing = true;
            playbackThread = new PlaybackThread();
            playbackThread.start();
        }
    }
    public boolean isPlaying() {
        return playing;
    }
    @Override
    public void onH264Received(byte[] data) {
        // Reads the listener once, so a concurrent setClientListener(null) cannot change it
        // between the check and the call.
        ClientListener local = listener;
        if (local!=null) {
            local.onH264Received(data);
        }
    }
    public synchronized boolean openUsbSerial(UsbDevice usbDevice){
        // If the driver is null, or if open, setParameters or stream creation throws, the
        // exception is caught and false is returned with no playback started.
        UsbSerialDriver serialDriver = UsbSerialProber.openUsbDevice((UsbManager) context.getSystemService(Context.USB_SERVICE), usbDevice);
        try {
            serialDriver.open();
            // Line settings: 4,000,000 baud, 8 data bits, 1 stop bit and parity constant 0.
            serialDriver.setParameters(4000000, 8, 1, 0);
            int bitrate = 0;
            try {
                // The preference is stored as a string. A missing key gives "0", and non-numeric
                // text leaves bitrate at 0; VideoInputStream treats 0 as a request for its
                // per-size default bitrates.
                bitrate = Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(context).getString("x_custome_bitrate", "0"));
            } catch (Exception e) {
                // keep the default bitrate
            }
            startPlayback(new VideoInputStream(serialDriver, bitrate));
            return true;
        }catch (Exception e){
            e.printStackTrace();
            return false;
        }
    }

    public void setCSC(int lum,int con,int hue, int sat){
        // Copies the field to a local, so a stopPlayback that nulls inputStream between the check
        // and the call cannot cause a NullPointerException; the other setters do the same.
        VideoInputStream local = inputStream;
        if (local != null ) {
            local.setCsc(lum, con, hue, sat);
        }
    }
    public void setClientListener(ClientListener listener) {
        this.listener = listener;
    }
    public void setExposureTime(int time, boolean mannul){
        VideoInputStream local = inputStream;
        if (local != null ) {
            local.setExposure(time, mannul);
        }
    }
    public void setGop(int gop){
        VideoInputStream local = inputStream;
        if (local != null ) {
            local.setGop(gop);
        }
    }
    public void setVideoSize(Sizes size) {
        VideoInputStream local = inputStream;
        if(local != null){
            local.setVideoSize(size);
        }
    }
    public synchronized void stopPlayback() {// 关闭连接
        // Cleared first so the playback loop ends, and any exception it then meets on the closed
        // or nulled stream is not posted as an error.
        playing = false;

        if(inputStream != null){
            try{
                // Detaching the listener stops later parsing runs from delivering units after the
                // stop.
                inputStream.setListener(null);
                inputStream.close();
            }catch (Exception e){
                // ignore errors while closing
            }
        }
        inputStream = null;
    }
    public void toggleLED(){
        VideoInputStream local = inputStream;
        if (local != null ) {
            local.toggleLed();
        }
    }

    private class PlaybackThread extends Thread {
        @Override
        public void run() {
            setPriority(Thread.MAX_PRIORITY);
            // Each readChunk sends one poll request and buffers at least 512 response bytes before
            // the loop checks its exit conditions again.
            while (playbackThread != null && !this.isInterrupted() && playing) {
                try {
                    inputStream.readChunk();
                } catch (Exception e) {
                    e.printStackTrace();
                    // An error raised after stopPlayback has cleared playing is not reported.
                    // Otherwise its message is posted as what 0, and clearing playing ends the
                    // loop on the next check.
                    if(playing) {
                        Message message = new Message();
                        message.obj = e.getMessage();
                        message.what = 0;
                        handler.sendMessage(message);
                    }
                    playing = false;
                }
            }
            Log.i("Thread", "Exit!!!");
        }
    }
}
