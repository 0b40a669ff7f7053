/*
 * Immutable transfer description: all three values are fixed at construction and only read
 * afterwards. fileLength is an int, so it holds at most 2147483647 bytes.
 */
package com.torbetra.cloud.data;

/**
 * Name, length and server path of a file to transfer.
 */
public class FTParams {
    private final String fileName;
    private final int fileLength;
    private final String path;

    public FTParams(String fileName, int fileLength, String path) {
        this.fileName = fileName;
        this.fileLength = fileLength;
        this.path = path;
    }

    public String getFileName() {
        return fileName;
    }

    public int getFileLength() {
        return fileLength;
    }

    public String getPath() {
        return path;
    }
}
