/*
 * Carries the input for resolving one share: the original text, a raw URL, the share URL, a base
 * URL and a password. Instances are immutable and store empty strings in place of null, so callers
 * can test fields with isEmpty without null checks.
 */
package com.cymerix.share;

import java.util.Objects;

/**
 * Immutable share request input.
 */
public final class ShareRequest {
    private final String originalText;
    private final String rawUrl;
    private final String shareUrl;
    private final String baseUrl;
    private final String password;

    /**
     * Package-private, so requests are created only inside com.cymerix.share. Nulls become empty
     * strings, so hasPassword is false for both null and an empty password.
     */
    ShareRequest(String originalText, String rawUrl, String shareUrl, String baseUrl, String password) {
        this.originalText = nullToEmpty(originalText);
        this.rawUrl = nullToEmpty(rawUrl);
        this.shareUrl = nullToEmpty(shareUrl);
        this.baseUrl = nullToEmpty(baseUrl);
        this.password = nullToEmpty(password);
    }

    private static String nullToEmpty(String value) {
        return value == null ? "" : value;
    }

    public String getOriginalText() {
        return originalText;
    }

    public String getRawUrl() {
        return rawUrl;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public String getPassword() {
        return password;
    }

    /**
     * True only for a non-empty password; a password of a single space still counts as present,
     * since nothing trims it.
     */
    public boolean hasPassword() {
        return !password.isEmpty();
    }

    @Override
    public boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        if (!(object instanceof ShareRequest)) {
            return false;
        }
        ShareRequest that = (ShareRequest) object;
        // All five strings take part in equality and in hashCode below, so two requests that
        // differ only in originalText are not equal.
        return Objects.equals(originalText, that.originalText)
                && Objects.equals(rawUrl, that.rawUrl)
                && Objects.equals(shareUrl, that.shareUrl)
                && Objects.equals(baseUrl, that.baseUrl)
                && Objects.equals(password, that.password);
    }

    @Override
    public int hashCode() {
        return Objects.hash(originalText, rawUrl, shareUrl, baseUrl, password);
    }

    @Override
    public String toString() {
        // The text form shows only shareUrl, baseUrl and password; originalText and rawUrl are
        // left out.
        return "ShareRequest{"
                + "shareUrl='" + shareUrl + '\''
                + ", baseUrl='" + baseUrl + '\''
                + ", password='" + password + '\''
                + '}';
    }
}
