/*
 * Orders FileBean objects by lastModified, newest first; equal times compare as 0, leaving name
 * and time text unused.
 */
package com.bravinor.store.edit.Beans;

import java.util.Comparator;

public class FileCompartor implements Comparator<FileBean> {

    @Override
    public int compare(FileBean fileBean, FileBean fileBean2) {
        if (fileBean.lastModified > fileBean2.lastModified) {
            return -1;
        }
        if (fileBean.lastModified < fileBean2.lastModified) {
            return 1;
        }
        return 0;
    }
}
