/*
 * Writes a throwable's stack trace to the stream that FileStream.getExceptionFileStream supplies.
 * A header line comes first, holding the app's version name and version code, and then a dashed
 * separator. Any failure while writing is printed and swallowed, so the caller never sees an
 * exception.
 */
package com.bravinor.store.lib.util.file.IO;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.bravinor.store.lib.util.file.FileStream;

import java.io.PrintStream;

public class ExceptionWriter {
    private Throwable exception;
    private Context context;

    public ExceptionWriter(Throwable exception, Context context) {
        this.exception = exception;
        this.context = context;
    }

    /**
     * Looks up this app's own package info. If the lookup throws, the exception is printed and
     * null is returned.
     */
    private PackageInfo getPackageInfo(Context context) {
        PackageInfo info = null;
        try {
            info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_CONFIGURATIONS);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return info;
    }


    public void saveStackTraceToSD() {

        try {
            PrintStream print = new PrintStream(FileStream.getExceptionFileStream());
            // The header is versionName, a dot and versionCode, ended by CRLF. For example, name
            // 1.2 and code 5 give "1.2.5".
            print.append(getPackageInfo(context).versionName + "." + getPackageInfo(context).versionCode + "\r\n"
                    + "-----------------------------------------------------------------------------------\r\n");
            exception.printStackTrace(print);
            print.close();
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }


}
