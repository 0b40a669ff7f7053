/*
 * Tests a caster source-table request, the cloud login packet layout, and how CloudClient
 * dispatches a refused add-farm-project reply. The source-table test runs against the NtripCaster
 * helper and idles the main looper while it waits, because Robolectric leaves posted work unrun
 * until the looper is idled. The two cloud tests call the PacketBuilder and CloudClient singletons
 * directly, with no network.
 */
package com.torbetra.hpcdif;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.torbetra.cloud.CloudClient;
import com.torbetra.cloud.PacketBuilder;
import com.torbetra.model.CorsNode;
import com.torbetra.network.OnCloudImp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import com.bravinor.store.stubs.ntrip.NtripCaster;

@RunWith(RobolectricTestRunner.class)
public class SourceTableTest {

    /** The mount points of a caster's source table reach the listener, positions in radians. */
    @Test
    public void sourceTableIsReadFromCaster() throws Exception {
        try (NtripCaster caster = new NtripCaster("rover1", "s3cret", new double[]{0, 0, 6378137})) {
            final List<CorsNode> nodes = new ArrayList<>();
            HpcDiffHelp help = HpcDiffHelp.getHpcDiffHelp(RuntimeEnvironment.getApplication());
            help.setSourceNodeListener(new OnSourceNodeListener() {
                @Override
                public void onSourceNodeResult(int count, List<CorsNode> result) {
                    nodes.addAll(result);
                }
            });
            help.getSourceNodes("127.0.0.1", caster.getPort());
            // Polls up to 100 times, 50 ms apart, about 5 seconds in all. Each pass idles the main
            // looper so a result posted there reaches the listener.
            for (int i = 0; i < 100 && nodes.isEmpty(); i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertEquals(2, nodes.size());
            assertEquals("RTCM32", nodes.get(0).Name);
            assertEquals("RTCM 3.2", nodes.get(0).RefType);
            // The source table's 23.14 and 114.06 are expected in radians, so the degree values
            // are converted before comparing.
            assertEquals(Math.toRadians(23.14), nodes.get(0).B, 1e-9);
            assertEquals(Math.toRadians(114.06), nodes.get(1).L, 1e-9);
        }
    }

    /** The cloud login packet carries the user name that was typed. */
    @Test
    public void cloudLoginPacketCarriesUserName() throws Exception {
        byte[] packet = PacketBuilder.getInstance().packLogin(2, 1, "rover1", "s3cret");
        // The user name is expected at byte offset 2, six bytes long for rover1, and decoded with
        // GB2312.
        assertEquals("rover1", new String(packet, 2, 6, "GB2312"));
    }

    /** A refused add-farm-project request reaches the client with the server's code only. */
    @Test
    public void refusedFarmProjectIsNotReportedAsAdded() {
        final List<Object> codes = new ArrayList<>();
        // The proxy records only the first argument of onAddFarmProj and returns null from every
        // call.
        CloudClient.getInstance().setCloudImp((OnCloudImp) Proxy.newProxyInstance(OnCloudImp.class.getClassLoader(),
                new Class<?>[]{OnCloudImp.class}, (proxy, method, args) -> {
                    if (method.getName().equals("onAddFarmProj")) codes.add(args[0]);
                    return null;
                }));
        // The first four payload bytes, F4 01 00 00, are 500 as a little-endian int. A list
        // holding only 500 shows that packet 1043 reached onAddFarmProj once, carrying just the
        // server's code.
        CloudClient.getInstance().dispatchPacket(1043, new byte[]{(byte) 0xF4, 0x01, 0, 0, 7, 0, 0, 0});
        assertEquals(Arrays.asList((Object) 500), codes);
    }
}
