/*
 * Runs the rover side of NTRIP and the GSV parser against local fixtures. The first test logs
 * HpcNetDifComm into the NtripCaster helper on loopback, with user and password joined by a colon.
 * It then polls receiveGprsData until the caster's frame has been read or five seconds pass. The
 * second test fills NmeaUtil's static GSV list, marks it complete and calls the private analyzeGSV
 * through reflection.
 */
package com.torbetra.hpcdif;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.robolectric.RuntimeEnvironment;

import com.torbetra.bluetooth.NetWorkComm.ProtocolType;
import com.torbetra.network.NmeaUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Collections;

import com.bravinor.store.stubs.ntrip.NtripCaster;

@RunWith(RobolectricTestRunner.class)
public class NtripTest {

    /** The rover logs in to a mount point with Basic auth and receives the caster's RTCM stream. */
    @Test
    public void roverLogsInAndReceivesRtcm() throws Exception {
        try (NtripCaster caster = new NtripCaster("rover1", "s3cret", new double[]{-2330000.1234, 5390000.5678, 2490000.9})) {
            HpcNetDifComm comm = new HpcNetDifComm(RuntimeEnvironment.getApplication(), "127.0.0.1", caster.getPort(), ProtocolType.TCP, true);
            comm.setUserAndPassword("rover1:s3cret");
            comm.setCorsNode("RTCM32");
            assertTrue(comm.open());
            assertTrue(comm.logIn());

            ByteArrayOutputStream got = new ByteArrayOutputStream();
            byte[] buf = new byte[1024];
            long end = System.currentTimeMillis() + 5000;
            // Reads continue until at least frame.length bytes have arrived. Non-positive counts
            // from receiveGprsData are skipped, and the deadline ends the loop if data stops.
            while (got.size() < caster.frame.length && System.currentTimeMillis() < end) {
                int n = comm.receiveGprsData(buf);
                if (n > 0) got.write(buf, 0, n);
            }
            comm.close();
            // Only the first frame.length bytes are compared, so anything sent after the frame is
            // ignored. A short read is padded with zeros by copyOf and fails.
            assertArrayEquals(caster.frame, Arrays.copyOf(got.toByteArray(), caster.frame.length));
        }
    }

    /** A BeiDou satellite reported by a $GBGSV sentence is keyed in the BeiDou PRN range. */
    @Test
    public void beidouSatelliteOfGbTalkerGetsBeidouPrn() throws Exception {
        NmeaUtil.getNmeaGsvList().add("$GBGSV,1,1,01,05,45,120,38*00".getBytes("US-ASCII"));
        NmeaUtil.setNmeaGsvComplete(true);
        Method analyze = NmeaUtil.class.getDeclaredMethod("analyzeGSV");
        analyze.setAccessible(true);
        analyze.invoke(null);
        // PRN 05 from the GB talker is expected under key 165, that is, 160 above the number in
        // the sentence.
        assertEquals(Collections.singleton(165), NmeaUtil.getEphemeris().keySet());
    }
}
