/*
 * Encrypts text with a 128-bit block cipher and renders the result as hex. sms4Encryption pads the
 * UTF-8 bytes, expands the fixed key into 32 round keys once per call, encrypts each 16-byte block
 * on its own and prints two hex digits per output byte. The key schedule and the block function
 * share one shape: four 32-bit words, a byte substitution through SBOX, then a rotate-and-XOR mix,
 * repeated 32 times.
 */
package com.bravinor.store.lib.util.file;

import java.nio.charset.StandardCharsets;

/**
 * SM4 block cipher (GB/T 32907-2016), used to encrypt the names of job-record files: SM4-ECB over the UTF-8 name
 * with PKCS#7 padding, written as upper-case hex so the result is a valid file name.
 */
public class Sms4 {

    /** Key of the file names (the first commit holds none; this one is the app's own). */
    private static final byte[] KEY = "BravinorStoreJob".getBytes(StandardCharsets.US_ASCII);

    /**
     * Four words XORed into the key words before the schedule starts.
     */
    private static final int[] FK = {0xa3b1bac6, 0x56aa3350, 0x677d9197, 0xb27022dc};

    /**
     * 256 entries indexed by an unsigned byte; tau applies the table to each byte of a word.
     */
    private static final byte[] SBOX = {
            (byte) 0xd6, (byte) 0x90, (byte) 0xe9, (byte) 0xfe, (byte) 0xcc, (byte) 0xe1, (byte) 0x3d, (byte) 0xb7,
            (byte) 0x16, (byte) 0xb6, (byte) 0x14, (byte) 0xc2, (byte) 0x28, (byte) 0xfb, (byte) 0x2c, (byte) 0x05,
            (byte) 0x2b, (byte) 0x67, (byte) 0x9a, (byte) 0x76, (byte) 0x2a, (byte) 0xbe, (byte) 0x04, (byte) 0xc3,
            (byte) 0xaa, (byte) 0x44, (byte) 0x13, (byte) 0x26, (byte) 0x49, (byte) 0x86, (byte) 0x06, (byte) 0x99,
            (byte) 0x9c, (byte) 0x42, (byte) 0x50, (byte) 0xf4, (byte) 0x91, (byte) 0xef, (byte) 0x98, (byte) 0x7a,
            (byte) 0x33, (byte) 0x54, (byte) 0x0b, (byte) 0x43, (byte) 0xed, (byte) 0xcf, (byte) 0xac, (byte) 0x62,
            (byte) 0xe4, (byte) 0xb3, (byte) 0x1c, (byte) 0xa9, (byte) 0xc9, (byte) 0x08, (byte) 0xe8, (byte) 0x95,
            (byte) 0x80, (byte) 0xdf, (byte) 0x94, (byte) 0xfa, (byte) 0x75, (byte) 0x8f, (byte) 0x3f, (byte) 0xa6,
            (byte) 0x47, (byte) 0x07, (byte) 0xa7, (byte) 0xfc, (byte) 0xf3, (byte) 0x73, (byte) 0x17, (byte) 0xba,
            (byte) 0x83, (byte) 0x59, (byte) 0x3c, (byte) 0x19, (byte) 0xe6, (byte) 0x85, (byte) 0x4f, (byte) 0xa8,
            (byte) 0x68, (byte) 0x6b, (byte) 0x81, (byte) 0xb2, (byte) 0x71, (byte) 0x64, (byte) 0xda, (byte) 0x8b,
            (byte) 0xf8, (byte) 0xeb, (byte) 0x0f, (byte) 0x4b, (byte) 0x70, (byte) 0x56, (byte) 0x9d, (byte) 0x35,
            (byte) 0x1e, (byte) 0x24, (byte) 0x0e, (byte) 0x5e, (byte) 0x63, (byte) 0x58, (byte) 0xd1, (byte) 0xa2,
            (byte) 0x25, (byte) 0x22, (byte) 0x7c, (byte) 0x3b, (byte) 0x01, (byte) 0x21, (byte) 0x78, (byte) 0x87,
            (byte) 0xd4, (byte) 0x00, (byte) 0x46, (byte) 0x57, (byte) 0x9f, (byte) 0xd3, (byte) 0x27, (byte) 0x52,
            (byte) 0x4c, (byte) 0x36, (byte) 0x02, (byte) 0xe7, (byte) 0xa0, (byte) 0xc4, (byte) 0xc8, (byte) 0x9e,
            (byte) 0xea, (byte) 0xbf, (byte) 0x8a, (byte) 0xd2, (byte) 0x40, (byte) 0xc7, (byte) 0x38, (byte) 0xb5,
            (byte) 0xa3, (byte) 0xf7, (byte) 0xf2, (byte) 0xce, (byte) 0xf9, (byte) 0x61, (byte) 0x15, (byte) 0xa1,
            (byte) 0xe0, (byte) 0xae, (byte) 0x5d, (byte) 0xa4, (byte) 0x9b, (byte) 0x34, (byte) 0x1a, (byte) 0x55,
            (byte) 0xad, (byte) 0x93, (byte) 0x32, (byte) 0x30, (byte) 0xf5, (byte) 0x8c, (byte) 0xb1, (byte) 0xe3,
            (byte) 0x1d, (byte) 0xf6, (byte) 0xe2, (byte) 0x2e, (byte) 0x82, (byte) 0x66, (byte) 0xca, (byte) 0x60,
            (byte) 0xc0, (byte) 0x29, (byte) 0x23, (byte) 0xab, (byte) 0x0d, (byte) 0x53, (byte) 0x4e, (byte) 0x6f,
            (byte) 0xd5, (byte) 0xdb, (byte) 0x37, (byte) 0x45, (byte) 0xde, (byte) 0xfd, (byte) 0x8e, (byte) 0x2f,
            (byte) 0x03, (byte) 0xff, (byte) 0x6a, (byte) 0x72, (byte) 0x6d, (byte) 0x6c, (byte) 0x5b, (byte) 0x51,
            (byte) 0x8d, (byte) 0x1b, (byte) 0xaf, (byte) 0x92, (byte) 0xbb, (byte) 0xdd, (byte) 0xbc, (byte) 0x7f,
            (byte) 0x11, (byte) 0xd9, (byte) 0x5c, (byte) 0x41, (byte) 0x1f, (byte) 0x10, (byte) 0x5a, (byte) 0xd8,
            (byte) 0x0a, (byte) 0xc1, (byte) 0x31, (byte) 0x88, (byte) 0xa5, (byte) 0xcd, (byte) 0x7b, (byte) 0xbd,
            (byte) 0x2d, (byte) 0x74, (byte) 0xd0, (byte) 0x12, (byte) 0xb8, (byte) 0xe5, (byte) 0xb4, (byte) 0xb0,
            (byte) 0x89, (byte) 0x69, (byte) 0x97, (byte) 0x4a, (byte) 0x0c, (byte) 0x96, (byte) 0x77, (byte) 0x7e,
            (byte) 0x65, (byte) 0xb9, (byte) 0xf1, (byte) 0x09, (byte) 0xc5, (byte) 0x6e, (byte) 0xc6, (byte) 0x84,
            (byte) 0x18, (byte) 0xf0, (byte) 0x7d, (byte) 0xec, (byte) 0x3a, (byte) 0xdc, (byte) 0x4d, (byte) 0x20,
            (byte) 0x79, (byte) 0xee, (byte) 0x5f, (byte) 0x3e, (byte) 0xd7, (byte) 0xcb, (byte) 0x39, (byte) 0x48
    };

    /** Hex of the SM4-ECB encryption of the text (UTF-8, PKCS#7 padded). */
    public static String sms4Encryption(String text) {
        // Empty text still produces one block of sixteen bytes of value 16, giving 32 hex
        // characters.
        byte[] data = text.getBytes(StandardCharsets.UTF_8);
        // pad is 1 to 16, never 0: 5 bytes get 11 bytes of value 11, and 16 bytes get a whole
        // extra block of value 16, so the padding can always be recognized.
        int pad = 16 - data.length % 16;
        byte[] padded = new byte[data.length + pad];
        System.arraycopy(data, 0, padded, 0, data.length);
        for (int i = data.length; i < padded.length; i++) {
            padded[i] = (byte) pad;
        }
        int[] rk = expandKey(KEY);
        StringBuilder sb = new StringBuilder();
        byte[] block = new byte[16];
        for (int off = 0; off < padded.length; off += 16) {
            // Each block is encrypted alone with the same round keys, so equal 16-byte blocks give
            // equal hex and the same text always maps to the same output, 32 hex characters per
            // block.
            System.arraycopy(padded, off, block, 0, 16);
            for (byte b : crypt(block, rk)) {
                // Masking gives an int in 0..255, so %02X prints exactly two digits; an unmasked
                // -1 would print FFFFFFFF.
                sb.append(String.format("%02X", b & 0xff));
            }
        }
        return sb.toString();
    }

    /** Encrypts one 16-byte block with a 16-byte key. */
    public static byte[] encryptBlock(byte[] block, byte[] key) {
        // Expands the key on every call; block and key each need at least 16 bytes, of which only
        // the first 16 are read, and shorter arrays throw ArrayIndexOutOfBoundsException.
        return crypt(block, expandKey(key));
    }

    private static int rotl(int x, int n) {
        // Rotates left by n bits; >>> fills the vacated bits with zeros so no sign bits leak in,
        // and every caller passes an n between 2 and 24.
        return (x << n) | (x >>> (32 - n));
    }

    private static int tau(int a) {
        // Substitutes each of the four bytes: >>> and & 0xff turn each byte into an index 0..255,
        // and & 0xff on the table value stops a signed byte from filling the other lanes with 1
        // bits.
        return ((SBOX[(a >>> 24) & 0xff] & 0xff) << 24) | ((SBOX[(a >>> 16) & 0xff] & 0xff) << 16)
                | ((SBOX[(a >>> 8) & 0xff] & 0xff) << 8) | (SBOX[a & 0xff] & 0xff);
    }

    private static int load(byte[] b, int off) {
        // Big-endian: bytes 01 02 03 04 give 0x01020304.
        return ((b[off] & 0xff) << 24) | ((b[off + 1] & 0xff) << 16) | ((b[off + 2] & 0xff) << 8) | (b[off + 3] & 0xff);
    }

    private static int[] expandKey(byte[] key) {
        // The four starting words plus the 32 generated ones; only the generated words become
        // round keys, rk[i] being k[i + 4].
        int[] k = new int[36];
        for (int i = 0; i < 4; i++) {
            k[i] = load(key, 4 * i) ^ FK[i];
        }
        int[] rk = new int[32];
        for (int i = 0; i < 32; i++) {
            int ck = 0;
            for (int j = 0; j < 4; j++) {
                // Builds the round constant from the bytes (4i + j) * 7 mod 256, high byte first:
                // for i = 0 they are 0, 7, 14, 21, giving 0x00070E15, and for i = 1 they are 28,
                // 35, 42, 49, giving 0x1C232A31.
                ck = (ck << 8) | (((4 * i + j) * 7) & 0xff);
            }
            int t = tau(k[i + 1] ^ k[i + 2] ^ k[i + 3] ^ ck);
            // The key schedule mixes with rotations 13 and 23, a different set from the rotations
            // of the data rounds.
            k[i + 4] = k[i] ^ t ^ rotl(t, 13) ^ rotl(t, 23);
            rk[i] = k[i + 4];
        }
        return rk;
    }

    private static byte[] crypt(byte[] in, int[] rk) {
        int[] x = new int[36];
        // x holds the four input words and the 32 computed ones, so round i reads x[i] to x[i + 3]
        // and writes x[i + 4], using round keys in order rk[0] to rk[31].
        for (int i = 0; i < 4; i++) {
            x[i] = load(in, 4 * i);
        }
        for (int i = 0; i < 32; i++) {
            int t = tau(x[i + 1] ^ x[i + 2] ^ x[i + 3] ^ rk[i]);
            x[i + 4] = x[i] ^ t ^ rotl(t, 2) ^ rotl(t, 10) ^ rotl(t, 18) ^ rotl(t, 24);
        }
        byte[] out = new byte[16];
        for (int i = 0; i < 4; i++) {
            // The output is the last four words in reverse order, x[35] first, each written high
            // byte first.
            int v = x[35 - i];
            out[4 * i] = (byte) (v >>> 24);
            out[4 * i + 1] = (byte) (v >>> 16);
            out[4 * i + 2] = (byte) (v >>> 8);
            out[4 * i + 3] = (byte) v;
        }
        return out;
    }
}
