/*
 * Builds absolute folder paths below the primary external storage root by string concatenation;
 * each call recomputes the path and nothing here creates a folder. The relative getters leave out
 * the storage root and both slashes, which the matching absolute getters add back.
 */
package com.bravinor.store.lib.util.file;

import android.os.Environment;

/**
 * Folders of the app on external storage. Every path ends with '/', so callers append file names directly.
 */
public class DirectoryPath {

    /**
     * One folder name shared by the absolute and relative getters, so changing it moves every
     * folder together.
     */
    private static final String APP_FOLDER = "BravinorStore";

    /** The app's root folder on external storage. */
    public static String getAppPath() {
        // With a storage root of /storage/emulated/0 this gives
        // /storage/emulated/0/BravinorStore/, and getSavepointsPath then gives
        // /storage/emulated/0/BravinorStore/SavedFiles/.
        return Environment.getExternalStorageDirectory().getPath() + "/" + APP_FOLDER + "/";
    }

    /** Plot and waypoint files (.bywp) and their preview images. */
    public static String getSavepointsPath() {
        return getAppPath() + "SavedFiles/";
    }

    /** RTK base-station files and flight logs. */
    public static String getRtkPath() {
        return getAppPath() + "RTK/";
    }

    /** The scratch mission (temp.bywp). */
    public static String getSaveTempPath() {
        return getAppPath() + "Temp/";
    }

    /** Job records, one folder per day (4G jobs in its 4G/ sub-folder). */
    public static String getSaveJobData() {
        return getAppPath() + "JobData/";
    }

    /** The folder of an older release's job records, removed at start. */
    public static String getOldSaveJobData() {
        return getAppPath() + "SaveJobData/";
    }

    public static String getKmlPath() {
        return getAppPath() + "Kml/";
    }

    public static String getExportPath() {
        return getAppPath() + "Export/";
    }

    public static String getLogCatPath() {
        return getAppPath() + "LogCat/";
    }

    public static String getExceptionPath() {
        return getAppPath() + "Exception/";
    }

    /** Install-package downloads, relative to external storage (for DownloadManager). */
    public static String getDownloadRelativePath() {
        return APP_FOLDER + "/Download";
    }

    /** Voice-package downloads, relative to external storage (for DownloadManager). */
    public static String getTTsRelativePath() {
        return APP_FOLDER + "/TTS";
    }

    public static String getDownloadPath() {
        // The storage root, '/', getDownloadRelativePath() and a trailing '/', so it names the
        // same folder as the relative form.
        return Environment.getExternalStorageDirectory().getPath() + "/" + getDownloadRelativePath() + "/";
    }

    public static String getTTsPath() {
        return Environment.getExternalStorageDirectory().getPath() + "/" + getTTsRelativePath() + "/";
    }
}
