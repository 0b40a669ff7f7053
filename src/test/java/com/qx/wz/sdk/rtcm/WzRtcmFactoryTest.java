/*
 * Checks that WzRtcmFactory refuses to build a manager when its signing library cannot be loaded,
 * as in this Robolectric JVM. The call must throw a WzException carrying the
 * QXWZ_STATUS_SO_LOADED_FAILURE code; a returned manager fails the test.
 */
package com.qx.wz.sdk.rtcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.robolectric.RuntimeEnvironment;

import com.qx.wz.exception.WzException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WzRtcmFactoryTest {

    @Test
    public void refusesWithItsCodeWhenTheSignerLibraryIsAbsent() {
        try {
            WzRtcmFactory.getWzRtcmManager(RuntimeEnvironment.getApplication(), "key", "secret", "SN001", "RTK", null);
            fail("a manager was built without the signing library");
        } catch (WzException e) {
            assertEquals(WzRtcmCode.QXWZ_STATUS_SO_LOADED_FAILURE.getCode(), e.getCode());
        }
    }
}
