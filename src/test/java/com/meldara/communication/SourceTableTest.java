/*
 * Tests NTRIP source-table retrieval, RTCM frame cutting and BLE NMEA dispatch. A loopback caster
 * records the request and answers with a two-entry source table, which getSourceNode must turn
 * into CorsNode objects with mount points and a latitude in radians. extractFrames must consume
 * two adjacent frames with nothing left over. BleDataAnalyzer must post one handler message per
 * sentence of a fed chunk.
 */
package com.meldara.communication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.meldara.communication.object.CorsNode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SourceTableTest {

    @Test
    public void readsTheCastersMountPoints() throws Exception {
        try (ServerSocket caster = new ServerSocket(0)) {
            final String[] request = new String[1];
            Thread thread = new Thread(() -> {
                try (Socket s = caster.accept()) {
                    InputStream in = s.getInputStream();
                    byte[] buf = new byte[512];
                    // Keeps whatever the first read returns. At end of stream read gives -1, the
                    // String constructor throws, the error is swallowed and request[0] stays null.
                    request[0] = new String(buf, 0, in.read(buf), StandardCharsets.US_ASCII);
                    OutputStream out = s.getOutputStream();
                    out.write(("SOURCETABLE 200 OK\r\nContent-Type: text/plain\r\n\r\n"
                            + "STR;RTCM32;Zhuhai;RTCM 3.2;1004(1),1012(1);2;GPS+GLO;NET;CHN;22.27;113.58;1;0;sNTRIP;none;B;N;9600;\r\n"
                            + "STR;CMR;Depot;CMR;;2;GPS;NET;CHN;30.50;114.30;1;0;sNTRIP;none;B;N;4800;\r\n"
                            + "ENDSOURCETABLE\r\n").getBytes(StandardCharsets.US_ASCII));
                    out.flush();
                } catch (Exception ignored) {
                }
            });
            thread.start();

            List<CorsNode> nodes = HpcDiffManager.getInstance().getSourceNode("127.0.0.1", caster.getLocalPort());
            // Waits at most two seconds for the caster thread; request[0] is read only after this
            // join.
            thread.join(2000);

            assertTrue(request[0].startsWith("GET / HTTP/1.1\r\n"));
            assertEquals(2, nodes.size());
            assertEquals("RTCM32", nodes.get(0).MountPoint);
            assertEquals("CMR", nodes.get(1).MountPoint);
            // The 22.27 degrees in the first entry's latitude field must come back converted to
            // radians in B.
            assertEquals(Math.toRadians(22.27), nodes.get(0).B, 1e-9);
        }
    }

    @Test
    public void backToBackRtcmFramesAreBothCutOut() {
        ArrayList<Byte> buffer = new ArrayList<>(), trailing = new ArrayList<>();
        byte[] frame = {(byte) 0xD3, 0, 4, 0x3F, (byte) 0xD0, 0, 0, 0, 0, 0}; // message 1021
        // The frame goes in twice back to back, so the second starts right where the first ends.
        // Both must be removed, leaving buffer and trailing empty.
        for (int k = 0; k < 2; k++) for (byte b : frame) buffer.add(b);
        new ProtocolNmea(null, null).extractFrames(buffer, trailing);
        assertTrue(buffer.isEmpty());
        assertTrue(trailing.isEmpty());
    }

    @Test
    public void bleAnalyzerForwardsEverySentenceOfAChunk() {
        final List<Object> sentences = new ArrayList<>();
        BleDataAnalyzer analyzer = new BleDataAnalyzer();
        analyzer.setHandler(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Only messages whose arg2 is 31131 count as sentences.
                if (msg.arg2 == 31131) sentences.add(msg.obj);
            }
        });
        analyzer.start();
        String a = "$GPTXT,01,01,02,A*", b = "$GPTXT,01,01,02,B*";
        // Each sentence gets its checksum from nmeaChecksum plus CRLF, and both arrive in a single
        // chunk.
        analyzer.feedData((a + BleDataAnalyzer.nmeaChecksum(a) + "\r\n" + b + BleDataAnalyzer.nmeaChecksum(b) + "\r\n").getBytes());
        // Runs the main looper's queued messages so the handler has run before stop and the count.
        shadowOf(Looper.getMainLooper()).idle();
        analyzer.stop();
        assertEquals(2, sentences.size());
    }
}
