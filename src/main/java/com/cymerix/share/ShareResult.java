/*
 * Records the outcome of resolving a ShareRequest: the provider, a success flag, a message,
 * whether a password is needed, whether it is a direct file, a file name, a list of items and
 * string metadata. Results are made only through the nested Builder: builder(request) starts one,
 * setter calls fill it in any order, and build() copies its state into a new result. Because of
 * the copy, later builder calls do not change results already built, and the returned list and map
 * reject modification.
 */
package com.cymerix.share;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * Immutable result of resolving a share request.
 */
public final class ShareResult {
    private final ShareRequest request;
    private final ShareProvider provider;
    private final boolean success;
    private final String message;
    private final boolean passwordRequired;
    private final boolean directFile;
    private final String fileName;
    private final List<ShareItem> items;
    private final Map<String, String> metadata;

    private ShareResult(Builder builder) {
        this.request = builder.request;
        // The Builder starts with UNKNOWN, but provider(null) can reset it to null, so the
        // fallback is applied again here; this keeps getOriginalTypeCode from calling a method on
        // a null provider.
        this.provider = builder.provider == null ? ShareProvider.UNKNOWN : builder.provider;
        this.success = builder.success;
        // The message and fileName setters accept null, so both are turned into empty strings at
        // build time.
        this.message = nullToEmpty(builder.message);
        this.passwordRequired = builder.passwordRequired;
        this.directFile = builder.directFile;
        this.fileName = nullToEmpty(builder.fileName);
        // Copying before wrapping detaches the result from the builder's list; wrapping alone
        // would let later addItem calls show through.
        this.items = Collections.unmodifiableList(new ArrayList<ShareItem>(builder.items));
        // LinkedHashMap keeps metadata in insertion order, so iteration follows the order of
        // putMetadata calls.
        this.metadata = Collections.unmodifiableMap(new LinkedHashMap<String, String>(builder.metadata));
    }

    /**
     * The request is stored without a null check; equals and hashCode handle a null request
     * through Objects.
     */
    public static Builder builder(ShareRequest request) {
        return new Builder(request);
    }

    private static String nullToEmpty(String value) {
        return value == null ? "" : value;
    }

    public ShareRequest getRequest() {
        return request;
    }

    public ShareProvider getProvider() {
        return provider;
    }

    public int getOriginalTypeCode() {
        return provider.getOriginalTypeCode();
    }

    public boolean isSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }

    public boolean isPasswordRequired() {
        return passwordRequired;
    }

    public boolean isDirectFile() {
        return directFile;
    }

    public String getFileName() {
        return fileName;
    }

    public List<ShareItem> getItems() {
        return items;
    }

    public Map<String, String> getMetadata() {
        return metadata;
    }

    @Override
    public boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        if (!(object instanceof ShareResult)) {
            return false;
        }
        ShareResult that = (ShareResult) object;
        // Enum constants are single instances, so provider is compared with ==.
        return success == that.success
                && passwordRequired == that.passwordRequired
                && directFile == that.directFile
                && Objects.equals(request, that.request)
                && provider == that.provider
                && Objects.equals(message, that.message)
                && Objects.equals(fileName, that.fileName)
                && Objects.equals(items, that.items)
                && Objects.equals(metadata, that.metadata);
    }

    @Override
    public int hashCode() {
        return Objects.hash(request, provider, success, message, passwordRequired, directFile, fileName, items, metadata);
    }

    @Override
    public String toString() {
        return "ShareResult{"
                + "provider=" + provider
                + ", success=" + success
                + ", message='" + message + '\''
                + ", passwordRequired=" + passwordRequired
                + ", directFile=" + directFile
                + ", fileName='" + fileName + '\''
                + ", items=" + items
                + ", metadata=" + metadata
                + '}';
    }

    /**
     * Mutable collector for one result; build() may be called more than once, and each call gives
     * an independent snapshot of the current state.
     */
    public static final class Builder {
        private final ShareRequest request;
        private ShareProvider provider = ShareProvider.UNKNOWN;
        private boolean success;
        private String message = "";
        private boolean passwordRequired;
        private boolean directFile;
        private String fileName = "";
        private final List<ShareItem> items = new ArrayList<ShareItem>();
        private final Map<String, String> metadata = new LinkedHashMap<String, String>();

        private Builder(ShareRequest request) {
            this.request = request;
        }

        public Builder provider(ShareProvider provider) {
            this.provider = provider;
            return this;
        }

        public Builder success(boolean success) {
            this.success = success;
            return this;
        }

        public Builder message(String message) {
            this.message = message;
            return this;
        }

        public Builder passwordRequired(boolean passwordRequired) {
            this.passwordRequired = passwordRequired;
            return this;
        }

        public Builder directFile(boolean directFile) {
            this.directFile = directFile;
            return this;
        }

        public Builder fileName(String fileName) {
            this.fileName = fileName;
            return this;
        }

        /**
         * Null items are dropped without error instead of being stored.
         */
        public Builder addItem(ShareItem item) {
            if (item != null) {
                this.items.add(item);
            }
            return this;
        }

        /**
         * A null list is ignored, and each element goes through addItem, so null elements are
         * skipped too.
         */
        public Builder addItems(List<ShareItem> items) {
            if (items != null) {
                for (ShareItem item : items) {
                    addItem(item);
                }
            }
            return this;
        }

        /**
         * Entries with a null or empty key or a null value are skipped without error. A repeated
         * key replaces the value but keeps its first position: putting a=1, b=2, then a=3 gives
         * {a=3, b=2}.
         */
        public Builder putMetadata(String key, String value) {
            if (key != null && !key.isEmpty() && value != null) {
                this.metadata.put(key, value);
            }
            return this;
        }

        public ShareResult build() {
            return new ShareResult(this);
        }
    }
}
