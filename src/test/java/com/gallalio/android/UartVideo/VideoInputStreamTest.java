/*
 * Feeds a fixed byte stream through VideoInputStream from a stub serial driver and checks that the
 * listener gets the first five units back byte for byte. It also checks the first command the
 * stream writes to the driver. A second test checks that one resolution setting writes a command
 * with the expected flags.
 */
package com.gallalio.android.UartVideo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.galbedex.fpvlibrary.enums.Sizes;
import com.galbedex.fpvlibrary.usbserial.UsbSerialConnection;
import com.galbedex.fpvlibrary.usbserial.UsbSerialControl;
import com.hoho.android.usbserial.driver.UsbSerialDriver;

import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** The camera's serial byte stream comes out as whole H.264 NAL units, start code first. */
public class VideoInputStreamTest {
    private final BlockingQueue<byte[]> units = new LinkedBlockingQueue<>();
    private final VideoInputStream.VideoInputStreamListener listener = units::add;

    /**
     * Builds a unit of size bytes: start code 00 00 00 01, then the type byte, then payload bytes
     * 1 + i % 200. These are never zero, so no start code can turn up inside the payload.
     */
    private static byte[] unit(int type, int size) {
        byte[] unit = new byte[size];
        unit[3] = 1;
        unit[4] = (byte) type;
        for (int i = 5; i < size; i++) unit[i] = (byte) (1 + i % 200);
        return unit;
    }

    @Test
    public void streamIsSplitAtStartCodes() throws Exception {
        List<byte[]> sent = Arrays.asList(unit(0x67, 20), unit(0x68, 8), unit(0x65, 3000),
                unit(0x41, 700), unit(0x41, 1500));
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        for (byte[] u : sent) stream.write(u);
        // Pads the stream to exactly 20 reads of 512 bytes. The five units take 20+8+3000+700+1500
        // = 5228 bytes, so this unit is 10240 − 5228 = 5012 bytes. It is not in sent, so it is
        // never checked.
        stream.write(unit(0x41, 512 * 20 - stream.size()));
        final byte[] bytes = stream.toByteArray();
        final List<byte[]> written = new ArrayList<>();

        UsbSerialDriver driver = new UsbSerialDriver() {
            int pos = 0;
            public void open() {}
            public void close() {}
            public void setParameters(int baudRate, int dataBits, int stopBits, int parity) {}
            // Each call hands out the next 512 bytes. After the 20th call the copy would run past
            // the end of bytes.
            public int read(byte[] dest, int timeoutMillis) {
                System.arraycopy(bytes, pos, dest, 0, 512);
                pos += 512;
                return 512;
            }
            public int write(byte[] src, int timeoutMillis) {
                written.add(src.clone());
                return src.length;
            }
        };
        VideoInputStream input = new VideoInputStream(driver, 0);
        input.setListener(listener);
        for (int i = 0; i < bytes.length / 512; i++) input.readChunk();

        for (byte[] expected : sent) {
            // Each unit is awaited for up to five seconds, and a null means it never arrived.
            byte[] got = units.poll(5, TimeUnit.SECONDS);
            assertNotNull(got);
            assertArrayEquals(expected, got);
        }
        assertArrayEquals(new byte[]{(byte) 0xFF, 0x02, 0x00, 0x5A, 0}, written.get(0));
        input.close();
    }

    /** The 1280x720 1500k mode asks the camera for the 720p profile (-p3) at 1500 kbit/s. */
    @Test
    public void size1280x720At1500kIsAskedFor() {
        ByteArrayOutputStream link = new ByteArrayOutputStream();
        new UsbSerialControl(new UsbSerialConnection(link)).setResolution(Sizes.Size_1280x720_1500k);
        // The assertion message is the full command text, so a failure shows what was sent.
        String command = new String(link.toByteArray(), StandardCharsets.US_ASCII);
        assertTrue(command, command.contains("-p3") && command.contains("-b1500"));
    }
}
