/*
 * Single-field holder filled after a search; getParams returns null until setParams is called.
 */
package com.torbetra.cloud.data;

/**
 * Reply of a file search: the transfer parameters of the file found, or null.
 */
public class Files {
    private FTParams params;

    public FTParams getParams() {
        return params;
    }

    public void setParams(FTParams params) {
        this.params = params;
    }
}
