// Stand-in for the galbedex FPV library's serial port (native UART driver): a serial connection on a local stream.
package com.galbedex.fpvlibrary.serial;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Opens the device path as a file stream (the system property "galbedex.serial.<path>" can point
 * it at another file or FIFO); a reader thread hands received bytes to the delegate.
 */
public class SerialPortConnection {

    public interface Delegate {
        void received(byte[] bytes, int size);

        void connect();
    }

    public static Builder newBuilder(String path, int baudRate) {
        return new Builder(path, baudRate);
    }

    public static class Builder {
        private final String path;
        private final int baudRate;
        private int flags;

        Builder(String path, int baudRate) {
            this.path = path;
            this.baudRate = baudRate;
        }

        public Builder flags(int flags) {
            this.flags = flags;
            return this;
        }

        public SerialPortConnection build() {
            return new SerialPortConnection(path, baudRate, flags);
        }
    }

    private final String path;
    private final int baudRate;
    private final int flags;
    private Delegate delegate;
    private InputStream in;
    private OutputStream out;
    private Thread reader;

    private SerialPortConnection(String path, int baudRate, int flags) {
        this.path = System.getProperty("galbedex.serial." + path, path);
        this.baudRate = baudRate;
        this.flags = flags;
    }

    public void setDelegate(Delegate delegate) {
        this.delegate = delegate;
    }

    public void openConnection() throws IOException {
        File file = new File(path);
        out = new FileOutputStream(file, true);
        in = new FileInputStream(file);
        if (delegate != null) {
            delegate.connect();
        }
        reader = new Thread(new Runnable() {
            @Override
            public void run() {
                byte[] buffer = new byte[4096];
                try {
                    int n;
                    while ((n = in.read(buffer)) >= 0) {
                        if (n > 0 && delegate != null) {
                            delegate.received(buffer, n);
                        }
                    }
                } catch (IOException e) {
                    // closed
                }
            }
        }, "SerialPortConnection");
        reader.start();
    }

    /** Writes to the port; a failed write is logged, not thrown (callers such as WriteAccountUtils don't catch). */
    public void sendData(byte[] data) {
        if (out != null) {
            try {
                out.write(data);
                out.flush();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public void closeConnection() throws IOException {
        if (in != null) {
            in.close();
        }
        if (out != null) {
            out.close();
        }
    }
}
