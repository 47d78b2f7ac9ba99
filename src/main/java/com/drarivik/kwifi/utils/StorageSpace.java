/*
 * Plain holder of a filesystem's total and available byte counts, both starting at 0.
 */
package com.drarivik.kwifi.utils;

public final class StorageSpace {
    public long totalBytes;
    public long availableBytes;

    public StorageSpace() {
        totalBytes = 0;
        availableBytes = 0;
    }
}
