/*
 * Opens output files for the app, resolving a bare name against a folder chosen by a mode number
 * and creating missing parent folders first; it also builds the '#'-separated time prefix of saved
 * plot names. Each open creates or truncates the file, and the caller owns the returned stream and
 * must close it.
 */
package com.bravinor.store.lib.util.file;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;

/**
 * Opens the files the app writes and builds their names. Saved plot names are "time#area#name", split on '#'.
 */
public class FileStream {

    /**
     * A writer on a new file. A name that is not an absolute path goes into the folder that mode picks:
     * 1 the RTK folder, 3 the temp folder, any other the savepoints folder. The folder is created when missing.
     */
    public static BufferedWriter getSaveFileStream(String path, int mode) throws FileNotFoundException {
        File file;
        // A name starting with '/' is used as given and mode is ignored.
        if (path.startsWith("/")) {
            file = new File(path);
        } else {
            String dir;
            switch (mode) {
                case 1:
                    dir = DirectoryPath.getRtkPath();
                    break;
                case 3:
                    dir = DirectoryPath.getSaveTempPath();
                    break;
                default:
                    dir = DirectoryPath.getSavepointsPath();
                    break;
            }
            // A name with sub-folders such as "a/b.bywp" lands in a/ below the chosen folder,
            // which the mkdirs below creates; if that fails, the FileOutputStream throws
            // FileNotFoundException.
            file = new File(dir, path);
        }
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        return new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8));
    }

    /** A new file in the exception folder for one crash report. */
    public static FileOutputStream getExceptionFileStream() throws FileNotFoundException {
        File dir = new File(DirectoryPath.getExceptionPath());
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // The stamp has one-second resolution, so two reports in the same second share one name
        // and the second overwrites the first.
        return new FileOutputStream(new File(dir, "exception_" + FileManager.getTimeStamp() + ".txt"));
    }

    /** The first field of a saved plot name: the time, then '#'. */
    public static String getTime() {
        return FileManager.getTime() + "#";
    }

    /** The time followed by a tag (e.g. the planned-area type), then '#'. */
    public static String getTime(String tag) {
        // The tag follows the time directly with no '#' between them: tag "A" gives the
        // yyyyMMdd_HHmmss stamp, then "A#".
        return FileManager.getTime() + tag + "#";
    }

    /** The name proposed in the save dialog: the kind of file (e.g. BY-WP, BY-RB), then the time. */
    public static String getFilename(String nickName, int type) {
        // Gives nickName, '-', then the 14-digit yyyyMMddHHmmss stamp, with no extension.
        return nickName + "-" + FileManager.getTimeStamp();
    }
}
