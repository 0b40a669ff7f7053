/*
 * Runs Sms4.encryptBlock on one fixed 16-byte block, using the same bytes as both the key and the
 * plaintext, and compares the result with the expected ciphertext byte for byte.
 */
package com.bravinor.store.lib.util.file;

import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;

public class Sms4Test {

    /**
     * Turns each pair of hex digits into one byte: "ff" parses to 255, and the cast makes it -1.
     * If the length is odd, the integer halving drops the last digit.
     */
    private static byte[] hex(String s) {
        byte[] b = new byte[s.length() / 2];
        for (int i = 0; i < b.length; i++) {
            b[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
        }
        return b;
    }

    /** GB/T 32907-2016, appendix A, example 1. */
    @Test
    public void encryptsTheStandardTestVector() {
        byte[] k = hex("0123456789abcdeffedcba9876543210");
        assertArrayEquals(hex("681edf34d206965e86b3e94f536e4246"), Sms4.encryptBlock(k, k));
    }
}
