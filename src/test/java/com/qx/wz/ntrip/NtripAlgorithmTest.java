/*
 * Checks the NTRIP client against a one-shot caster on a loopback socket, and checks that
 * NetworkManager tolerates a repeated unregister. The caster thread reads the client's request up
 * to the blank line plus the GGA line after it. It answers with ICY 200 OK and one RTCM frame,
 * then hands the request text to the test thread through a queue. The test thread starts
 * NtripAlgorithm, waits on both queues and stops the client before asserting, so a failing check
 * never leaves the client running.
 */
package com.qx.wz.ntrip;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.robolectric.RuntimeEnvironment;

import com.qx.wz.exception.WzException;
import com.qx.wz.util.internal.net.NetworkChangedCallback;
import com.qx.wz.util.internal.net.NetworkManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class NtripAlgorithmTest {

    /** An RTCM 3 frame (type 1005 header bytes) as a caster would send it. */
    private static final byte[] RTCM = {(byte) 0xD3, 0x00, 0x13, 0x3E, (byte) 0xD0, 0x00, 0x03, (byte) 0x8A, 0x1B,
            0x4C, 0x11, 0x22, 0x33, 0x44, 0x55, 0x66, 0x77, 0x00, 0x00, 0x00, 0x00, 0x00, (byte) 0xAB, (byte) 0xCD, (byte) 0xEF};

    @Test
    public void logsInToTheCasterAndDeliversRtcm() throws Exception {
        BlockingQueue<String> request = new ArrayBlockingQueue<>(1);
        BlockingQueue<byte[]> delivered = new ArrayBlockingQueue<>(4);
        // Port 0 asks the system for a free port, which is read back with getLocalPort. The
        // loopback address keeps the caster local, and a backlog of 1 is enough for the single
        // client.
        try (ServerSocket caster = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            Thread casterThread = new Thread(() -> {
                try (Socket s = caster.accept()) {
                    BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.US_ASCII));
                    StringBuilder sb = new StringBuilder();
                    String line;
                    // readLine strips both CR LF and bare LF, and the lines are rejoined with \n,
                    // so the assertions below do not depend on which line ending the client sends.
                    while ((line = in.readLine()) != null && !line.isEmpty()) {
                        sb.append(line).append('\n');
                    }
                    sb.append(in.readLine()).append('\n'); // the GGA that follows the login
                    OutputStream out = s.getOutputStream();
                    out.write("ICY 200 OK\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                    out.write(RTCM);
                    out.flush();
                    // The request is offered only after the reply is written and flushed, so once
                    // the test sees the login, the RTCM bytes are already on the wire.
                    request.offer(sb.toString());
                    // Holding the socket open stops the client from seeing end of stream while it
                    // is still reading the reply.
                    Thread.sleep(3000);
                } catch (Exception ignored) {
                }
            });
            casterThread.start();

            WzNtripSetting setting = new WzNtripSetting("127.0.0.1", caster.getLocalPort(), "RTCM32_RTD_15", "RTCM3");
            // The assertion below expects 31.5 and 121.25 in the GGA as degrees and minutes: 31.5
            // is 31 degrees 30 minutes, giving 3130.00000000,N, and 121.25 is 121 degrees 15
            // minutes, giving 12115.00000000,E.
            NtripAlgorithm ntrip = new NtripAlgorithm(RuntimeEnvironment.getApplication(), setting, 31.5, 121.25);
            ntrip.setChangedCallback(new NtripChangedCallback() {
                @Override
                public void onRtcmDatachanged(NtripSnippet snippet) {
                    // Only count bytes starting at the snippet's offset are copied, so nothing
                    // else the snippet's buffer holds reaches the comparison.
                    delivered.offer(Arrays.copyOfRange(snippet.getBuffer(), snippet.getOffset(),
                            snippet.getOffset() + snippet.getCount()));
                }

                @Override
                public void onStatusChanged(int code, String message) {
                }

                @Override
                public void onErrorChanged(String message, WzException exception) {
                }

                @Override
                public void getGGA(String gga) {
                }
            });
            ntrip.start();

            String login = request.poll(15, TimeUnit.SECONDS);
            byte[] first = delivered.poll(15, TimeUnit.SECONDS);
            ntrip.stop();

            assertNotNull("the caster got no login", login);
            assertTrue(login, login.startsWith("GET /RTCM32_RTD_15 HTTP/1.0\n"));
            assertTrue(login, login.contains("Sdk-Type: ") && login.contains("AccountInfo: "));
            assertTrue(login, login.contains("$GPGGA,000001,3130.00000000,N,12115.00000000,E,"));
            assertNotNull("no RTCM reached the callback", first);
            byte[] all = first;
            byte[] more;
            // The frame may reach the callback in several pieces. Pieces are joined until the full
            // length is reached, or until 5 seconds pass without another one. The delivered queue
            // holds four pieces, and offer drops any beyond that.
            while (all.length < RTCM.length && (more = delivered.poll(5, TimeUnit.SECONDS)) != null) {
                byte[] joined = Arrays.copyOf(all, all.length + more.length);
                System.arraycopy(more, 0, joined, all.length, more.length);
                all = joined;
            }
            assertArrayEquals(RTCM, all);
        }
    }

    @Test
    public void unregisteringANetworkCallbackTwiceDoesNotThrow() {
        // init must run before getIntance, which the three calls below rely on. The test passes as
        // long as unregistering an already removed callback does not throw.
        NetworkManager.init(RuntimeEnvironment.getApplication());
        NetworkChangedCallback callback = isAvailable -> { };
        NetworkManager.getIntance().registerCallback(callback);
        NetworkManager.getIntance().unregisterCallback(callback);
        NetworkManager.getIntance().unregisterCallback(callback);
    }
}
