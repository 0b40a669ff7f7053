/*
 * Uploads the .txt log files in the logcat directory and deletes them once the server answers 200.
 * checkLogcatFiles lists the files on the calling thread, then a new thread sends them through
 * PostFile.upload to CloudEntity.urlCloudRoot + "gcs/uploadlogs". If the directory does not exist,
 * nothing happens.
 */
package com.bravinor.store.lib.cloud;

import com.bravinor.store.lib.http.PostFile;
import com.bravinor.store.lib.util.file.DirectoryPath;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;

public class UploadLog {
    public static void checkLogcatFiles(){
        File logcatDir = new File(DirectoryPath.getLogCatPath());
        if(logcatDir.exists()){
            final File[] fileList = logcatDir.listFiles(new FileFilter() {
                @Override
                public boolean accept(File file) {
                    return file.getName().endsWith(".txt");
                }
            });

            new Thread(new Runnable() {
                @Override
                public void run() {
                   sendLogcatFiles(fileList);
                }
            }).start();
        }
    }
    private static int sendLogcatFiles(File[] fileList){
        int resultCode = -1;
        try {
            resultCode = PostFile.upload(CloudEntity.urlCloudRoot + "gcs/uploadlogs", fileList);
            // On any other status, or on an IOException, the files are kept for a later attempt;
            // checkLogcatFiles does not use the returned code.
            if (resultCode == 200) {
                for (File file : fileList)
                    file.delete();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return resultCode;
    }
}
