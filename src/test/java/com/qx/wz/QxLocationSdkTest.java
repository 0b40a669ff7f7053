/*
 * Covers three paths. An NlpBizCenter made by its Builder must pass status changes to the
 * listener, and an RMC sentence with status V yields no time or date. The private reportNmea
 * callback must accept a GGA whose fields are all empty.
 */
package com.qx.wz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.os.Bundle;

import com.qx.wz.common.bean.QxLocation;
import com.qx.wz.magic.datacenter.provider.Asdk;
import com.qx.wz.nlp.bll.NlpBizCenter;
import com.qx.wz.nlp.location.NlpLocationListener;
import com.qx.wz.parser.RMCParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class QxLocationSdkTest {

    @Test
    public void builderMadeNlpCenterDeliversStatus() {
        final List<Bundle> statuses = new ArrayList<>();
        NlpBizCenter center = new NlpBizCenter.Builder().qxLocationListener(new NlpLocationListener() {
            @Override
            public void onLocationChanged(QxLocation location) {
            }

            @Override
            public void onStatusChanged(int status, Bundle extras) {
                // Records the extras bundle as delivered, so the check below sees what the
                // listener got.
                statuses.add(extras);
            }
        }).create();

        center.onStatusChanged(0, null);

        assertEquals(1, statuses.size());
        // Although null was passed as extras, the listener must receive a bundle carrying a
        // cell_list string list.
        assertNotNull(statuses.get(0).getStringArrayList("cell_list"));
    }

    @Test
    public void rmcWithoutFixHasNoTimeOrDate() {
        RMCParser rmc = new RMCParser("$GPRMC,,V,,,,,,,,,,N*53");

        // Empty time and date fields must give null rather than throw.
        assertNull(rmc.parserTime());
        assertNull(rmc.parserDate());
    }

    @Test
    public void engineGgaWithoutFixQualityDoesNotThrow() throws Exception {
        // reportNmea is the callback the native engine calls with each sentence.
        Method reportNmea = Asdk.class.getDeclaredMethod("reportNmea", String.class);
        // The method is private, so reflection must open it before invoke.
        reportNmea.setAccessible(true);

        // Any exception inside surfaces as InvocationTargetException and fails the test, so
        // passing needs no assert.
        reportNmea.invoke(Asdk.getInstance(), "$GPGGA,,,,,,,,,,,,,,*56");
    }
}
