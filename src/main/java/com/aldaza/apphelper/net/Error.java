package com.aldaza.apphelper.net;

/**
 * Why a download failed.
 */
public class Error {
    /**
     * Text of the failure, set once in the constructor.
     */
    public final String message;

    public Error(String message) {
        this.message = message;
    }
}
