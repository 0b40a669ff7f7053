/*
 * Appends log entries to text files in a Log/Err or Log/Op folder under FileHelper's local
 * storage, and does nothing when U reports no SD card. append(String, boolean) reuses the current
 * file, starts a new timestamp-named file once it passes MAX_SIZE, and writes a header line, an
 * app-info line and the message, each ended with CR LF. The Throwable overloads turn a stack trace
 * into text and write it to the Err folder. The static context set by setContext only changes the
 * app-info line.
 */
package com.torbetra.util;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;

public class Logger {
    public static final String DIR_TAG = "Log"; //folder
    private static final String ERR_TAG = "Err"; //File prefix
    private static final String OP_TAG = "Op"; //file prefix
    /**
     * 5 * 1024 * 1024 = 5,242,880 bytes. A file rolls over only once its length is strictly
     * greater than this.
     */
    private static final int MAX_SIZE = 1024 * 1024 * 5; //5M
    private final static FileModifiedComparator mComparator = new FileModifiedComparator();

    public static void append(String str, boolean isErr) {
    	L.i("Logger append "+ str);
        if(!U.isSDCardAvaiable()) {
            return;
        }

        try {
            String dir = DIR_TAG + File.separator + (isErr ? ERR_TAG : OP_TAG);

            File folder = FileHelper.getLocalFile(dir);
            if(folder == null) {
                return;
            }
            if(!folder.exists()) {
                folder.mkdirs();
            }

            if(folder.isDirectory()) {
                //遍历更新时间最晚的文件
                File file;
                File[] fArray = folder.listFiles();
                if(fArray.length > 0) {
                    // Collections.max takes the file mComparator ranks highest, so entries keep
                    // going into one file until it outgrows MAX_SIZE.
                    file = Collections.max(Arrays.asList(fArray), mComparator);
                } else {
                    // An empty folder gets a name built from the prefix and the current time to
                    // the minute; the "rw" open below creates the file.
                    file = new File(folder, (isErr ? ERR_TAG : OP_TAG) + '-' + new SimpleDateFormat("yy-MM-dd HH-mm").format(new Date()) + ".txt");
                }

                RandomAccessFile raf = new RandomAccessFile(file, "rw");
                long offset = raf.length();
                if(offset > MAX_SIZE) {
                    // Once over the limit, the old file is left as it is and this entry starts a
                    // new file at offset 0; the prefix rule is the same as above.
                    File outFile = new File(folder, (!isErr ? OP_TAG : ERR_TAG) + '-' + new SimpleDateFormat("yy-MM-dd HH-mm").format(new Date()) + ".txt");
                    raf.close();
                    raf = new RandomAccessFile(outFile, "rw");
                    offset = 0;
                }
                raf.seek(offset);

               
                // writeBytes keeps only the low eight bits of each char, which suits this ASCII
                // header; the message below goes through getBytes, so non-ASCII text keeps its
                // encoding.
                raf.writeBytes(L.getTag() + "  " + U.getCurrentTime() + (char) 0x0d + (char) 0x0a);

               
                String appInfo;
                
                if(mContext != null ) {
                	L.i("Logger Context "+ mContext);
                	L.i("Logger append appInfo "+"UAVSDK version V1.2.0.44");
                	appInfo = "App info: "+"UAVSDK version V1.2.0.44"+(char)0x0d+(char)0x0a;
                } else {
                	L.i("Logger Context is null");
                	appInfo = "App info: Logger Context is null"+(char)0x0d+(char)0x0a;
                }
                
                raf.writeBytes(appInfo);
               
               
                raf.write((str+(char)0x0d+(char)0x0a).getBytes());


                raf.close();
            }

        } catch (IOException e) {
        	L.i("Logger IOException "+e.toString());
            e.printStackTrace();
        }
    }

    public static void append(Throwable t) {
        append(t, false);
    }

    public static void append(Throwable t, boolean isCriticalError) {
        String str = getString(t, isCriticalError);
        append(str, true);
    }
    
    
    /**
     * Static and shared by all callers; it stays null until setContext is called.
     */
    private static Context mContext = null;
    
    public static Context getContext() {
        return mContext;
    }

    public static void setContext(Context context) {
        mContext = context;
    }
    
    /**
     * Returns Log.getStackTraceString's text followed by CR LF. If that throws, whatever was built
     * so far is returned, possibly an empty string.
     */
    public static String getString(Throwable t, boolean isCriticalError) {
        StringBuffer sb = new StringBuffer("");
        try {
            sb.append(Log.getStackTraceString(t));
           
            sb.append((char) 0x0d);
            sb.append((char) 0x0a);
        } catch (Exception e) {  
        	L.i("Logger=getString=exception"+sb);
        }

        return sb.toString();
    }
}
