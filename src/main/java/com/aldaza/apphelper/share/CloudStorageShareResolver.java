package com.aldaza.apphelper.share;

import com.cymerix.share.ShareDownloadCore;
import com.cymerix.share.ShareItem;

import java.io.IOException;
import java.util.List;

/**
 * Finds a share code's apps in the customer's cloud storage: the share of a code is the folder
 * storage + code + "/".
 */
public class CloudStorageShareResolver {

    /**
     * The items of the code's folder page; empty when the page is missing.
     */
    public static List<ShareItem> listByCode(String storage, String code, int timeoutMillis) throws IOException {
        // The code is appended straight onto storage, so storage must end with its own separator;
        // e.g. storage "root/" and code "42" probe "root/42/".
        return ShareDownloadCore.probe(storage + code + "/", timeoutMillis).getItems();
    }

    /**
     * Opens the storage root once, ahead of the first lookup; failures are ignored.
     */
    public static void prefetch(String storage, int timeoutMillis) {
        try {
            // The returned page is dropped; only the call matters here.
            ShareDownloadCore.probe(storage, timeoutMillis);
        } catch (Exception ignored) {
        }
    }
}
