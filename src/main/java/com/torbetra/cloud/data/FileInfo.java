/*
 * Mutable bean for one file entry. Its length is a long, while FTParams holds an int, so moving a
 * length into FTParams needs a narrowing cast.
 */
package com.torbetra.cloud.data;

/**
 * A file of a farm project on the cloud.
 */
public class FileInfo {
    private int fileId;
    private String fileName;
    private long fileLength;

    public int getFileId() {
        return fileId;
    }

    public void setFileId(int fileId) {
        this.fileId = fileId;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public long getFileLength() {
        return fileLength;
    }

    public void setFileLength(long fileLength) {
        this.fileLength = fileLength;
    }
}
