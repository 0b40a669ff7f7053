package com.torbetra.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.torbetra.bluetooth.ICommunication;
import com.torbetra.bluetooth.OnGpsConnectedListener;
import com.torbetra.bluetooth.Receive;
import com.torbetra.cloud.data.FarmProjInfo;
import com.torbetra.uart.ConnectSystemHelp;
import com.torbetra.uart.TestUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class UtilTest {

    /** The cloud login sends the MD5 of the password. */
    @Test
    public void md5OfText() {
        assertEquals("900150983cd24fb0d6963f7d28e17f72", MD5Maker.encode("abc"));
    }

    /** A ratio over a zero divisor is shown instead of crashing the caller. */
    @Test
    public void infiniteWithDecimals() {
        assertEquals("\u221e", U.toString(2, 1.0 / 0));
    }

    /** An empty GPIO node file reads as not opened. */
    @Test
    public void emptyNodeFileIsNotOpened() throws Exception {
        File node = File.createTempFile("node", null);
        node.deleteOnExit();
        assertFalse(TestUtils.ReadNodeFileOpened(node.getPath()));
    }

    /** An LTE connection is reported as 4G, the type the network status code is built from. */
    @Test
    public void lteIs4G() {
        Context context = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE, true, NetworkInfo.State.CONNECTED));
        assertEquals(NetworkHelper.NET_WORK_TYPE_4G, NetworkHelper.GetType(context));
    }

    /** A helper made with the app's context names the Wi-Fi it is on, before isAvailable has looked at the network. */
    @Test
    public void freshHelperNamesTheWifiNetwork() {
        ReflectionHelpers.setStaticField(NetworkHelper.class, "mConnectManager", null);
        Context context = RuntimeEnvironment.getApplication();
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(wifi);
        try {
            assertEquals("wifi", new NetworkHelper(context).getNetworkName());
        } finally {
            ReflectionHelpers.setStaticField(NetworkHelper.class, "mConnectManager", null);
        }
    }

    /** With no connection at all there is no network name. */
    @Test
    public void helperWithoutAConnectionNamesNoNetwork() {
        ReflectionHelpers.setStaticField(NetworkHelper.class, "mConnectManager", null);
        Context context = RuntimeEnvironment.getApplication();
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        try {
            assertNull(new NetworkHelper(context).getNetworkName());
        } finally {
            ReflectionHelpers.setStaticField(NetworkHelper.class, "mConnectManager", null);
        }
    }

    /** Writing a document while external storage is unmounted skips the write. */
    @Test
    public void writeWithoutStorage() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        FileHelper.writeFile("log.txt", "x", "UTF-8", true, false);
    }

    /** A GPS listener that was set can be removed again. */
    @Test
    public void gpsListenerIsRemoved() {
        ConnectSystemHelp help = ConnectSystemHelp.getInstance(RuntimeEnvironment.getApplication());
        OnGpsConnectedListener listener = connected -> { };
        help.setOnGpsConnectedListener(listener);
        assertTrue(help.removeOnGpsConnectedListener(listener));
    }

    /** A cloud project written as JSON and read back keeps its id, not only its text fields. */
    @Test
    public void projectReadBackFromJsonKeepsItsId() throws Exception {
        FarmProjInfo project = new FarmProjInfo();
        project.setId(24);
        project.setName("sample");
        FarmProjInfo read = new FarmProjInfo();
        JsonHelper.toJavaBean(read, JsonHelper.toJSON(project).toString());
        assertEquals("sample", read.getName());
        assertEquals(24, read.getId());
    }

    /** Receiving stopped and started again while the old reader is busy leaves one reader on the link. */
    @Test
    public void receivingRestartedQuicklyKeepsOneReader() throws Exception {
        final CountDownLatch oldReaderBusy = new CountDownLatch(1);
        final CountDownLatch newReaderStarted = new CountDownLatch(1);
        final CountDownLatch release = new CountDownLatch(1);
        final CountDownLatch newReaderGoesOn = new CountDownLatch(20);
        final AtomicReference<Thread> oldReader = new AtomicReference<>();
        final Set<Thread> readersAfterRelease = ConcurrentHashMap.newKeySet();
        ICommunication link = new ICommunication() {
            @Override public void close() { mIsOpen = false; }
            @Override public String getDeviceSetting() { return "receiver"; }
            @Override public InputStream getInputStream() { return null; }
            @Override public OutputStream getOutputStream() { return null; }
            @Override public boolean open() { return mIsOpen = true; }
            @Override public boolean reconnect() { return open(); }
            @Override public boolean setDeviceSetting(String setting) { return true; }
            @Override public int read(byte[] buffer, int offset, int length) {
                Thread reader = Thread.currentThread();
                if (release.getCount() == 0) {
                    readersAfterRelease.add(reader);
                    if (reader != oldReader.get()) {
                        newReaderGoesOn.countDown();
                    }
                } else if (oldReader.compareAndSet(null, reader)) {
                    oldReaderBusy.countDown();
                    try { release.await(5, TimeUnit.SECONDS); } catch (InterruptedException ignored) { }
                } else if (reader != oldReader.get()) {
                    newReaderStarted.countDown();
                }
                // a quiet link: nothing to read yet
                return 0;
            }
        };
        Receive receive = new Receive(link) {
            {
                setHandler(new Handler(Looper.getMainLooper()));
            }
        };
        receive.open();
        receive.startReceive();
        try {
            assertTrue(oldReaderBusy.await(5, TimeUnit.SECONDS));
            receive.stopReceive();
            receive.startReceive();
            assertTrue(newReaderStarted.await(5, TimeUnit.SECONDS));
            release.countDown();
            // twenty reads of the new loop, 10 ms apart: the old loop, had it gone on, would have read again
            assertTrue(newReaderGoesOn.await(5, TimeUnit.SECONDS));
        } finally {
            receive.stopReceive();
            release.countDown();
        }
        assertEquals(1, readersAfterRelease.size());
    }
}
