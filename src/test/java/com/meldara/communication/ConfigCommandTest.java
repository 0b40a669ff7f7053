package com.meldara.communication;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.RobolectricTestRunner;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class ConfigCommandTest {

    @Test
    public void ggaRateRequestReachesTheNovatelBoard() throws Exception {
        // Port 0 lets the OS pick a free port, which is read back with getLocalPort.
        try (ServerSocket board = new ServerSocket(0)) {
            SocketConnection link = new SocketConnection("127.0.0.1", board.getLocalPort());
            NovatelProtocol protocol = new NovatelProtocol(link, null);
            // The link opens before accept, so the connection is already queued when the board
            // side accepts it.
            assertEquals(true, link.open());
            try (Socket s = board.accept()) {
                // what DeviceManager.requestGGA(1) asks of a NovAtel receiver
                protocol.onRateChanged(1);
                // readLine returns only once a line terminator arrives, so the command must end
                // with one.
                BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.US_ASCII));
                assertEquals("log gpggalong ontime 1.0", in.readLine());
            } finally {
                link.close();
            }
        }
    }

    @Test
    public void novatelCrcAndNmeaChecksum() {
        byte[] data = "123456789".getBytes(StandardCharsets.US_ASCII);
        // "123456789" is the conventional CRC check input; the expected value is a long so it
        // holds as an unsigned 32-bit result.
        assertEquals(0x2DFD2D88L, NovatelProtocol.computeCrc(data, data.length));
        // The NMEA checksum is the XOR of the characters between $ and *, so this common example
        // sentence must give the 47 it already ends with.
        assertEquals("47", GpsProtocol.checksum("$GPGGA,123519,4807.038,N,01131.000,E,1,08,0.9,545.4,M,46.9,M,,*47"));
    }

    @Test
    public void longTrimbleCommandIsPagedWholeAndInOrder() {
        byte[] data = new byte[500];
        // Each byte is i truncated to 8 bits, so a dropped, repeated or reordered page changes the
        // joined bytes.
        for (int i = 0; i < data.length; i++) data[i] = (byte) i;
        ByteArrayOutputStream joined = new ByteArrayOutputStream();
        // p is a byte to match buildPage; packetCount decides how many pages 500 bytes need.
        for (byte p = 0; p < MessageCodec.packetCount(data); p++) {
            byte[] page = MessageCodec.buildPage(data, p);
            // Skips the 3-byte header of each page so only payloads are joined.
            joined.write(page, 3, page.length - 3);
        }
        ByteArrayOutputStream expected = new ByteArrayOutputStream();
        // The rejoined payload must be a fixed 4-byte prefix followed by the 500 data bytes
        // unchanged.
        expected.write(new byte[]{3, 0, 1, 0}, 0, 4);
        expected.write(data, 0, data.length);
        assertArrayEquals(expected.toByteArray(), joined.toByteArray());
    }

    @Test
    public void corsLoginWaitsForASplitOnlineReply() throws Exception {
        try (ServerSocket cors = new ServerSocket(0)) {
            Thread server = new Thread(() -> {
                try (Socket s = cors.accept()) {
                    OutputStream out = s.getOutputStream();
                    s.getInputStream().read(new byte[256]);
                    // The first 8-byte reply is sent as 6 bytes, then 2 more after 300 ms, so
                    // connect must keep reading until the whole reply is in.
                    out.write("$$NR\0\0".getBytes(StandardCharsets.US_ASCII)); // first six bytes of the reply
                    out.flush();
                    Thread.sleep(300);
                    out.write(new byte[]{0, 0});
                    // Waits for the client's next request before sending the second 8-byte reply.
                    s.getInputStream().read(new byte[256]);
                    out.write("$$NL\0\0\0\0".getBytes(StandardCharsets.US_ASCII));
                    Thread.sleep(300);
                } catch (Exception ignored) {
                }
            });
            server.start();
            DeviceEntry entry = new DeviceEntry();
            entry.setLabel("127.0.0.1");
            // Host, port, user and password travel in label, kind, info and detail.
            entry.setKind(cors.getLocalPort());
            entry.setInfo("user");
            entry.setDetail("pass");
            assertEquals(true, new NetworkConnect(RuntimeEnvironment.getApplication(), entry).connect());
            // Server-side errors are swallowed, so they show only through connect's result.
            server.join();
        }
    }

    @Test
    public void satelliteFeedCopyKeepsBeidouSatellites() {
        SatelliteSet set = new SatelliteSet();
        SatelliteInfo sat = new SatelliteInfo();
        sat.prn = 165;
        set.beidouSatellites.add(sat);
        // clone returns Object, hence the cast; the copied list must still hold the entry with prn
        // 165.
        assertEquals(165, ((SatelliteSet) set.clone()).beidouSatellites.get(0).prn);
    }
}
