/*
 * Tests device-adapter behaviour in four areas: NMEA sentences turned into a location, a raw read
 * split into sentences, UsbDeviceAdapter delivering data and handling a disconnect during retries,
 * and SerialIOManager passing writes to a port. The threaded tests hand off through latches and
 * concurrent collections. Every wait has a time limit, so a hang ends in a failed check or a
 * timeout rather than a stuck run. Robolectric supplies the application context and a shadowed
 * system clock.
 */
package com.qx.wz.deviceadapter;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.qx.wz.common.bean.QxLocation;
import com.qx.wz.common.code.QxSdkStatus;
import com.qx.wz.deviceadapter.internalserial.InternalSerialPort;
import com.qx.wz.deviceadapter.internalserial.SerialIOManager;
import com.qx.wz.deviceadapter.usb.UsbDeviceAdapter;
import com.qx.wz.deviceadapter.usb.UsbDeviceOption;
import com.qx.wz.deviceadapter.util.DeviceUtils;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

@RunWith(RobolectricTestRunner.class)
public class DeviceAdapterDataTest {

    @Test
    public void rmcWithUnreadableSpeedIsSkippedAndTheGgaPositionKept() {
        // The GGA latitude 5321.6802 is in degrees and minutes: 53 + 21.6802 / 60 = 53.36134,
        // which is expected within 0.001. The RMC speed field 0.x2 cannot be read as a number, and
        // that sentence must neither change the GGA position nor make the call fail.
        QxLocation location = DeviceUtils.transferLocationFromNmeas(Arrays.asList(
                "$GPGGA,092750.000,5321.6802,N,00630.3372,W,1,8,1.03,61.7,M,55.2,M,,*76",
                "$GPRMC,092750.000,A,5321.6802,N,00630.3372,W,0.x2,,010423,,,A*43"));

        assertEquals(53.3613, location.getLatitude(), 1e-3);
    }

    @Test
    public void readEndingAtAChecksumKeepsBothLfSeparatedSentences() {
        // Two sentences joined by a bare LF, the second ending at its checksum with no line ending
        // after it. Both must come back whole and without the separator.
        byte[] read = "$GPGGA,1,2*11\n$GPRMC,3,4*22".getBytes(StandardCharsets.US_ASCII);

        assertEquals(Arrays.asList("$GPGGA,1,2*11", "$GPRMC,3,4*22"), DeviceUtils.splitToNmeaStrings(read));
    }

    @Test
    public void readsQueuedWhileTheHandlerIsBusyAreAllDelivered() throws Exception {
        // busy opens once the listener is inside the first callback, release lets every callback
        // finish, and delivered counts the three callbacks that return.
        final CountDownLatch busy = new CountDownLatch(1);
        final CountDownLatch release = new CountDownLatch(1);
        final CountDownLatch delivered = new CountDownLatch(3);
        // A copy-on-write list, because the listener may add to it from a thread other than the
        // test's.
        final List<Byte> chunks = new CopyOnWriteArrayList<>();
        UsbDeviceAdapter adapter = new UsbDeviceAdapter(new UsbDeviceOption.Builder()
                .context(RuntimeEnvironment.getApplication()).build());
        adapter.setListener(new QxDeviceListener() {
            @Override public void onStatusChanged(int status, String message) { }
            @Override public void onDataChanged(byte[] rawData, int msgType) {
                chunks.add(rawData[0]);
                busy.countDown();
                try { release.await(5, TimeUnit.SECONDS); } catch (InterruptedException ignored) { }
                delivered.countDown();
            }
            @Override public void onNmeaChanged(String nmeaData, boolean isGpgga) { }
            @Override public void onLocationChanged(QxLocation location) { }
            @Override public void onReportDeviceId(String deviceId) { }
        });

        adapter.handleRawData(new byte[]{1});
        // Waiting here makes chunks 2 and 3 arrive while the first callback is still blocked on
        // release.
        busy.await(5, TimeUnit.SECONDS);
        adapter.handleRawData(new byte[]{2});
        adapter.handleRawData(new byte[]{3});
        release.countDown();
        // The latch result is not checked. A missing or reordered chunk shows up in the list
        // comparison instead.
        delivered.await(2, TimeUnit.SECONDS);

        assertEquals(Arrays.asList((byte) 1, (byte) 2, (byte) 3), chunks);
    }

    @Test
    public void disconnectDuringRetriesStopsTheRetrying() throws Exception {
        final int connecting = QxSdkStatus.QXWZ_STATUS_DEVICE_CONNECTING.getCode();
        final CountDownLatch retrying = new CountDownLatch(1);
        final List<Integer> statuses = new CopyOnWriteArrayList<>();
        UsbDeviceAdapter adapter = new UsbDeviceAdapter(new UsbDeviceOption.Builder()
                .context(RuntimeEnvironment.getApplication()).firstConnectFailAction(1)
                .tryConnectCount(100).build());
        adapter.setListener(new QxDeviceListener() {
            @Override public void onStatusChanged(int status, String message) {
                statuses.add(status);
                if (status == QxSdkStatus.QXWZ_STATUS_DEVICE_RECONNECTING.getCode()) {
                    retrying.countDown();
                }
            }
            @Override public void onDataChanged(byte[] rawData, int msgType) { }
            @Override public void onNmeaChanged(String nmeaData, boolean isGpgga) { }
            @Override public void onLocationChanged(QxLocation location) { }
            @Override public void onReportDeviceId(String deviceId) { }
        });

        adapter.connect();
        // Waits for a RECONNECTING status and then another 100 ms, so that disconnect falls while
        // retries are under way.
        retrying.await(5, TimeUnit.SECONDS);
        Thread.sleep(100);
        adapter.disconnect();
        // Moves the Robolectric clock forward one second, then gives 300 ms of real time. A retry
        // timed on that clock would therefore have run before the count.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        Thread.sleep(300);

        // CONNECTING must have been reported exactly once. A second report would mean a retry ran
        // after disconnect.
        assertEquals(1, statuses.stream().filter(s -> s == connecting).count());
    }

    // Commands queued for an internal UART, more than the 64-byte queue in all, each reach the port.
    @Test
    public void commandsQueuedForTheInternalUartAreAllSentToThePort() throws Exception {
        final BlockingQueue<byte[]> sent = new LinkedBlockingQueue<>();
        // Stub port: write records a copy of each buffer, and read always returns 0, so the
        // manager's loop sees no incoming data.
        SerialIOManager manager = new SerialIOManager(new InternalSerialPort() {
            @Override public void setDefaultBaudrate(int defaultBaudrate) { }
            @Override public int getDefaultBaudrate() { return 115200; }
            @Override public void setRealBaudrate(int realBaudrate) { }
            @Override public int getRealBaudrate() { return 115200; }
            @Override public void setSerialPath(String serialPath) { }
            @Override public String getSerialPath() { return "/dev/ttyS1"; }
            @Override public void setVendor(String vendor) { }
            @Override public String getVendor() { return null; }
            @Override public void setProduct(String product) { }
            @Override public String getProduct() { return null; }
            @Override public void init(UsbDeviceOption usbDeviceOption) { }
            @Override public void open() { }
            @Override public void close() { }
            @Override public int read(byte[] dest, int timeOut) { return 0; }
            // clone keeps the bytes as they were passed, even if the array is changed after write
            // returns.
            @Override public int write(byte[] src, int timeOut) { sent.add(src.clone()); return src.length; }
            @Override public void setListener(QxDeviceListener listener) { }
            @Override public boolean isSerialEnable() { return true; }
        });
        // The manager runs on its own thread, so the port writes happen there and the test waits
        // for them through sent.
        Thread loop = new Thread(manager);
        loop.start();
        try {
            // Each command is 21 ASCII bytes, 84 across the four, which is past 64. Each must
            // reach the port within two seconds as one write with the same bytes.
            for (String command : Arrays.asList("$JASC,GPGGA,1,PORTA\r\n", "$JASC,GPRMC,1,PORTA\r\n",
                    "$JASC,GPGSA,1,PORTA\r\n", "$JASC,GPGST,1,PORTA\r\n")) {
                byte[] bytes = command.getBytes(StandardCharsets.US_ASCII);
                manager.writeAsync(bytes);
                assertArrayEquals(bytes, sent.poll(2, TimeUnit.SECONDS));
            }
        } finally {
            // Stopping in finally ends the loop even when an assertion fails, and join waits at
            // most two seconds.
            manager.stop();
            loop.join(2000);
        }
    }
}
