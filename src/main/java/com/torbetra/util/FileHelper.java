/*
 * Static helpers for files on Android, working in three places: a folder under the external
 * storage root named by L.MAIN_TAG for methods given relative names, the app's private files area
 * for the Context overloads, and plain paths elsewhere. getLocalDirectory creates that folder when
 * it is missing and returns null when it cannot, and getLocalFile builds on it, so callers that
 * resolve relative names must allow for null. Stream copies all end in saveFile(InputStream,
 * OutputStream), which closes both streams. Folder deletion recurses through deleteFolder and
 * deleteAllFile in turn, while sizes come from getFileLength over listFiles and are shown in steps
 * of 1024.
 */
package com.torbetra.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;

import java.io.BufferedWriter;
import java.io.Closeable;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class FileHelper {

    public static final class SUFFIX {

        public static final String BMP = ".bmp";

        public static final String JPG = ".jpg";

        public static final String PNG = ".png";

    }

    /**
     * Used by listFiles, so directory listings show subfolders first.
     */
    public static class FileComparator implements Comparator<File> {

        @Override
        public int compare(File file1, File file2) {
            // Directories sort before files, and entries of the same kind compare equal, so a
            // stable sort keeps their listed order.
            boolean isDir1 = file1.isDirectory();
            boolean isDir2 = file2.isDirectory();
            if (isDir1 == isDir2) {
                return 0;
            } else if (isDir1) {
                return -1;
            } else {
                return 1;
            }
        }

    }

    public static final String FILE_NAME_INVALIDCHAR = "\\/:*?'\"|.<>";

    /**
     * 地形图等离线数据文件名支持的字符
     */
    public static final String MAP_FILENAME_SUPPPORTED_CHAR = "\\u4e00-\\u9fa5\\w\\(\\)";

    /**
     * Name of the folder under the external storage root that getLocalDirectory, isDirExists and
     * isFileExists resolve relative names against.
     */
    private static final String LOCAL_DUCUMENT_NAME = L.MAIN_TAG;

    /**
     * A null argument is ignored and an IOException from close is only printed, so this can be
     * called from cleanup paths without its own try block.
     */
    public static void close(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true once saveFile has copied every byte and closed both streams. A missing source,
     * an unwritable target or any read or write failure is caught and reported as false. An
     * existing target is overwritten.
     */
    public static boolean copyFile(String oldFilePath, String newFilePath) {
        try {
            File oldFile = new File(oldFilePath);
            File newFile = new File(newFilePath);
            InputStream in = new FileInputStream(oldFile);
            OutputStream out = new FileOutputStream(newFile);
            FileHelper.saveFile(in, out);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Creates path as a subfolder, with any missing parents, under getLocalDirectory. Returns true
     * when it already exists as a directory or mkdirs succeeds, and false when the local folder or
     * path is null or mkdirs fails.
     */
    public static boolean createDirectory(String path) {
        boolean result = false;
        File documentFolder = getLocalDirectory();
        if (U.notNull(documentFolder) && U.notNull(path)) {
            String fileName = U.joint(documentFolder.getPath(), File.separator, path);
            File file = new File(fileName);
            if (file.isDirectory()) {

                result = true;
            } else {
                result = file.mkdirs();
            }
        }

        return result;
    }

    /**
     * Makes sure folder dir exists, with its parents, and then that a file named flag exists
     * inside it. The File is returned whether or not either creation succeeded, so callers should
     * check exists(); only an empty dir or flag gives null.
     */
    public static File createFile(String dir, String flag) {
        if (TextUtils.isEmpty(dir) || TextUtils.isEmpty(flag)) {
            return null;
        }
        File file = new File(dir);
        if (!file.exists()) {
            file.mkdirs();
        }
        file = new File(file, flag);
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return file;
    }

    /**
     * Creates an empty file under the local folder. Gives false when the local folder is
     * unavailable, when the name resolves to a directory (a null name yields the folder itself),
     * when the file already exists, or on an IOException.
     */
    public static boolean createFile(String fileName) {
        File file = getLocalFile(fileName);
        if (file == null || file.isDirectory()) {
            return false;
        }

        try {
            return file.createNewFile();
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Empties folder path: plain files are deleted directly and each subfolder goes through
     * deleteFolder, which comes back here for its contents before deleting the subfolder itself.
     * True means the folder was listable; individual delete results do not change it.
     */
    public static boolean deleteAllFile(String path) {
        File file = new File(path);
        if (!file.exists()) {
            return false;
        }
        if (!file.isDirectory()) {
            return false;
        }
        // listFiles returns null on an I/O error or when permission is denied, and false is
        // returned then.
        File[] tempList = file.listFiles();
        if (tempList == null) {
            return false;
        }
        for (int i = 0; i < tempList.length; i++) {
            File temp = tempList[i];
            if (temp.isFile()) {
                temp.delete();
            }
            if (temp.isDirectory()) {
                deleteFolder(temp.getAbsolutePath());
            }
        }
        return true;
    }

    /**
     * Deletes fileName inside folder path; a missing file is ignored.
     */
    public static void deleteFile(String path, String fileName) {
        deleteFile(new File(path, fileName));
    }

    /**
     * Deletes each given file in turn, skipping nulls and files that do not exist, and discards
     * the individual results.
     */
    public static void deleteFile(File... files) {
        for (File file : files) {
            deleteFile(file);
        }
    }

    public static boolean deleteFile(File file) {
        if (file != null && file.exists()) {
            return file.delete();
        }
        return false;
    }

    /**
     * Unlike the File overload, pathFile must not be null, since it goes straight to the File
     * constructor.
     */
    public static boolean deleteFile(String pathFile) {
        File file = new File(pathFile);
        if (file.exists()) {
            return file.delete();
        }
        return false;
    }

    /**
     * Deletes a folder and everything in it. One trailing separator is trimmed first, e.g. "/a/b/"
     * becomes "/a/b". False comes back when the folder is missing, is not a directory or cannot be
     * listed; otherwise true, even when the final delete of the emptied folder fails.
     */
    public static boolean deleteFolder(String folderPath) {
        if (folderPath.endsWith(File.separator)) {
            folderPath = folderPath.substring(0, folderPath.length() - 1);
        }
        boolean isDeleteSuccess = deleteAllFile(folderPath);
        if (!isDeleteSuccess) {
            return false;
        }
        File file = new File(folderPath);
        file.delete();
        return true;
    }

    /**
     * Returns -1 for null, the length of a plain file, or for a directory the recursive sum over
     * every entry below it. A missing path is not a directory, so it falls to File.length and
     * gives 0.
     */
    public static long getFileLength(File file) {
        if (file == null) {
            return -1L;
        }
        long length = 0;
        if (!file.isDirectory()) {
            length = file.length();
        } else {
            // listFiles gives an empty list for an unreadable directory, which adds nothing.
            List<File> files = listFiles(file);
            for (File mFile : files) {
                length += getFileLength(mFile);
            }
        }
        return length;
    }

    /**
     * Shortens a path for display by replacing the external storage root prefix with "...", e.g.
     * with root "/sdcard", "/sdcard/maps/a.png" becomes ".../maps/a.png". Other paths, and every
     * path when the U.isSDCardAvaiable check fails, come back unchanged.
     */
    public static String getFileNameWithoutExternalStoragePath(String path) {
        if (U.isSDCardAvaiable()) {
            File sdCardFile = Environment.getExternalStorageDirectory();
            if (path.startsWith(sdCardFile.getAbsolutePath())) {
                path = path.replaceFirst(sdCardFile.getAbsolutePath(), "...");
            }
        }
        return path;
    }

    /**
     * Each constant is the first byte count that needs the next unit: BT_SIZE 1024, KB_SIZE
     * 1048576, MB_SIZE 1073741824 and GB_SIZE 1099511627776; getFileSize tests its ranges against
     * them that way.
     */
    public static final long BT_SIZE = 1024;
    public static final long KB_SIZE = 1024 * BT_SIZE;
    public static final long MB_SIZE = 1024 * KB_SIZE;
    public static final long GB_SIZE = 1024 * MB_SIZE;

    public static final String BT_TAG = "B";
    public static final String KB_TAG = "K";
    public static final String MB_TAG = "M";
    public static final String GB_TAG = "G";

    /**
     * Below 1024 the count is shown as whole bytes with "B"; above that, with one decimal in the
     * default locale's format, as "K" (divided by 1024), "M" (by 1048576) or "G" (by 1073741824,
     * via BigDecimal rounding half up). For example 1536 gives "1.5K" and 3145728 gives "3.0M".
     * Negative sizes and sizes of 1099511627776 or more give an empty string.
     */
    public static String getFileSize(long size) {
        String suffix = "";
        if (size >= 0 && size < BT_SIZE) {
            suffix = size + BT_TAG;
        } else if (size >= BT_SIZE && size < KB_SIZE) {
            suffix = String.format("%.1f", size / 1024d) + KB_TAG;
        } else if (size >= KB_SIZE && size < MB_SIZE) {
            suffix = String.format("%.1f", size / 1048576d) + MB_TAG;
        } else if (size >= MB_SIZE && size < GB_SIZE) {
            suffix = new BigDecimal(Double.valueOf("" + size).toString())
                    .divide(new BigDecimal(Double.valueOf("" + MB_SIZE).toString()), 1, BigDecimal.ROUND_HALF_UP)
                    + GB_TAG;
        }
        return suffix;
    }

    /**
     * Same formatting as getFileSize(long), applied to getFileLength(file); a null file gives -1
     * and so an empty string.
     */
    public static String getFileSize(File file) {
        long size = getFileLength(file);
        String suffix = "";
        if (size >= 0 && size < BT_SIZE) {
            suffix = size + BT_TAG;
        } else if (size >= BT_SIZE && size < KB_SIZE) {
            suffix = String.format("%.1f", size / 1024d) + KB_TAG;
        } else if (size >= KB_SIZE && size < MB_SIZE) {
            suffix = String.format("%.1f", size / 1048576d) + MB_TAG;
        } else if (size >= MB_SIZE && size < GB_SIZE) {
            suffix = new BigDecimal(Double.valueOf("" + size).toString())
                    .divide(new BigDecimal(Double.valueOf("" + MB_SIZE).toString()), 1, BigDecimal.ROUND_HALF_UP)
                    + "G";
        }
        return suffix;
    }

    public static String getFileUri(File file) {
        return U.joint("file://", file.getAbsolutePath());
    }

    /**
     * Returns the folder named LOCAL_DUCUMENT_NAME under the external storage root, creating it
     * and its parents when missing. Null comes back when the U.isSDCardAvaiable check fails or the
     * folder cannot be created, and the helpers built on it then do nothing or report failure.
     */
    public static File getLocalDirectory() {
        File documentFolder = null;
        if (U.isSDCardAvaiable()) {
            documentFolder = new File(Environment.getExternalStorageDirectory(), LOCAL_DUCUMENT_NAME);
            if (!documentFolder.exists() && !documentFolder.mkdirs()) {
                documentFolder = null;
            }
        }

        return documentFolder;
    }

    /**
     * Resolves fileName under getLocalDirectory without creating the file; a null name returns the
     * folder itself, and an unavailable folder gives null.
     */
    public static File getLocalFile(String fileName) {
        File documentFolder = getLocalDirectory();
        File file = null;
        if (U.notNull(documentFolder)) {
            if (U.notNull(fileName)) {
                String path = U.joint(documentFolder.getPath(), File.separator, fileName);
                file = new File(path);
            } else {
                file = documentFolder;
            }
        }

        return file;
    }

    public static String getMIMEType(File f) {
        String type = "";
        String fileName = f.getName();
        String fileType = fileName.substring(fileName.indexOf(".") + 1).toLowerCase();
        if (fileType.equals("m4a") || fileType.equals("mp3") || fileType.equals("mid")
                || fileType.equals("xmf") || fileType.equals("ogg") || fileType.equals("wav")) {
            type = "audio";
        } else if (fileType.equals("3gp") || fileType.equals("mp4")) {
            type = "video";
        } else if (fileType.equals("jpg") || fileType.equals("gif") || fileType.equals("png")
                || fileType.equals("jpeg") || fileType.equals("bmp")) {
            type = "image";
        } else {
            type = "*";
        }
        type += "/*";
        return type;
    }

    /**
     * Formats free external storage with two decimals in the default locale's format, reporting
     * "0B" when the U.isSDCardAvaiable check fails. The gigabyte branch divides block size and
     * block count by 1024 each before multiplying: 4096-byte blocks with 2097152 available give 4
     * * 2048 / 1024 = "8.00G".
     */
    public static String getSDCardAvailableSize() {
        String fileSize = "";
        long availableSize = 0;
        StatFs statFs = null;
        if (U.isSDCardAvaiable()) {
            File sdcardFile = Environment.getExternalStorageDirectory();
            statFs = new StatFs(sdcardFile.getPath());
            availableSize = (long) statFs.getBlockSize() * statFs.getAvailableBlocks();
        }
        if (availableSize >= 0 && availableSize < 1024) {
            fileSize = Integer.toString((int) availableSize) + "B";
        } else if (availableSize >= 1024 && availableSize < 1024 * 1024) {
            fileSize = String.format("%.2f", availableSize / 1024.) + "K";
        } else if (availableSize >= 1024 * 1024 && availableSize < 1024 * 1024 * 1024) {
            fileSize = String.format("%.2f", availableSize / (1024. * 1024.)) + "M";
        } else {
            fileSize = String.format("%.2f", (statFs.getBlockSize() / 1024.) * (statFs.getAvailableBlocks() / 1024.) / 1024.)
                    + "G";
        }
        return fileSize;
    }

    /**
     * Free bytes as block size times available blocks; the cast makes the multiplication run in
     * long, so the int product cannot overflow. Gives 0 when the U.isSDCardAvaiable check fails.
     */
    public static long getSDCardAvailableStorageSize() {
        long availableSize = 0;
        if (U.isSDCardAvaiable()) {
            File sdcardFile = Environment.getExternalStorageDirectory();
            StatFs statFs = new StatFs(sdcardFile.getPath());
            availableSize = (long) statFs.getBlockSize() * statFs.getAvailableBlocks();
        }
        return availableSize;
    }

    /**
     * External storage root, or null when the U.isSDCardAvaiable check fails.
     */
    public static File getSDCardDirectory() {
        File file = null;
        if (U.isSDCardAvaiable()) {
            file = Environment.getExternalStorageDirectory();
        }

        return file;
    }

    /**
     * Returns the text from the last dot on, trimmed, e.g. "photo.jpg" gives ".jpg". With no dot,
     * substring(-1) throws and the catch gives ""; a name that is all suffix, such as ".jpg",
     * fails the length check and gives ""; null also gives "".
     */
    public static String getSuffix(String filename) {
        String suffix = "";
        try {
            suffix = filename.substring(filename.lastIndexOf(".")).trim();
            int dot = suffix.length();
            if (dot > -1 && dot < filename.length()) {
                return suffix;
            }
        } catch (Exception e) {
            return "";
        }
        return "";
    }

    public static String getSystemRoot() {
        return "/";
    }

    /**
     * With isFullPath false, path is taken relative to the local folder, built here directly so
     * nothing is created, and false comes back when the U.isSDCardAvaiable check fails. True only
     * for an existing directory.
     */
    public static boolean isDirExists(String path, boolean isFullPath) {
        boolean result = false;
        if (!isFullPath) {
            if (!U.isSDCardAvaiable()) {
                return result;
            }

            File documentFolder = new File(Environment.getExternalStorageDirectory(), LOCAL_DUCUMENT_NAME);
            path = documentFolder.getPath() + "/" + path;
        }

        File file = new File(path);
        result = file.exists() && file.isDirectory();
        return result;
    }

    /**
     * Same resolution as isDirExists, but true only for an existing entry that is not a directory.
     */
    public static boolean isFileExists(String path, boolean isFullPath) {
        boolean result = false;
        if (!isFullPath) {
            if (!U.isSDCardAvaiable()) {
                return result;
            }

            File documentFolder = new File(Environment.getExternalStorageDirectory(), LOCAL_DUCUMENT_NAME);
            path = documentFolder.getPath() + "/" + path;
        }

        File file = new File(path);
        result = file.exists() && !file.isDirectory();
        return result;
    }

    private static final int MIN_STORAGE_AVAILABLE_SIZE = 5;

    /**
     * True when more than 5 * 1024 = 5120 bytes are free; when the U.isSDCardAvaiable check fails
     * the size is 0, so this is false.
     */
    public static boolean isSDCardStorageEnough() {
        return getSDCardAvailableStorageSize() > MIN_STORAGE_AVAILABLE_SIZE * 1024;
    }

    /**
     * Lists dir's entries with directories first, through FileComparator and a stable sort.
     * Returns null when dir is null, missing or not a directory, and an empty list when listing
     * fails. The list is fixed-size and backed by the array, so callers cannot add or remove.
     */
    public static List<File> listFiles(File dir) {
        List<File> files = null;
        if (U.notNull(dir) && dir.exists() && dir.isDirectory()) {
            File[] listed = dir.listFiles();
            files = Arrays.asList(listed != null ? listed : new File[0]);
            Collections.sort(files, new FileComparator());
        }
        return files;
    }

    /**
     * Creates dir after creating every missing ancestor through mkdirs; dir must have a parent, as
     * getParentFile() is dereferenced.
     */
    public static void mkdir(File dir) {
        if (!dir.getParentFile().exists()) {
            mkdirs(dir);
        }
        dir.mkdir();
    }

    /**
     * Creates only dir's missing ancestors, never dir itself: it recurses to the highest missing
     * one and creates each level on the way back, so every mkdir finds its parent present. For
     * "/a/b/c" with only "/a" present, it creates "/a/b".
     */
    public static void mkdirs(File dir) {
        File parentFile = dir.getParentFile();
        if (!parentFile.exists()) {
            mkdirs(parentFile);
            parentFile.mkdir();
        }
    }

    /**
     * Reads a file by name from the app's private files area.
     */
    public static byte[] openFile(Context context, String path) throws IOException {
        FileInputStream in = context.openFileInput(path);
        return openFile(in);
    }

    /**
     * The buffer is sized by available() and filled by a single read, so the whole content is
     * returned only when available() reports the full remaining length and one read fills it; the
     * stream is closed either way on success.
     */
    public static byte[] openFile(InputStream in) throws IOException {
        byte[] buffer = new byte[in.available()];
        in.read(buffer);
        in.close();
        return buffer;
    }

    /**
     * path is relative to the local folder, resolved through getLocalFile.
     */
    public static byte[] openFile(String path) throws IOException {
        File file = FileHelper.getLocalFile(path);
        FileInputStream in = new FileInputStream(file);
        return openFile(in);
    }

    /**
     * Opens the file in another app with an ACTION_VIEW intent whose type comes from getMIMEType.
     * FLAG_ACTIVITY_NEW_TASK lets a non-Activity context start it; if no app handles the type,
     * startActivity throws ActivityNotFoundException, which is not caught here.
     */
    public static void openFileSystem(Context context, File file) {
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(android.content.Intent.ACTION_VIEW);
        String type = getMIMEType(file);
        intent.setDataAndType(Uri.fromFile(file), type);
        context.startActivity(intent);
    }

    /**
     * Deletes an entry under the local folder; a null name resolves to the folder itself, which
     * File.delete removes only when empty.
     */
    public static boolean removeFile(String fileName) {
        File file = getLocalFile(fileName);
        if (file == null) {
            return false;
        }

        return file.delete();
    }

    /**
     * Deletes the entries of a local subfolder that filter accepts, one level deep; a null folder
     * name means the local folder itself. Matched subfolders are removed only when empty, and
     * delete results are not checked.
     */
    public static void removeFiles(String folder, FileFilter filter) {
        File directory = getLocalFile(folder);
        if (directory == null) {
            return;
        }

        File[] files = directory.listFiles(filter);
        if (files == null || files.length == 0) {
            return;
        }

        for (File file : files) {
            file.delete();
        }
    }

    /**
     * Writes the stream to a private file in the app's files area, replacing any existing content.
     */
    public static void saveFile(Context context, String path, InputStream in) throws IOException {
        FileOutputStream out = context.openFileOutput(path, Context.MODE_PRIVATE);
        saveFile(in, out);
    }

    /**
     * Copies in 1024-byte chunks until read returns -1 (or 0), then closes both streams, so
     * neither may be used afterwards.
     */
    public static void saveFile(InputStream in, OutputStream out) throws IOException {
        final int BUFFER_SIZE = 1024;
        byte[] buffer = new byte[BUFFER_SIZE];
        int offset = 0;
        while ((offset = in.read(buffer, 0, BUFFER_SIZE)) > 0) {
            out.write(buffer, 0, offset);
        }

        in.close();
        out.close();
    }

    /**
     * Writes the stream to fileName under the local folder, replacing its content.
     */
    public static void saveFile(String fileName, InputStream in) throws IOException {
        File file = getLocalFile(fileName);
        FileOutputStream out = new FileOutputStream(file);
        saveFile(in, out);
    }

    /**
     * Returns at once when U.isNull(pathStr) holds; otherwise broadcasts a media scanner request
     * for the path as a file URI.
     */
    public static void scanDir(String pathStr, Context context) {
        if (U.isNull(pathStr)) {
            return;
        }

        File file = new File(pathStr);
        Uri uri = Uri.fromFile(file);
        Intent intentScan = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri);
        context.sendBroadcast(intentScan);
    }

    /**
     * Chooses the unit from the thresholds 1048576 and 1024 and passes the scaled value to
     * U.toLocalizedString with 2, e.g. 1536 gives 1.5 with "K". Negative sizes fall through to
     * "B".
     */
    public static String sizeToString(int size) {
        String result;
        if (size >= 1048576) {
            result = U.toLocalizedString(2, (double) size / 1048576) + "M";
        } else if (size >= 1024) {
            result = U.toLocalizedString(2, (double) size / 1024) + "K";
        } else {
            result = U.toLocalizedString(2, (double) size) + "B";
        }
        return result;
    }

    /**
     * With full true the name is used as a path, otherwise it is relative to the local folder; the
     * text is encoded with charset and appended or replaces the content. An unknown charset throws
     * UnsupportedEncodingException, an IOException, which is caught and printed like other write
     * errors.
     */
    public static void writeFile(String filename, String text, String charset, boolean append,
                                 boolean full) {
        File file;
        if (full) {
            file = new File(filename);
        } else {
            // getLocalFile returns null when external storage is unavailable, and nothing is
            // written then.
            file = FileHelper.getLocalFile(filename);
        }
        if (file == null || file.isDirectory()) {
            return;
        }

        try {
            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(
                    new FileOutputStream(file, append), charset));
            writer.write(text);
            writer.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same as the charset overload, but FileWriter encodes with the platform default charset.
     */
    public static void writeFile(String filename, String text, boolean append, boolean full) {
        File file;
        if (full) {
            file = new File(filename);
        } else {
            file = FileHelper.getLocalFile(filename);
        }
        if (file == null || file.isDirectory()) {
            return;
        }

        try {
            BufferedWriter writer = new BufferedWriter(new FileWriter(file, append));
            writer.write(text);
            writer.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same resolution and append rules, writing the bytes as given.
     */
    public static void writeFile(String filename, byte[] text, boolean append, boolean full) {
        File file;
        if (full) {
            file = new File(filename);
        } else {
            file = FileHelper.getLocalFile(filename);
        }
        if (file == null || file.isDirectory()) {
            return;
        }

        try {
            FileOutputStream out = new FileOutputStream(file, append);
            out.write(text);
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

}
