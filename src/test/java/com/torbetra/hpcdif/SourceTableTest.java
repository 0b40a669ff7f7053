package com.torbetra.hpcdif;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.torbetra.cloud.PacketBuilder;
import com.torbetra.model.CorsNode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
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
            for (int i = 0; i < 100 && nodes.isEmpty(); i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertEquals(2, nodes.size());
            assertEquals("RTCM32", nodes.get(0).Name);
            assertEquals("RTCM 3.2", nodes.get(0).RefType);
            assertEquals(Math.toRadians(23.14), nodes.get(0).B, 1e-9);
            assertEquals(Math.toRadians(114.06), nodes.get(1).L, 1e-9);
        }
    }

    /** The cloud login packet carries the user name that was typed. */
    @Test
    public void cloudLoginPacketCarriesUserName() throws Exception {
        byte[] packet = PacketBuilder.getInstance().packLogin(2, 1, "rover1", "s3cret");
        assertEquals("rover1", new String(packet, 2, 6, "GB2312"));
    }
}
