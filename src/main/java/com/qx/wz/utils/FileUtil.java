/*
 * Reads and writes whole files as UTF-8 text through java.nio. IO failures come back as null or
 * false instead of exceptions.
 */
package com.qx.wz.utils;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.crypto.IllegalBlockSizeException;

/**
 * Whole-file text reads and writes; a missing or unreadable file reads as null. readString
 * declares IllegalBlockSizeException for callers that keep ids in block-encoded files; plain text
 * files never raise it.
 */
public class FileUtil {

    public static String readString(String path) throws IllegalBlockSizeException {
        try {
            // Loads the whole file into memory at once, so this suits small files only.
            return new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return null;
        }
    }

    public static boolean writeString(String path, String content) {
        File file = new File(path);
        try {
            // Parent folders are made first, so a path inside a new directory can be written; a
            // bare file name with no parent skips this step.
            if (file.getParentFile() != null) {
                file.getParentFile().mkdirs();
            }
            // Files.write replaces any existing content. A null content throws
            // NullPointerException, which is not caught here.
            Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
