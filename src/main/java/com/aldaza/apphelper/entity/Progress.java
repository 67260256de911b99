package com.aldaza.apphelper.entity;

/**
 * A download's progress: bytes (or units) done so far out of the total.
 */
public class Progress {
    /**
     * Final: each update makes a new Progress instead of changing one.
     */
    public final long currentBytes;
    public final long totalBytes;

    public Progress(long currentBytes, long totalBytes) {
        this.currentBytes = currentBytes;
        this.totalBytes = totalBytes;
    }
}
