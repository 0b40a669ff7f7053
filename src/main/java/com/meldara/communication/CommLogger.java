/*
 * Writes diagnostics: debug messages go to logcat when logcatEnabled is set, and text files go to
 * a log directory once init has supplied a context and that directory exists. Each throwable
 * passed to logToFile or logThrowable gets a new file holding the app version, an optional
 * message, every Build field and the stack traces of its cause chain. logOperator and
 * writeNamedLog append time-stamped lines to one named file. Before init, or when the directory is
 * missing, the file methods return without writing.
 */
package com.meldara.communication;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import androidx.annotation.NonNull;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 调试和错误日志工具类。
 */
class CommLogger {
    /**
     * Created by init and null until then, which makes every file method a no-op.
     */
    private static CommLogger instance;

    public static String logTag = "Acme Comm Lib";

    /**
     * Off by default, so logInfo and logWithTag print nothing until it is turned on.
     */
    private static boolean logcatEnabled = false;

    /**
     * Gates only writeNamedLog and logOperator; error files from logToFile are written regardless.
     */
    public static boolean fileLogEnabled = true;

    public static String defaultLogName = "acme_comm_operator.txt";

    /**
     * Used for the time part of error file names and for the stamp at the start of each named-log
     * line.
     */
    private final SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");

    private Context context = null;

    private File logDir = null;

    private String versionInfo = null;

    private String systemInfo = null;

    private CommLogger() {

    }

    /**
     * Reads every declared static field of Build by reflection as "name = value" lines; an
     * exception stops the loop and is logged, and the lines gathered so far are returned.
     */
    private static String getDeviceInfo() {
        StringBuffer sb = new StringBuffer();
        try {
            Field[] fields = Build.class.getDeclaredFields();
            for (Field field : fields) {
                field.setAccessible(true);
                sb.append(field.getName() + " = " + field.get(null).toString() + "\n");
            }
        } catch (Exception e) {
            logToFile(e, "LogUtil -> getDeviceInfo");
        }
        return sb.toString();
    }

    /**
     * For a missing package the result is "versionName = unknown", with no trailing newline.
     */
    private static String getVersionInfo(Context context) {
        try {
            PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(),
                    PackageManager.GET_ACTIVITIES);
            if (pi != null) {
                return (new StringBuilder())
                        .append("versionName = ")
                        .append((pi.versionName == null) ? "null" : pi.versionName)
                        .append("\nversionCode = ")
                        .append(pi.versionCode)
                        .append("\n")
                        .toString();
            }
        } catch (PackageManager.NameNotFoundException e) {
            logToFile(e, "LogUtil -> getVersionInfo");
        }
        return "versionName = unknown";
    }

    /**
     * Must run before any file logging; calling it again replaces the instance and recomputes the
     * cached version and device text.
     */
    public static void init(Context context, File logDir) {
        instance = new CommLogger();
        instance.context = context;
        instance.logDir = logDir;
        instance.versionInfo = getVersionInfo(instance.context);
        instance.systemInfo = getDeviceInfo();
    }

    /**
     * 不执行任何操作
     */
    public static void logException(Exception e) {
    }

    /**
     * 打印普通Info到手机日志
     */
    public static void logInfo(String msg) {
        CommLogger.logWithTag(CommLogger.logTag, msg);
    }

    public static void logWithTag(String tag, String msg) {
        if (CommLogger.logcatEnabled) {
            Log.d(tag, msg);
        }
    }

    /**
     * 打印异常日志到文件
     */
    public static void logThrowable(Throwable t) {
        logToFile(t, "");
    }

    public static void logToFile(final Throwable t, final String message) {
        if (instance != null && instance.context != null) {
            if (instance.logDir == null || !instance.logDir.exists()) {
                return;
            }

            // The name combines the formatted time with the current milliseconds, so each call
            // normally gets its own file.
            final String fname = "acme_comm_error" + "-" + instance.timeFormat.format(new Date()) + "-" + System.currentTimeMillis() + ".txt";
            File f = new File(instance.logDir, fname);
            writeErrorLog(t, message, f);
        }
    }

    private static void writeErrorLog(final Throwable t, final String message, File logFile) {
        if ((instance == null) || (instance.context == null) || (logFile == null)) {
            return;
        }

        String throwableDetail = stackTraceToString(t);
        StringBuffer sb = new StringBuffer();
        sb.append(instance.versionInfo);
        // message must be non-null; logThrowable passes an empty string, which leaves out the
        // message line.
        if (!message.isEmpty()) {
            sb.append("message = " + message + "\n");
        }
        sb.append(instance.systemInfo);
        sb.append(throwableDetail);
        try {
            appendToFile(logFile, sb.toString());
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private static void appendToFile(File file, String content)
            throws IOException {
        if (!file.exists()) {
            file.createNewFile();
        }
        // Opens in append mode, so repeated writes to one named log accumulate; content is encoded
        // with the platform default charset.
        FileOutputStream fos = new FileOutputStream(file, true);
        fos.write(content.getBytes());
        fos.close();
    }

    private static String stackTraceToString(Throwable e) {
        StringWriter writer = new StringWriter();
        PrintWriter printWriter = new PrintWriter(writer);
        // Prints each throwable of the cause chain in turn until getCause returns null.
        do {
            e.printStackTrace(printWriter);
            e = e.getCause();
        } while (e != null);
        printWriter.close();
        return writer.toString();
    }

    public static void logOperator(@NonNull String message) {
        writeNamedLog(defaultLogName, message);
    }

    public static void writeNamedLog(String logName, @NonNull String content) {
        if ((instance == null) || (instance.context == null)) {
            return;
        }

        if (instance.logDir == null || !instance.logDir.exists()) {
            return;
        }

        if (!fileLogEnabled) {
            return;
        }

        // A null or blank name falls back to defaultLogName, and .txt is added when missing, e.g.
        // "gps" becomes "gps.txt".
        if (logName == null || logName.trim().length() < 1) {
            logName = defaultLogName;
        }

        // Each line reads "time --- content" followed by CRLF.
        String time = instance.timeFormat.format(new Date());
        StringBuilder sb = new StringBuilder();
        sb.append(time);
        sb.append(" --- ");
        sb.append(content);
        sb.append("\r\n");

        //验证日志文件名是否带后缀
        File file = new File(instance.logDir, logName.endsWith(".txt") ? logName : logName + ".txt");
        try {
            appendToFile(file, sb.toString());
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
