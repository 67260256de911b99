/*
 * Holds one entry of a share listing: its name, link, whether it is a folder, its size in bytes
 * and a modification text. Fields are final and strings are kept as empty instead of null, and
 * equals, hashCode and toString cover all five fields.
 */
package com.cymerix.share;

import java.util.Objects;

/**
 * Immutable file or folder entry of a share.
 */
public final class ShareItem {
    private final String name;
    private final String url;
    private final boolean folder;
    private final long sizeBytes;
    private final String modifiedAt;

    /**
     * Short form for a plain file entry: folder is false, size is -1 and the modification text is
     * empty.
     */
    public ShareItem(String name, String url) {
        this(name, url, false, -1L, "");
    }

    public ShareItem(String name, String url, boolean folder, long sizeBytes, String modifiedAt) {
        // Nulls become empty strings here, so the getters never return null and equals needs no
        // null cases for these fields.
        this.name = nullToEmpty(name);
        this.url = nullToEmpty(url);
        this.folder = folder;
        this.sizeBytes = sizeBytes;
        this.modifiedAt = nullToEmpty(modifiedAt);
    }

    private static String nullToEmpty(String value) {
        return value == null ? "" : value;
    }

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }

    public boolean isFolder() {
        return folder;
    }

    public long getSizeBytes() {
        return sizeBytes;
    }

    public String getModifiedAt() {
        return modifiedAt;
    }

    @Override
    public boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        if (!(object instanceof ShareItem)) {
            return false;
        }
        ShareItem shareItem = (ShareItem) object;
        // Two items are equal only when all five fields match; hashCode below hashes the same
        // fields, which keeps the two consistent.
        return folder == shareItem.folder
                && sizeBytes == shareItem.sizeBytes
                && Objects.equals(name, shareItem.name)
                && Objects.equals(url, shareItem.url)
                && Objects.equals(modifiedAt, shareItem.modifiedAt);
    }

    @Override
    public int hashCode() {
        return Objects.hash(name, url, folder, sizeBytes, modifiedAt);
    }

    @Override
    public String toString() {
        return "ShareItem{"
                + "name='" + name + '\''
                + ", url='" + url + '\''
                + ", folder=" + folder
                + ", sizeBytes=" + sizeBytes
                + ", modifiedAt='" + modifiedAt + '\''
                + '}';
    }
}
