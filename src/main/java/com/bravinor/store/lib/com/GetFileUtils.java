/*
 * Static helpers over the MissionReader singleton that list, delete and rename saved mission
 * files, where an int type selects the folder. The listing methods also keep
 * EntityState.localSpace, and localSpacePng for images, in step with the names just listed.
 * getFilesList makes localSpace point to the list it returns. getFilesLists and getAllFilesLists
 * clear and refill whatever list localSpace holds, so a list returned earlier by getFilesList is
 * emptied and refilled by those later calls.
 */
package com.bravinor.store.lib.com;

import android.util.Log;

import com.bravinor.store.lib.com.api.EntityState;
import com.bravinor.store.lib.com.mission.MissionReader;

import java.io.File;
import java.util.ArrayList;

public class GetFileUtils {
    public static ArrayList<String> getFilesList() {
        ArrayList<String> fileList = new ArrayList<>();
        String[] listStr = getFileNames(0);

        if (listStr != null) {
            for (int i = 0; i < listStr.length; i++) {
                Log.e("ida", "getFilesList" + listStr[i]);
                // The temp.bywp file is left out of both the result and localSpace.
                if (!listStr[i].equals("temp.bywp")) {
                    fileList.add(listStr[i]);

                }

            }

        }
        // localSpace now refers to this same list, not a copy.
        EntityState.localSpace = fileList;

        return fileList;

    }

    public static ArrayList<File> getTempFile() {

        ArrayList<File> tempFileList = new ArrayList<>();
        // Type 3 asks MissionReader for the temp folder's files; a null result gives an empty
        // list.
        File[] files = getFileNamesSaved(3);
        if (files != null) {
            for (int i = 0; i < files.length; i++) {
                tempFileList.add(files[i]);
            }
        }

        return tempFileList;

    }

    public static ArrayList<File> getFilesLists() {
        ArrayList<File> fileList = new ArrayList<>();
        // Clearing before the fetch leaves localSpace empty rather than stale if MissionReader
        // returns null.
        EntityState.localSpace.clear();
        File[] files = getFileNamesSaved(0);
        if (files != null) {
            for (int i = 0; i < files.length; i++) {
                if (!files[i].getName().equals("temp.bywp")) {
                    fileList.add(files[i]);
                    EntityState.localSpace.add(files[i].getName());
                }

            }

        }
        return fileList;

    }

    public static ArrayList<File> getAllFilesLists() {
        ArrayList<File> fileList = new ArrayList<>();
        EntityState.localSpace.clear();
        File[] files = getFileNamesSaved(0);
        if (files != null) {
            for (int i = 0; i < files.length; i++) {
                // Unlike getFilesLists, temp.bywp is included here.
                fileList.add(files[i]);
                EntityState.localSpace.add(files[i].getName());
            }

        }
        return fileList;

    }

    public static File[] getFileNamesSaved(int type) {
        return MissionReader.getInstance().getSavedFiles(type);
    }

    private static String[] getFileNames(int type) {
        return MissionReader.getInstance().getFileList(type);
    }

    public static ArrayList<String> getPngList() {
        ArrayList<String> fileList = new ArrayList<>();
        String[] liststr = getFilePngNames(0);
        for (int i = 0; i < liststr.length; i++) {
            fileList.add(liststr[i]);
        }
        // localSpacePng is replaced by this list, as getFilesList does for localSpace.
        EntityState.localSpacePng = fileList;
        return fileList;
    }

    private static String[] getFilePngNames(int type) {
        return MissionReader.getInstance().getFilePngList(type);
    }

    public static boolean deleteFile(String filename, int type) {
        MissionReader missionReader = MissionReader.getInstance();
        String folder = "";
        // Type 1 maps to the points folder, 2 to the RTK folder and 3 to the temp folder. Type 0
        // and any other value leave the prefix empty, so filename is used as given. Prefix and
        // name are joined with no separator added.
        switch (type) {
            case 0:
                folder = "";
                break;
            case 1:
                folder = missionReader.getSavepointsPath();
                break;
            case 2:
                folder = missionReader.getSaveRtkPath();
                break;
            case 3:
                folder = missionReader.getSaveTempPath();
                break;
        }
        Log.e("ida", "deleteFile" + folder + filename);
        return missionReader.deleteFile(folder + filename);
    }

    public static boolean reNameFile(String filename, int type, String nameNew) {
        MissionReader missionReader = MissionReader.getInstance();
        String folder = "";
        // Same mapping as deleteFile but without type 3, which here falls back to an empty prefix;
        // the old and new names share one folder.
        switch (type) {
            case 0:
                folder = "";
                break;
            case 1:
                folder = missionReader.getSavepointsPath();
                break;
            case 2:
                folder = missionReader.getSaveRtkPath();
                break;
        }
        return missionReader.renameFile(folder + filename, folder + nameNew);
    }


}
