/*
 * Keeps strings in files under a folder of the app's cache dir. supportMultiProcess must run
 * first: until then get returns null and put does nothing. setCacheDir only counts if called
 * before it. All access is synchronized on the class, so reads and writes within one process never
 * overlap.
 */
package com.milafen.android.cache;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Reply cache of the POP client: one file per key in a folder under the app's cache dir.
 */
public class Cache {

    private static String sCacheDir = "cache";
    private static File sRoot;

    public static void setCacheDir(String dir) {
        sCacheDir = dir;
    }

    public static synchronized void supportMultiProcess(Context context) {
        sRoot = new File(context.getCacheDir(), sCacheDir);
        // Creates the folder if it is missing.
        sRoot.mkdirs();
    }

    private static File file(String key) {
        // The file name is the key's hashCode in hex: "abc" has hashCode 96354, giving file
        // "17862".
        return sRoot == null ? null : new File(sRoot, Integer.toHexString(key.hashCode()));
    }

    public static synchronized String get(String key) {
        File f = file(key);
        if (f == null || !f.exists()) {
            return null;
        }
        try {
            return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
        } catch (IOException e) {
            // A read error looks the same as a missing entry.
            return null;
        }
    }

    public static synchronized void put(String key, String value) {
        File f = file(key);
        if (f == null) {
            return;
        }
        try {
            // Overwrites any earlier value for the same file.
            Files.write(f.toPath(), value.getBytes(StandardCharsets.UTF_8));
        } catch (IOException ignored) {
        }
    }
}
