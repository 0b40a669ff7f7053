package com.qx.wz.deviceadapter;

import static org.junit.Assert.assertEquals;

import com.qx.wz.common.bean.QxLocation;
import com.qx.wz.deviceadapter.util.DeviceUtils;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DeviceAdapterDataTest {

    @Test
    public void rmcWithUnreadableSpeedIsSkippedAndTheGgaPositionKept() {
        QxLocation location = DeviceUtils.transferLocationFromNmeas(Arrays.asList(
                "$GPGGA,092750.000,5321.6802,N,00630.3372,W,1,8,1.03,61.7,M,55.2,M,,*76",
                "$GPRMC,092750.000,A,5321.6802,N,00630.3372,W,0.x2,,010423,,,A*43"));

        assertEquals(53.3613, location.getLatitude(), 1e-3);
    }

    @Test
    public void readEndingAtAChecksumKeepsBothLfSeparatedSentences() {
        byte[] read = "$GPGGA,1,2*11\n$GPRMC,3,4*22".getBytes(StandardCharsets.US_ASCII);

        assertEquals(Arrays.asList("$GPGGA,1,2*11", "$GPRMC,3,4*22"), DeviceUtils.splitToNmeaStrings(read));
    }
}
