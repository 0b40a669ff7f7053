/*
 * Small checks on utility classes, run against Robolectric's Android framework: an MD5 digest,
 * formatting of an infinite ratio, reading an empty node file, network-type detection from a
 * shadowed ConnectivityManager, a file write with storage unmounted, and listener removal in
 * ConnectSystemHelp.
 */
package com.torbetra.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.telephony.TelephonyManager;

import com.torbetra.bluetooth.OnGpsConnectedListener;
import com.torbetra.uart.ConnectSystemHelp;
import com.torbetra.uart.TestUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class UtilTest {

    /** The cloud login sends the MD5 of the password. */
    @Test
    public void md5OfText() {
        // abc is the standard MD5 test vector, and the expected hex is lowercase.
        assertEquals("900150983cd24fb0d6963f7d28e17f72", MD5Maker.encode("abc"));
    }

    /** A ratio over a zero divisor is shown instead of crashing the caller. */
    @Test
    public void infiniteWithDecimals() {
        // 1.0 / 0 is positive infinity in double arithmetic, not an ArithmeticException. The
        // expected text is the infinity sign alone, with no decimals.
        assertEquals("\u221e", U.toString(2, 1.0 / 0));
    }

    /** An empty GPIO node file reads as not opened. */
    @Test
    public void emptyNodeFileIsNotOpened() throws Exception {
        // A null suffix gives the temp file a .tmp ending, and the new file holds zero bytes.
        File node = File.createTempFile("node", null);
        node.deleteOnExit();
        assertFalse(TestUtils.ReadNodeFileOpened(node.getPath()));
    }

    /** An LTE connection is reported as 4G, the type the network status code is built from. */
    @Test
    public void lteIs4G() {
        Context context = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The shadow reports an active, connected mobile network whose subtype is LTE, and GetType
        // is expected to map that subtype to NET_WORK_TYPE_4G.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE, true, NetworkInfo.State.CONNECTED));
        assertEquals(NetworkHelper.NET_WORK_TYPE_4G, NetworkHelper.GetType(context));
    }

    /** Writing a document while external storage is unmounted skips the write. */
    @Test
    public void writeWithoutStorage() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        // There is no assertion: the test passes if writeFile returns without throwing while
        // storage is unmounted.
        FileHelper.writeFile("log.txt", "x", "UTF-8", true, false);
    }

    /** A GPS listener that was set can be removed again. */
    @Test
    public void gpsListenerIsRemoved() {
        ConnectSystemHelp help = ConnectSystemHelp.getInstance(RuntimeEnvironment.getApplication());
        OnGpsConnectedListener listener = connected -> { };
        help.setOnGpsConnectedListener(listener);
        // A true result shows that the listener set just before was found and removed.
        assertTrue(help.removeOnGpsConnectedListener(listener));
    }
}
