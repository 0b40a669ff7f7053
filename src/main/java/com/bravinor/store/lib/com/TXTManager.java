/*
 * Maps a name to name.txt in the app directory and creates the directory when it is missing.
 * writeToXML then overwrites that file with the text in UTF-8.
 */
package com.bravinor.store.lib.com;

import com.bravinor.store.lib.util.file.DirectoryPath;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/** Keeps small settings texts (e.g. an RTK account) as files in the app's folder on the SD card. */
public class TXTManager {

    static File getFile(String name) {
        File dir = new File(DirectoryPath.getAppPath());
        if (!dir.exists()) {
            // The result of mkdirs is not checked; a directory that can't be made shows up as an
            // IOException in writeToXML, which returns false.
            dir.mkdirs();
        }
        return new File(dir, name + ".txt");
    }

    /** Replaces the text kept under name; false when it can't be written. */
    public static boolean writeToXML(String name, String content) {
        // Append false truncates the file, so the old text is replaced and not extended.
        try (OutputStream out = new FileOutputStream(getFile(name), false)) {
            out.write(content.getBytes(StandardCharsets.UTF_8));
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
