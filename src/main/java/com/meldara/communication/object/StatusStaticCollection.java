/*
 * StatusStaticCollection is a mutable holder for the state of static data collection: sampling
 * interval, cutoff angle, recording flag, file name and size, and a pure-static flag. The defaults
 * are 5, 20, not recording, an empty name, size 0 and pure static on. clone builds a new instance
 * and copies all six fields; the file name String is shared, which is harmless since Strings
 * cannot change.
 */
package com.meldara.communication.object;

public class StatusStaticCollection {
    // 采集间隔
    private int interval = 5;
    // 卫星截至角
    private int ecutoff = 20;
    // 是否正在记录
    private boolean recording = false;
    // 如果正在记录，有的是文件名
    private String fileName = "";
    // 如果正在记录，有的是文件大小
    private int fileSize = 0;

    /**
     * Starts true.
     */
    private boolean pureStatic = true;

    /**
     * This clone does not call Object.clone and returns this class's own type, so callers need no
     * cast.
     */
    public StatusStaticCollection clone() {
        StatusStaticCollection statusSc = new StatusStaticCollection();
        statusSc.interval = this.interval;
        statusSc.ecutoff = this.ecutoff;
        statusSc.recording = this.recording;
        statusSc.fileName = this.fileName;
        statusSc.fileSize = this.fileSize;
        statusSc.pureStatic = this.pureStatic;

        return statusSc;
    }

    public int getEcutoff() {
        return ecutoff;
    }

    public String getFileName() {
        return fileName;
    }

    public int getFileSize() {
        return fileSize;
    }

    public int getInterval() {
        return interval;
    }

    public boolean isPureStatic() {
        return pureStatic;
    }

    public boolean isRecording() {
        return recording;
    }

    public void setEcutoff(int ecutoff) {
        this.ecutoff = ecutoff;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setFileSize(int fileSize) {
        this.fileSize = fileSize;
    }

    public void setInterval(int interval) {
        this.interval = interval;
    }

    public void setPureStatic(boolean pureStatic) {
        this.pureStatic = pureStatic;
    }

    public void setRecording(boolean recording) {
        this.recording = recording;
    }

}
