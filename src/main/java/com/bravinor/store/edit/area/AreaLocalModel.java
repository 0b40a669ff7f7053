/*
 * Keeps one shared instance that locates, opens and deletes saved mission files through
 * MissionReader, along with screen state such as operation type, selected position, add-point flag
 * and the mu value. fileType 1 maps to the savepoints folder and 2 to the RTK folder. File names
 * are fetched again on every call, so a position indexes the list as it stands at that moment.
 */
package com.bravinor.store.edit.area;

import android.content.Context;

import com.bravinor.store.lib.com.api.EntityState;
import com.bravinor.store.lib.com.mission.MissionReader;
import com.bravinor.store.lib.util.Utils;

class AreaLocalModel {
    // 保存上传文件的position
    private int SelectedWayFilePosition = -1;
    /**
     * -1 marks that no RTK file position has been chosen.
     */
    private int SelectedRTKFilePosition = -1;

    private MissionReader reader = MissionReader.getInstance();

    private int operationalType = 1;
    private boolean isAddPointState = false;
    private double mu = 0.00;
    private boolean isExit = false;

    private AreaLocalModel() {
    }

    /**
     * The nested holder class creates the instance on first call, and the JVM's class
     * initialisation makes that creation happen once.
     */
    static AreaLocalModel getInstance() {
        return AreaLocalModelHolder.sInstance;
    }

    public MissionReader getReader() {
        return reader;
    }

    String[] getFileNames(int fileType) {
        return reader.getFileList(fileType);
    }

    /**
     * Any fileType other than 1 or 2 leaves the folder empty, so only the bare file name is passed
     * on. position must lie within the current name list, or the array access throws.
     */
    boolean deleteFile(int fileType, int position) {
        String filePath = "";
        switch (fileType) {
            case 1:
                filePath = reader.getSavepointsPath();
                break;
            case 2:
                filePath = reader.getSaveRtkPath();
                break;
        }
        return reader.deleteFile(filePath + getFileNames(fileType)[position]);
    }

    /**
     * Only names containing "#" have a matching image to remove; other names return true at once.
     * The third piece of the name loses its last 5 characters and each stored image's second piece
     * loses its last 4 before they are compared, so "abc12345" and "abcwxyz" both reduce to "abc".
     * A match deletes from the savepoints folder and returns that result. Having no match also
     * returns true, and only an empty image list returns false.
     */
    boolean deleteFilePng(int fileType, int position) {
        String filePath = reader.getSavepointsPath();
        String name = getFileNames(fileType)[position];
        isExit = false;
        if (name.contains("#")) {
            String[] valueStrings = Utils.getValueStrings(name);
            String substringName = valueStrings[2].substring(0, valueStrings[2].length() - 5);
            for (int i = 0; i < EntityState.localSpacePng.size(); i++) {
                String png = EntityState.localSpacePng.get(i);
                String pngNameStrings = Utils.getValueStrings(png)[1];
                String substringPng = pngNameStrings.substring(0, pngNameStrings.length() - 4);
                // The return inside this branch means at most one matching image is deleted.
                if (substringName.equals(substringPng)) {
                    isExit = true;
                    return reader.deleteFile(filePath + png);
                } else if (i == EntityState.localSpacePng.size() - 1 && !isExit) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    /**
     * For type 1 a new MissionReader is started before the folder is looked up.
     */
    boolean openFile(int fileType, int position, Context mContext) {
        String filePath = "";
        switch (fileType) {
            case 1:
                MissionReader.newMissionReader();
                filePath = reader.getSavepointsPath();
                break;
            case 2:
                filePath = reader.getSaveRtkPath();
                break;
        }
        // A position past the end of the list returns false instead of throwing.
        if (getFileNames(fileType).length > position) {
            return reader.openFile(filePath + getFileNames(fileType)[position], fileType, mContext);
        }
        return false;
    }

    int getOperationalType() {
        return operationalType;
    }

    void setOperationalType(int operation) {
        operationalType = operation;
    }

    void setSelectedWayFilePosition(int position) {
        SelectedWayFilePosition = position;
    }

    int getSelectedWayFilePosition() {
        return SelectedWayFilePosition;
    }

    int getSelectedRTKFilePosition() {
        return SelectedRTKFilePosition;
    }

    void setAddPointState(boolean isAdd) {
        isAddPointState = isAdd;
    }

    void setMu(double mu) {
        this.mu = mu;
    }

    double getMu() {
        return mu;
    }

    private static class AreaLocalModelHolder {
        private static final AreaLocalModel sInstance = new AreaLocalModel();
    }

}
