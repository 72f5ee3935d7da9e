/* Stand-in for the Google API client and Drive v3 service (a host that cannot be reached here): written from the app's callers; Drive keeps its files in a local folder. */
package com.google.api.services.drive.model;

/** Facts about the user's Drive: its storage quota. */
public class About {
    private StorageQuota storageQuota;

    public StorageQuota getStorageQuota() { return storageQuota; }

    public About setStorageQuota(StorageQuota q) { storageQuota = q; return this; }

    /** Bytes allowed and used. */
    public static final class StorageQuota {
        private Long limit;
        private Long usage;

        public Long getLimit() { return limit; }

        public StorageQuota setLimit(Long limit) { this.limit = limit; return this; }

        public Long getUsage() { return usage; }

        public StorageQuota setUsage(Long usage) { this.usage = usage; return this; }
    }
}
