/*
 * Lists the regular files of one folder chosen by a numeric type, keeping preview images apart
 * from everything else. Every public call reads the disk again, creating the folder when absent,
 * and sorts by path, so getFileList and getFileLists give matching indices as long as the folder
 * does not change between the calls.
 */
package com.bravinor.store.lib.util.file;

import java.io.File;
import java.io.FileFilter;
import java.util.Arrays;

/**
 * Lists the saved files of a kind: 0 and 1 the savepoints folder, 2 the RTK folder, 3 the temp folder.
 */
public class FileList {

    private static String getPath(int fileType) {
        // Any value other than 2 or 3, negative ones included, selects the savepoints folder.
        switch (fileType) {
            case 2:
                return DirectoryPath.getRtkPath();
            case 3:
                return DirectoryPath.getSaveTempPath();
            default:
                return DirectoryPath.getSavepointsPath();
        }
    }

    private static boolean isImage(String name) {
        String n = name.toLowerCase();
        // Case-insensitive suffix test: "Map.PNG" counts as an image, ".jpeg" does not.
        return n.endsWith(".png") || n.endsWith(".jpg");
    }

    private static File[] list(int fileType, final boolean images) {
        File dir = new File(getPath(fileType));
        if (!dir.exists()) {
            dir.mkdirs();
        }
        File[] files = dir.listFiles(new FileFilter() {
            @Override
            public boolean accept(File f) {
                // Directories are skipped; comparing with images keeps only images when it is true
                // and only non-images when it is false.
                return f.isFile() && isImage(f.getName()) == images;
            }
        });
        // listFiles gives null when the path is not a readable directory, for instance when mkdirs
        // failed; an empty array spares callers a null check.
        if (files == null) {
            return new File[0];
        }
        Arrays.sort(files);
        return files;
    }

    private static String[] names(File[] files) {
        String[] names = new String[files.length];
        for (int i = 0; i < files.length; i++) {
            names[i] = files[i].getName();
        }
        return names;
    }

    /** Names of the saved files (images left out), sorted. */
    public static String[] getFileList(int fileType) {
        return names(list(fileType, false));
    }

    /** The saved files (images left out), in the same order as getFileList. */
    public static File[] getFileLists(int fileType) {
        return list(fileType, false);
    }

    /** Names of the preview images (.png, .jpg), sorted. */
    public static String[] getFilePngList(int fileType) {
        return names(list(fileType, true));
    }
}
