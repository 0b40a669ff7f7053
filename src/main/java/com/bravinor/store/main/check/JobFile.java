/*
 * Pairs a File fixed at construction with a check flag that setCheck changes in place, so a pick
 * list keeps its selection on its own items.
 */
package com.bravinor.store.main.check;

import java.io.File;

/**
 * A job or KML file in a pick list, with its check state.
 */
public class JobFile {
    private final File file;
    private boolean check;

    public JobFile(File file, boolean check) {
        this.file = file;
        this.check = check;
    }

    public File getFile() {
        return file;
    }

    public boolean isCheck() {
        return check;
    }

    public void setCheck(boolean check) {
        this.check = check;
    }
}
