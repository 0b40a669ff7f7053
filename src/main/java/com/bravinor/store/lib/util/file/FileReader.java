/*
 * Contract for saved files addressed by name and a numeric file type: folder lookups, listings and
 * single-file operations that report success as a boolean. renameFile takes the new name first and
 * the old name second.
 */
package com.bravinor.store.lib.util.file;

import android.content.Context;

import java.io.File;

/**
 * Reads, lists, renames and deletes the app's saved files (implemented by MissionReader).
 */
public interface FileReader {

    String getSavepointsPath();

    String getSaveRtkPath();

    String getSaveTempPath();

    String[] getFileList(int fileType);

    String[] getFilePngList(int fileType);

    File[] getSavedFiles(int fileType);

    boolean renameFile(String newString, String oldString);

    boolean openFile(String fileName, int fileType, Context context);

    boolean deleteFile(String fileName);
}
