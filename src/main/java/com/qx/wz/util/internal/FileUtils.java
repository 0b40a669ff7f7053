package com.qx.wz.util.internal;

import android.text.TextUtils;
import android.util.Log;

import com.qx.wz.util.WzUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;

public class FileUtils {
    private static String TAG = "FileUtils";

    /**
     * 判断文件路径是否存在.
     *
     * @param filePath 文件路径
     **/
    public static boolean isFileExist(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return false;
        }
        File file = new File(filePath);
        return file.exists();
    }

    /**
     * 用于创建输出文件.
     *
     * @param filePath 文件路径
     * @return 追加写入的输出流，失败时为 null
     */
    public static OutputStream createFileStream(String filePath) {
        try {
            File file = new File(filePath);
            if (!file.exists()) {
                try {
                    file.createNewFile();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // If creation above failed, FileOutputStream still tries to create the file, and its
            // failure leads to null.
            return new FileOutputStream(file, true);
        } catch (Exception e) {
            Log.e(TAG, WzUtils.getExceptionMsg(e));
        }
        return null;
    }

    /**
     * 保存文件.
     *
     * @param filePath   文件路径
     * @param srcStream  文件数据输入流
     * @return  boolean
     */
    public static Boolean saveFile(String filePath, InputStream srcStream) {
        if (TextUtils.isEmpty(filePath)) {
            Log.e(TAG, "filePath is null ");
            return false;
        }

        // Null when the file cannot be opened; the write and the close in finally then throw
        // NullPointerException.
        OutputStream out = createFileStream(filePath);
        Boolean result = true;
        try {
            byte[] buff = new byte[4096];
            int len = 0;
            // Copies in 4 KB chunks; srcStream is left open for the caller to close.
            while ((len = srcStream.read(buff)) != -1) {
                out.write(buff, 0, len);
            }
            out.flush();
        } catch (Exception e) {
            result = false;
            e.printStackTrace();
        } finally {
            try {
                out.close();
            } catch (Exception e) {
                result = false;
                Log.e(TAG, WzUtils.getExceptionMsg(e));
            }
        }
        return result;
    }


    /**
     * 将字符串保存为文件流.
     *
     * @param filePath 文件路径
     * @param content  要写入的内容
     * @return 是否写入成功
     */

    public static Boolean saveFile(String filePath, String content) {
        if (TextUtils.isEmpty(filePath)) {
            Log.e(TAG, "filePath is null ");
            return false;
        }
        Boolean result = false;
        // Appends rather than overwrites; a null stream is caught below and returns false.
        OutputStream out = createFileStream(filePath);

        try {
            out.write(content.getBytes());
            // Not in finally, so the stream stays open if write throws.
            out.close();
            result = true;
        } catch (Exception e) {
            Log.e(TAG, WzUtils.getExceptionMsg(e));
        }

        return result;
    }


    /**
     * 读取文件内容.
     *
     * @param filePath 文件路径
     * @return String  内容
     */
    public static String readFile(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            Log.e(TAG, "filePath is null ");
            return null;
        }

        StringBuffer contents = null;

        try {
            File file = new File(filePath);
            if (file.isFile() && file.exists()) {
                InputStreamReader read = new InputStreamReader(
                        new FileInputStream(file), "GBK");
                BufferedReader bufferedReader = new BufferedReader(read);
                contents = new StringBuffer();
                String lineTxt = null;
                // Line breaks are dropped, so "a\nb" reads back as "ab".
                while ((lineTxt = bufferedReader.readLine()) != null) {
                    contents.append(lineTxt);
                }
                read.close();
            }
        } catch (Exception e) {
            Log.e(TAG, WzUtils.getExceptionMsg(e));
        }
        // Null for an empty path, a missing or non-regular file, or an error before the buffer is
        // made.
        return contents != null ? contents.toString() : null;
    }

    /**
     * 删除文件路径.
     *
     * @param filePath 文件路径
     * @return 出现异常时为 false
     */
    public static boolean deleteFile(String filePath) {
        try {
            File file = new File(filePath);
            if (file.isFile() && file.exists()) {
                // The result of delete is ignored, so true is also returned when nothing was
                // deleted.
                file.delete();
            }
        } catch (Exception e) {
            Log.e(TAG, WzUtils.getExceptionMsg(e));
            return false;
        }
        return true;
    }

    /**
     * 清除文件内容.
     *
     * @param filePath 文件路径
     */
    public static void clearFile(String filePath) {
        try {
            File file = new File(filePath);
            if (file.isFile() && file.exists()) {
                // FileWriter without append truncates the file to zero length.
                FileWriter fileWriter = new FileWriter(file);
                fileWriter.write("");
                fileWriter.close();
            }
        } catch (Exception e) {
            Log.e(TAG, WzUtils.getExceptionMsg(e));
        }
    }

}
