/*
 * Static file helpers for the job-data area on external storage: reading a whole file as Base64 or
 * plain text, recursive deletion and size, a free-space lookup, and renaming job files by swapping
 * their "&3" status marker. traversalFile finds files by exact name and passes them to
 * changeFileName. checkJobisExit tells callers whether the job-data root holds anything yet.
 */
package com.bravinor.store.lib.cloud;

import android.os.Environment;
import android.os.StatFs;
import android.util.Base64;
import android.util.Log;

import com.bravinor.store.lib.util.file.DirectoryPath;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * 功能说明：将文件编码或解码
 */
public class File2Code {
    /**
     * Reads the whole file into one buffer sized from its length and returns Base64 text;
     * Android's DEFAULT flag wraps the output lines. Returns "" when the file is missing or
     * unreadable.
     */
    public static String encodeBase64File(String path) {
        File file = new File(path);
        FileInputStream inputFile = null;
        try {
            inputFile = new FileInputStream(file);
            byte[] buffer = new byte[(int) file.length()];
            inputFile.read(buffer);
            inputFile.close();
            return Base64.encodeToString(buffer, Base64.DEFAULT);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return "";
    }

    public static String readFile(String path) {
        File file = new File(path);

        FileInputStream inputFile = null;
        try {
            inputFile = new FileInputStream(file);
            byte[] buffer = new byte[(int) file.length()];
            inputFile.read(buffer);
            inputFile.close();
            // The bytes are decoded with the platform default charset.
            return new String(buffer);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * The name is appended straight to the job-data root string. Only a directory is removed: its
     * plain files are deleted, its subdirectories go through deleteDirWihtFile, and the directory
     * itself is deleted last because File.delete fails on a non-empty directory.
     */
    public static void deleteFile(String flieName) {
        File file = new File(DirectoryPath.getSaveJobData() + flieName);
        if (file.exists()&&file.isDirectory()) {
            for (File item:file.listFiles()){
                if (item.isFile())item.delete();
                else if (item.isDirectory())deleteDirWihtFile(item);
            }
            file.delete();
        }
    }
    public static void deleteOldFile(String filePath) {
        File file = new File(filePath);
        if (file.exists()) {
            file.delete();
        }
    }


    public static void deleteDirWihtFile(File file) {
        // Returns quietly for null, missing or non-directory input.
        if (file == null || !file.exists() || !file.isDirectory()) return;
        for (File item:file.listFiles()){
            if (item.isFile())item.delete();
            else if (item.isDirectory())deleteDirWihtFile(item);
        }
        file.delete();
    }


    /**
     * Sums file lengths recursively. A plain file or an unreadable directory gives a null list;
     * the exception is caught and the size gathered so far, here 0, is returned.
     */
    public static long getFolderSize(File file) {

        long size = 0;
        try {
            File[] fileList = file.listFiles();
            for (int i = 0; i < fileList.length; i++) {
                // 如果下面还有文件    
                if (fileList[i].isDirectory()) {
                    size = size + getFolderSize(fileList[i]);
                } else {
                    size = size + fileList[i].length();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return size;
    }

    //  获取外部存储的可用空间，返回数据以字节为单位。
    public static long getAvailableSize() {
        String state = Environment.getExternalStorageState();
        File sdcardDir = Environment.getExternalStorageDirectory();
        StatFs sf = new StatFs(sdcardDir.getPath());
        // The result is available blocks times block size, for example 1000 × 4096 = 4,096,000
        // bytes; -1 means external storage is not mounted.
        if (state.equals(Environment.MEDIA_MOUNTED)) {
            long blockSize = sf.getBlockSize();
            long availCount = sf.getAvailableBlocks();
            return availCount * blockSize;
        } else {
            return -1;
        }
    }

    /**
     * 按名称重命名
     */
    public static void traversalFile(String path, String oldName, String endWith) {
        //判断SD卡是否插入且可用
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            // Recurses into subdirectories. Each file whose name equals oldName has "&3" replaced
            // by endWith, so X&3.txt with "&2" becomes X&2.txt. A missing path gives a null list,
            // which the catch absorbs.
            try {
                File f = new File(path);
                File[] files = f.listFiles();        // 得到该目录下的文件
                for (File file : files) {
                    if (file.isDirectory()) {        //如果是子目录那么递归遍历
                        traversalFile(file.getAbsolutePath(), oldName, endWith);
                    } else if (file.isFile()) {        // 如果是文件那么进行名字判断
                        if (file.getName().equals(oldName)) {    //比较是否是要重命名的名字
                            changeFileName(endWith, "&3", file);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Log.e("ida", "SD卡状态不可用");
        }
    }

    /**
     * 判断作业数据目录中是否已有文件
     */
    public static boolean checkJobisExit() {
        //判断SD卡是否插入且可用
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            try {
                // Creates the root when it is missing, then reports true if it holds any entry,
                // file or directory. The result is also false when storage is not mounted or
                // listing fails.
                File f = new File(DirectoryPath.getSaveJobData());
                if (!f.exists()) f.mkdirs();
                File[] files = f.listFiles();        // 得到该目录下的文件
                if (files.length > 0)
                    return true;
                else return false;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * 重命名
     * */
    public static void changeFileName(String perFix, String erFix, File file) {
        // perFix is the replacement and erFix the text searched for. Every occurrence in the
        // absolute path is replaced, directory names included, and the file is renamed only when
        // the path contains erFix.
        if (file == null) return;
        if (file.exists()) {
            String name = file.getAbsolutePath();
            if (name.contains(erFix)) {
                name = name.replace(erFix, perFix);
                file.renameTo(new File(name));
            }
        }
    }

}
