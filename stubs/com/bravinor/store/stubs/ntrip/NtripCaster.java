// Stand-in for an NTRIP caster (v1): serves a source table and, after Basic-auth login to a mount point, an RTCM 3 stream, on loopback.
package com.bravinor.store.stubs.ntrip;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;

/**
 * Listens on a loopback port with a daemon thread per connection: a request for "/" gets the STR
 * table, and a request naming a listed mount point with the constructor's credentials gets "ICY
 * 200 OK" and then the frame built once by rtcm1005, resent after each line read or one-second
 * read timeout, while received logs request heads and rover lines.
 */
public class NtripCaster implements AutoCloseable {
    /** Mount points served, one source-table STR record each (fields as in NTRIP 1.0). */
    public static final String[] STR = {
            "STR;RTCM32;Guangzhou;RTCM 3.2;1005(10),1074(1),1124(1);2;GPS+BDS;SNIP;CHN;23.14;113.33;1;0;sNTRIP;none;B;N;9600;",
            "STR;RTCM33_GRCEJ;Shenzhen;RTCM 3.3;1005(10),1077(1),1127(1);2;GPS+GLO+BDS;SNIP;CHN;22.54;114.06;1;0;sNTRIP;none;B;N;9600;",
    };

    private final ServerSocket server;
    private final String user;
    private final String password;
    /** Request heads and NMEA lines received, in order. */
    public final List<String> received = Collections.synchronizedList(new ArrayList<String>());
    /** The RTCM frame sent to each logged-in rover. */
    public final byte[] frame;

    /** @param ecef the base station's antenna position, ECEF metres, sent as RTCM message 1005 */
    public NtripCaster(String user, String password, double[] ecef) throws IOException {
        this.user = user;
        this.password = password;
        this.frame = rtcm1005(1, ecef);
        server = new ServerSocket(0, 10, InetAddress.getByName("127.0.0.1"));
        Thread t = new Thread(this::accept, "ntrip-caster");
        t.setDaemon(true);
        t.start();
    }

    public int getPort() {
        return server.getLocalPort();
    }

    private void accept() {
        while (!server.isClosed()) {
            try {
                final Socket s = server.accept();
                Thread t = new Thread(() -> serve(s), "ntrip-client");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void serve(Socket s) {
        try (Socket sock = s) {
            InputStream in = sock.getInputStream();
            OutputStream out = sock.getOutputStream();
            String head = readHead(in);
            received.add(head);
            String[] first = head.split("\r\n")[0].split(" ");
            String path = first.length > 1 ? first[1] : "/";
            if (path.equals("/")) {
                StringBuilder body = new StringBuilder();
                for (String str : STR) body.append(str).append("\r\n");
                body.append("ENDSOURCETABLE\r\n");
                byte[] b = body.toString().getBytes(StandardCharsets.US_ASCII);
                out.write(("SOURCETABLE 200 OK\r\nServer: NTRIP StandInCaster/1.0\r\nContent-Type: text/plain\r\n"
                        + "Content-Length: " + b.length + "\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
                out.write(b);
                out.flush();
                return;
            }
            String expected = "Basic " + Base64.getEncoder().encodeToString((user + ":" + password).getBytes(StandardCharsets.UTF_8));
            boolean known = false;
            for (String str : STR) known |= str.split(";")[1].equals(path.substring(1));
            // An unknown mount point gets 401 here, whereas an NTRIP 1.0 caster answers it with
            // the source table.
            if (!known || !head.contains("Authorization: " + expected + "\r\n")) {
                out.write("HTTP/1.0 401 Unauthorized\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                out.flush();
                return;
            }
            out.write("ICY 200 OK\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
            out.flush();
            sock.setSoTimeout(1000);
            // The stream is one fixed 1005 frame repeated, not data relayed from a base station as
            // a real caster does.
            while (!server.isClosed()) {
                out.write(frame);
                out.flush();
                try {
                    String line = readLine(in);
                    if (line == null) return;
                    if (!line.isEmpty()) received.add(line);
                } catch (java.net.SocketTimeoutException ignored) {
                }
            }
        } catch (IOException ignored) {
        }
    }

    private static String readHead(InputStream in) throws IOException {
        StringBuilder sb = new StringBuilder();
        String line;
        while ((line = readLine(in)) != null && !line.isEmpty()) sb.append(line).append("\r\n");
        return sb.toString();
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        int c;
        while ((c = in.read()) != -1 && c != '\n') {
            if (c != '\r') b.write(c);
        }
        if (c == -1 && b.size() == 0) return null;
        return b.toString("US-ASCII");
    }

    /** RTCM 3 message 1005 (station ARP, ECEF in 0.1 mm) framed with preamble, length and CRC-24Q. */
    public static byte[] rtcm1005(int stationId, double[] ecef) {
        long[][] fields = {
                {1005, 12}, {stationId, 12}, {0, 6}, {1, 1}, {0, 1}, {0, 1}, {0, 1},
                {Math.round(ecef[0] * 10000), 38}, {0, 1}, {0, 1},
                {Math.round(ecef[1] * 10000), 38}, {0, 2},
                {Math.round(ecef[2] * 10000), 38}};
        byte[] payload = new byte[19];
        int pos = 0;
        for (long[] f : fields) {
            for (int i = (int) f[1] - 1; i >= 0; i--, pos++) {
                if (((f[0] >> i) & 1) != 0) payload[pos / 8] |= (byte) (0x80 >> (pos % 8));
            }
        }
        byte[] msg = new byte[3 + payload.length + 3];
        msg[0] = (byte) 0xD3;
        msg[1] = (byte) ((payload.length >> 8) & 0x03);
        msg[2] = (byte) payload.length;
        System.arraycopy(payload, 0, msg, 3, payload.length);
        int crc = crc24q(msg, 3 + payload.length);
        msg[msg.length - 3] = (byte) (crc >> 16);
        msg[msg.length - 2] = (byte) (crc >> 8);
        msg[msg.length - 1] = (byte) crc;
        return msg;
    }

    public static int crc24q(byte[] b, int len) {
        int crc = 0;
        for (int i = 0; i < len; i++) {
            crc ^= (b[i] & 0xff) << 16;
            for (int j = 0; j < 8; j++) {
                crc <<= 1;
                if ((crc & 0x1000000) != 0) crc ^= 0x1864CFB;
            }
        }
        return crc & 0xFFFFFF;
    }

    @Override
    public void close() throws IOException {
        server.close();
    }
}
