/*
 * Drives a camera over a USB serial link with a polling protocol and turns its byte stream into
 * H.264 NAL units. Each readChunk call writes a request header, carrying the pending AT command
 * when more than 200 ms have passed since the last send slot. It then reads until at least 512
 * bytes arrive and appends them to a ring buffer. Once the ring buffer holds more than 2048 bytes,
 * drainTask runs on a single worker thread, splits the data on 00 00 00 01 start codes and hands
 * each complete unit to the weakly held listener. The setters only queue commands, and sendCommand
 * keeps just the newest.
 */
package com.gallalio.android.UartVideo;

import com.hoho.android.usbserial.driver.UsbSerialDriver;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Locale;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class VideoInputStream {
    /**
     * Four-byte Annex B start code; each emitted unit begins with it.
     */
    private final byte[] startCode = new byte[]{0x0, 0x0, 0x0, 0x1};
    /**
     * Shared between the thread calling readChunk, which writes, and the worker running drainTask,
     * which reads; RingBuffer synchronizes each call.
     */
    private final RingBuffer ringBuffer = new RingBuffer(512 * 1024);
    /**
     * A single thread, so queued drainTask runs never overlap and drainTask's own buffers are
     * touched by one thread at a time.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private UsbSerialDriver driver;
    /**
     * Last exposure settings, which setVideoSize replays after each size command; the mode stays
     * manual (0) until setExposure is called.
     */
    private int exposureTime = 0x2000;
    private int aeMode = 0;
    /**
     * Tracks only what toggleLed last sent; the device state is never read back.
     */
    private boolean ledOn = false; // default led status.
    /**
     * Weak, so the stream does not keep its listener alive; if the listener is collected, parsed
     * units are dropped.
     */
    private WeakReference<VideoInputStreamListener> listenerRef;
    private final int bitrate;
    public interface VideoInputStreamListener {
        void onH264Received(byte[] data);
    }

    /**
     * Returns the first match that starts at begin or later and before len - pattern.length, or
     * -1; only the first len bytes of the array count.
     */
    private static int indexOfPattern(byte[] array, int len, int begin, byte[] pattern) {
        for(int i = begin; i< len-pattern.length; i++) {
            if(array[i] == pattern[0]) {
                int j;
                for(j=1;j<pattern.length;j++) {
                    if(array[i+j] != pattern[j]) break;
                }
                if(j == pattern.length) return i;
            }
        }
        return -1;
    }
    /**
     * Uses the same match test but scans backward from len - pattern.length - 1, so it finds the
     * last start code in the valid data.
     */
    private static int lastIndexOfPattern(byte[] array, int len, byte[] pattern) {
        for(int i=len-pattern.length-1;i>=0;i--) {
            if(array[i] == pattern[0]) {
                int j;
                for(j=1;j<pattern.length;j++) {
                    if(array[i+j] != pattern[j]) break;
                }
                if(j == pattern.length) return i;
            }
        }
        return -1;
    }
    private Runnable drainTask = new Runnable() {
        private final byte[] chunk = new byte[2048];
        private final GrowableByteBuffer assembler = new GrowableByteBuffer();
        @Override
        public void run() {
            // Runs only while more than 2048 bytes wait, so each read returns a full 2048-byte
            // chunk. Bytes left over wait for the next run, which readChunk submits once more data
            // arrives.
            while (ringBuffer.available() > chunk.length) {
                int r = ringBuffer.read(chunk);
                if (r <= 4) break;
                try {
                    assembler.write(chunk, 0, r);
                    byte[] data = assembler.getBuf();
                    int dlen = assembler.getCount();
                    // Each start code paired with the next one gives a unit [b, e) that includes
                    // its start code. Example: for 00 00 00 01 A B 00 00 00 01 C with no later
                    // code, bytes 0 to 5 are emitted, and e becomes -1 after the second code.
                    int b, e = indexOfPattern(data, dlen, 0, startCode);
                    while (e != -1) {
                        b = e;
                        e = indexOfPattern(data, dlen, b + startCode.length, startCode);
                        if (e != -1) {
                            byte[] nalUnit = Arrays.copyOfRange(data, b, e);
                            if (listenerRef != null && listenerRef.get() != null) {
                                listenerRef.get().onH264Received(nalUnit);
                            }
                        }
                    }
                    // The unit after the last start code has no end yet. It is copied out, and
                    // after the reset it becomes the assembler's only content, for the next chunk
                    // to complete.
                    e = lastIndexOfPattern(data, dlen, startCode);
                    data = assembler.toByteArray();
                    assembler.reset();
                    assembler.write(data, e, data.length - e);
                } catch (Exception e) {
                    // drop data that cannot be split into frames
                }
            }
        }
    };
    /**
     * Reused for every serial read; the accumulator gathers these reads into one block of at least
     * 512 bytes.
     */
    private final byte[] readBuffer = new byte[2048];
    private final GrowableByteBuffer accumulator = new GrowableByteBuffer(1024);
    /**
     * Holds at most one framed command, because sendCommand clears it before each offer. Its own
     * monitor guards it, since the setters and readChunk may run on different threads.
     */
    private final Queue<byte[]> commandQueue = new LinkedList<byte[]>();
    private long lastCommandTime = 0;

    public VideoInputStream(UsbSerialDriver serialDriver, int bitrate) {
        driver = serialDriver;
        this.bitrate = bitrate;
    }

    public void toggleLed(){
        ledOn = !ledOn;
        // The flag flips before the command is sent, so it reflects the requested state.
        sendCommand(ledOn ? "AT+LED -e1\r\n".getBytes(): "AT+LED -e0\r\n".getBytes());
    }
    public void setGop(int gop) {
        sendCommand(String.format(Locale.US, "AT+VIDEO -g%d\r\n", gop).getBytes());
    }
    public void setCsc(int lum, int con, int hue, int sat) {
        sendCommand(String.format(Locale.US,"AT+CSC -l%d -c%d -h%d -s%d\r\n", lum, con, hue, sat).getBytes());
    }
    public void setExposure(int time, boolean mannul) {
        int mode = mannul ? 0 : 1;
        String aeCommands = String.format(Locale.US,"AT+AE -o%d -i1 -h1 -r0\r\nAT+AEM -a%d -b0 -c0 -d0 -e%d -f1024 -g1024 -h1024\r\n", mode, mode, time);
        sendCommand(aeCommands.getBytes());
        // Saved so setVideoSize can resend the exposure settings after changing the video mode.
        exposureTime = time;
        aeMode = mode;
    }
    public void setVideoSize(VideoClient.Sizes size) {
        // All four entries are built on each call, though only the requested one is sent. With
        // bitrate 0 the sizes use -b300, -b600, -b900 and -b1500; any other value replaces all
        // four, so with 800 every size sends -b800.
        Map<VideoClient.Sizes, String> sizeCommands = new HashMap<>();
        sizeCommands.put(VideoClient.Sizes.Size_Smooth, bitrate==0 ? "AT+VIDEO -m0 -p1 -f15 -x0 -y0 -b300 -e1\r\n" : String.format(Locale.US, "AT+VIDEO -m0 -p1 -f15 -x0 -y0 -b%d -e1\r\n", bitrate));
        sizeCommands.put(VideoClient.Sizes.Size_SD, bitrate==0 ? "AT+VIDEO -m0 -p2 -f15 -x0 -y0 -b600 -e1\r\n" : String.format(Locale.US, "AT+VIDEO -m0 -p2 -f15 -x0 -y0 -b%d -e1\r\n", bitrate));
        sizeCommands.put(VideoClient.Sizes.Size_HD, bitrate==0 ? "AT+VIDEO -m0 -p2 -f15 -x0 -y0 -b900 -e1\r\n" : String.format(Locale.US, "AT+VIDEO -m0 -p2 -f15 -x0 -y0 -b%d -e1\r\n", bitrate));
        sizeCommands.put(VideoClient.Sizes.Size_FHD, bitrate==0 ? "AT+VIDEO -m0 -p3 -f15 -x0 -y0 -b1500 -e1\r\n" : String.format(Locale.US, "AT+VIDEO -m0 -p3 -f15 -x0 -y0 -b%d -e1\r\n", bitrate));
        // Appends the AE and AEM lines with the saved mode and time, so one framed command carries
        // both the size and the exposure settings.
        sizeCommands.put(size, sizeCommands.get(size) + String.format(Locale.US,"AT+AE -o%d -i1 -h1 -r0\r\nAT+AEM -a%d -b0 -c0 -d0 -e%d -f1024 -g1024 -h1024\r\n", aeMode, aeMode, exposureTime));
        sendCommand(sizeCommands.get(size).getBytes());
    }
    public void setListener(VideoInputStreamListener listener) {
        if (listener == null) {
            listenerRef = null;
            return;
        }
        listenerRef = new WeakReference<>(listener);
    }
    /**
     * Puts a 0xA5 byte in front of the command and replaces anything still queued, so only the
     * latest setting reaches the device.
     */
    public void sendCommand(byte[] command) {
        synchronized (commandQueue) {
            commandQueue.clear();
            byte[] cmd = new byte[command.length+1];
            cmd[0] = (byte)0xA5;
            System.arraycopy(command, 0, cmd, 1, command.length);
            commandQueue.offer(cmd);
        }
    }
    public void close() {
        try{
            if (driver != null) {
                driver.close();
            }
            driver = null;
        }catch (Exception e) {
            // ignore errors while closing
        }
        // After shutdown, readChunk's execute call is rejected and the exception is caught there;
        // with driver null, later readChunk calls return at once.
        executor.shutdown();
    }

    public void readChunk() throws IOException {
        if (driver == null) return;
        byte[] chunk = new byte[]{(byte) 0xFF, 0x02, 0x00, 0x5A, 0};
        byte[] cmd = null;
        synchronized (commandQueue) {
            long now = System.currentTimeMillis();
            // send at most one queued command every 200 ms
            if (now - lastCommandTime > 200) {
                // The time is stamped even when the queue is empty, so a command queued just after
                // a send slot waits up to 200 ms.
                lastCommandTime = now;
                cmd = commandQueue.poll();
            }
            if (cmd == null) {
                driver.write(chunk, 1000);
            } else {
                // The length excludes the 0xA5 marker and keeps only its low 8 bits. Example: a
                // 12-byte command, framed to 13 bytes, puts 12 in header byte 4 and sends 18 bytes
                // in all.
                chunk[4] = (byte) (cmd.length - 1); // adjust real length
                byte[] newChunk = new byte[chunk.length + cmd.length];
                System.arraycopy(chunk, 0, newChunk, 0, chunk.length);
                System.arraycopy(cmd, 0, newChunk, chunk.length, cmd.length);
                driver.write(newChunk, 1000);
            }
        }
        readLoop:
        while (true) {
            accumulator.reset();
            do {
                // Reads with a 20 ms timeout until at least 512 bytes are gathered.
                int size = driver.read(readBuffer, 20);
                if (size < 0) {
                    // A negative count resends the header with bytes 3 and 4 zeroed and restarts
                    // collection, dropping the bytes gathered in this pass. chunk keeps those
                    // zeros for any further retries in this call.
                    chunk[3] = (byte) 0;
                    chunk[4] = (byte) 0;
                    driver.write(chunk, 1000);
                    continue readLoop;
                }
                accumulator.write(readBuffer, 0, size);
            } while (accumulator.getCount() < 512);
            // The whole block goes in at once, but RingBuffer.write stores only what fits in its
            // free space. Each call past 2048 buffered bytes queues another drainTask; a run that
            // finds 2048 bytes or fewer returns at once.
            ringBuffer.write(accumulator.getBuf(), 0, accumulator.getCount());
            try {
                // parse the buffered data on the worker thread
                if (ringBuffer.available() > 2048) executor.execute(drainTask);
            } catch (Exception e) {
                // executor already shut down
            }
            break;
        }
    }
}
