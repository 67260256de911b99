/*
 * Lists the known share providers, each paired with an integer type code and a lower-case string
 * id. UNKNOWN, with code -1, is what ShareResult falls back to when no provider is set.
 */
package com.cymerix.share;

/**
 * Share provider identity with its integer type code and string id.
 */
public enum ShareProvider {
    UNKNOWN(-1, "unknown"),
    DIRECT(0, "direct"),
    PAN_123(1, "123pan"),
    CLOUD_STORAGE(2, "cloud_storage"),
    CLOUD_STORAGE_PREMIUM(3, "cloud_storage_premium"),
    FEIJIPAN(4, "feijipan"),
    QUYUN(5, "quyun"),
    GENERIC_PAGE(6, "generic_page"),
    ALIST(7, "alist"),
    SGWBOX(8, "sgwbox");

    private final int originalTypeCode;
    private final String id;

    ShareProvider(int originalTypeCode, String id) {
        this.originalTypeCode = originalTypeCode;
        this.id = id;
    }

    public int getOriginalTypeCode() {
        return originalTypeCode;
    }

    public String getId() {
        return id;
    }
}
