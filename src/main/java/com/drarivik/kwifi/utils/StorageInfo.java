/*
 * Reports storage and memory figures. A static initializer decides once, at class load, whether
 * external storage is emulated: it asks Environment first, then confirms by scanning the mount
 * table. getStorageSpace turns StatFs block counts into byte totals in a StorageSpace.
 * getMemoryInfoString packs the process memory counters into one slash-separated line.
 */
package com.drarivik.kwifi.utils;

import android.os.Build;
import android.os.Debug;
import android.os.Environment;
import android.os.StatFs;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;

public final class StorageInfo {

    /**
     * False below API 11 or when Environment reports non-emulated storage; otherwise it holds the
     * result of checkEmulatedStorage. It is never recomputed.
     */
    public static boolean emulatedStorage;

    static {
        emulatedStorage = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            emulatedStorage = Environment.isExternalStorageEmulated() ? checkEmulatedStorage() : false;
        }
    }

    public static StorageSpace getStorageSpace(File storage) {
        StorageSpace stg = new StorageSpace();
        String rootstr = storage.getPath();
        StatFs fs;
        // StatFs throws for a path it cannot stat, and that case returns null instead of a
        // zero-filled StorageSpace.
        try {
            fs = new StatFs(rootstr);
        } catch (Exception e) {
            return null;
        }
        // Counts are held as long before multiplying, so 4096-byte blocks times 1,000,000 blocks
        // gives 4,096,000,000 without int overflow. availableBytes counts only the blocks
        // available to applications.
        long blockSize = fs.getBlockSize();
        long blockCount = fs.getBlockCount();
        long availableBlocks = fs.getAvailableBlocks();
        stg.totalBytes = blockSize * blockCount;
        stg.availableBytes = blockSize * availableBlocks;

        return stg;
    }

    /**
     * Assumes emulation unless a mount line shows an ext-type filesystem from a /dev/block device
     * on a mount point starting with /storage_int or /data/media. A missing file or any read error
     * also returns true.
     */
    private static boolean checkEmulatedStorage() {
        File f = new File("/proc/self/mounts");
        if (f.exists() && !f.isDirectory()) {
            BufferedReader reader = null;
            try {
                boolean emulated = true;
                reader = new BufferedReader(new InputStreamReader(new FileInputStream(f)));
                String line;
                while ((line = reader.readLine()) != null) {
                    // Fields are split on single spaces as device, mount point, type and options.
                    // Lines with fewer than four fields are skipped.
                    String[] fields = line.split(" ");
                    if (fields != null && fields.length > 3) {
                        String mountPoint = fields[1];
                        String fsType = fields[2];
                        if (fsType.startsWith("ext") && mountPoint.startsWith("/storage_int")) {
                            if (fields[0].startsWith("/dev/block")) {
                                emulated = false;
                                break;
                            }
                        } else if (fsType.startsWith("ext")
                                && mountPoint.startsWith("/data/media") && fields[0].startsWith("/dev/block")) {
                            emulated = false;
                            break;
                        }
                    }
                }
                return emulated;
            } catch (Exception e) {
                return true;
            } finally {
                // Closed in finally, so the reader is released on the early break and on errors.
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return true;
    }

    public static String getMemoryInfoString() {
        Debug.MemoryInfo memoryInfo = new Debug.MemoryInfo();
        Debug.getMemoryInfo(memoryInfo);
        StringBuffer others = new StringBuffer(128);

        try {
            // otherStats is read by reflection. If the field is absent or inaccessible, the stack
            // trace is printed and the trailing part stays empty.
            Field otherStats = memoryInfo.getClass().getDeclaredField("otherStats");
            otherStats.setAccessible(true);
            int[] otherStatsArray = (int[]) otherStats.get(memoryInfo);
            if (otherStatsArray != null && otherStatsArray.length > 0) {
                for (int i = 0; i < otherStatsArray.length; i++) {
                    others.append(otherStatsArray[i]);
                    if (i < otherStatsArray.length - 1) {
                        others.append(',');
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Produces totalPss/dalvikPss/nativePss/otherPss/maxMemory/others, with PSS in kB and
        // maxMemory in bytes, e.g. "5200/1800/1500/1900/268435456/1,2,3".
        return new StringBuilder().append(memoryInfo.getTotalPss()).append("/").append(memoryInfo.dalvikPss).append("/")
                .append(memoryInfo.nativePss).append("/").append(memoryInfo.otherPss).append("/")
                .append(Runtime.getRuntime().maxMemory()).append("/")
                .append(others.toString()).toString();
    }
}
