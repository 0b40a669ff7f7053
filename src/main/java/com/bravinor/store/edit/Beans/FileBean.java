/*
 * Holds one listed file's display text (time, acre, name) with its original list index, its
 * modification time, its source name and an optional area id. Beans sort by time text and then by
 * name, both descending. The constructor takes the dot type from a bracketed part of the time
 * text; without one, dotType stays empty rather than null.
 */
package com.bravinor.store.edit.Beans;

import androidx.annotation.NonNull;

public class FileBean implements Comparable<FileBean> {
    public String time;
    public String acre;
    public String name;
    public int oldposition;
    public String oldName;
    public long lastModified;
    public String areaId;
    public String dotType="";

    public FileBean(String time, String acre, String name, int oldposition, long lastModified,String oldName) {
        this.time = time;
        this.acre = acre;
        this.name = name;
        this.oldposition = oldposition;
        this.lastModified = lastModified;
        this.oldName = oldName;
        // Only a time containing "(" is parsed, so time must not be null here.
        if (time.contains("(")){
            this.dotType = parseDotType(time);
        }
    }

    public String getDotType() {
        return dotType;
    }

    public void setDotType(String dotType) {
        this.dotType = dotType;
    }

    public String getAreaId() {
        return areaId;
    }

    public void setAreaId(String areaId) {
        this.areaId = areaId;
    }



    /**
     * Returns the text between the first "(" and the first ")" of time, so "x(3)" gives "3".
     */
    private String parseDotType(String time){
        String type = time.substring(time.indexOf("(") + 1, time.indexOf(")"));
        if (type ==null)
            type = "0";
        return type;

    }

    public long getLastModified() {
        return lastModified;
    }

    public void setLastModified(long lastModified) {
        this.lastModified = lastModified;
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

    public String getOldName() {
        return oldName;
    }

    public void setOldName(String oldName) {
        this.oldName = oldName;
    }

    /**
     * The argument's fields are compared against this bean's, which reverses natural string order:
     * a bean with time "b" sorts before one with time "a". Equal times fall back to name in the
     * same descending order.
     */
    @Override
    public int compareTo(@NonNull FileBean fileBean) {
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
