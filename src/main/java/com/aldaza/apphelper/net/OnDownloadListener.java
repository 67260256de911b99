/*
 * Callback pair for a download: success, or an Error carrying the failure message.
 */
package com.aldaza.apphelper.net;

public interface OnDownloadListener {
    void onDownloadSuccess();

    void onDownloadError(Error error);
}
