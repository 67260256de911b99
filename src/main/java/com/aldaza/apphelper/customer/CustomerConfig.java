package com.aldaza.apphelper.customer;

import android.text.TextUtils;

/**
 * The operator's settings: where the config document lives and the cloud storage that holds the
 * share-code folders.
 */
public class CustomerConfig {
    public String configUrl;
    public String cloudStorage;

    /**
     * On only when cloudStorage is neither null nor empty.
     */
    public boolean isCloudStorageEnabled() {
        return !TextUtils.isEmpty(cloudStorage);
    }
}
