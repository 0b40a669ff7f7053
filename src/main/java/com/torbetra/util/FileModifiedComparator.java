/*
 * Orders files by last-modified time, oldest first; a missing file reports 0 from lastModified and
 * so sorts ahead of existing ones.
 */
package com.torbetra.util;

import java.io.File;
import java.util.Comparator;

public class FileModifiedComparator implements Comparator<File> {

    @Override
    public int compare(File lhs, File rhs) {
        long modifiedLeft = lhs.lastModified();
        long modifiedRight = rhs.lastModified();
        if (modifiedLeft == modifiedRight) {
            return 0;
        } else if (modifiedLeft < modifiedRight) {
            return -1;
        } else {
            return 1;
        }
    }

}
