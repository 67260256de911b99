package com.aldaza.apphelper.entity;

import android.graphics.Bitmap;

/**
 * One entry of the file lists. select marks it chosen in a selection mode; visibility marks an
 * entry that select-all leaves out: an apk whose package is already installed, or FileDialog's
 * back entry.
 */
public class File {
    /**
     * The name clashes with java.io.File. A class that uses both must write one of them fully
     * qualified.
     */
    private String fileName;
    private String filePath;
    private String fileType;
    private boolean folder;
    /**
     * Independent of visibility. A hidden entry can still be selected by hand; only select-all
     * skips it.
     */
    private boolean select;
    private boolean visibility;
    /**
     * Holds a decoded bitmap per entry, so a long list keeps every thumbnail in memory. It is null
     * until set.
     */
    private Bitmap fileVideoThumbnail;

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getFileType() {
        return fileType;
    }

    public void setFileType(String fileType) {
        this.fileType = fileType;
    }

    public boolean isFolder() {
        return folder;
    }

    public void setFolder(boolean folder) {
        this.folder = folder;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }

    public boolean isVisibility() {
        return visibility;
    }

    public void setVisibility(boolean visibility) {
        this.visibility = visibility;
    }

    public Bitmap getFileVideoThumbnail() {
        return fileVideoThumbnail;
    }

    public void setFileVideoThumbnail(Bitmap fileVideoThumbnail) {
        this.fileVideoThumbnail = fileVideoThumbnail;
    }
}
