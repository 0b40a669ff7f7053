package com.torbetra.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.torbetra.uart.TestUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class UtilMendTest {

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
}
