/*
 * Holds the same display fields as FileBean (time, acre, name and original list index) without the
 * dot type, area id or modification time. Ordering matches FileBean: time text descending, then
 * name descending.
 */
package com.bravinor.store.edit.Beans;

import androidx.annotation.NonNull;

public class FileBeanLocal implements Comparable<FileBeanLocal> {
    public String time;
    public String acre;
    public String name;
    public int oldposition;

    public FileBeanLocal(String time, String acre, String name, int oldposition) {
        this.time = time;
        this.acre = acre;
        this.name = name;
        this.oldposition = oldposition;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getAcre() {
        return acre;
    }

    public void setAcre(String acre) {
        this.acre = acre;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getOldposition() {
        return oldposition;
    }

    public void setOldposition(int oldposition) {
        this.oldposition = oldposition;
    }

    /**
     * Compares the argument to this bean, so larger time strings come first; on a tie the larger
     * name wins.
     */
    @Override
    public int compareTo(@NonNull FileBeanLocal fileBean) {
        if (fileBean.time.compareTo(time) == 0) {
            return fileBean.name.compareTo(name);
        }
        return fileBean.time.compareTo(time);
    }

    @Override
    public String toString() {
        return time + "===" + acre + "====" + name + "===" + oldposition;
    }
}
