/*
 * Uploads saved crash and ANR report files in the background. uploadPendingDumps starts a thread
 * that asks CrashHandler for the files in two directories named by preferences. uploadGroups sorts
 * each list into groups by file name, zips each group into one crash.zip in the temporary
 * directory and hands it to DumpUploader. A flag guarded by a lock lets only one such thread run
 * at a time. Source files are deleted only after the server accepts their archive, so a failed
 * upload is tried again on the next call.
 */
package com.drarivik.kwifi.logic.crash;

import com.drarivik.base.zip.ZipUtils;
import com.drarivik.kwifi.logic.KWifiApplication;
import com.drarivik.kwifi.logic.UserManager;
import com.drarivik.kwifi.utils.PreferenceStore;
import com.drarivik.kwifi.utils.WifiUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public final class CrashDumpUploader {

    private static CrashDumpUploader instance = null;
    /**
     * True while a background upload thread is running; it is read and written only inside
     * synchronized (lock).
     */
    Boolean uploading = false;
    Object lock = new Object();

    /**
     * Exceptions inside one group are swallowed, so the remaining groups are still tried; a null
     * array does nothing.
     */
    static void uploadGroups(File[] fileArray,
            String tag, String uuid, String type) {
        if (fileArray != null) {
            // group files by the part of their name before "__"
            Map<String, String> fileMap = new HashMap<String, String>();
            for (File f : fileArray) {
                String name = f.getName();
                // A name with exactly one "__" is keyed by the part before it; a name with none,
                // or with two or more, keeps its full name as the key.
                String[] splited = name.split("__");
                if (splited != null && splited.length == 2) {
                    name = splited[0];
                }
                if (fileMap.containsKey(name)) {
                    String value = fileMap.get(name);
                    // Paths of one group are joined with "*?*" and split apart again below; the
                    // regex "[*][?][*]" matches that literal three-character sequence, because *
                    // and ? are otherwise metacharacters.
                    value += "*?*" + f.toString();
                    fileMap.put(name, value);
                } else {
                    fileMap.put(name, f.toString());
                }
            }
            // HashMap keys come out in no fixed order, so groups are uploaded in no particular
            // sequence.
            for (String key : fileMap.keySet()) {
                String version = "0";
                // For keys of three or five underscore-separated parts, the third part becomes the
                // version; any other key gives "0". For example, "crash_57_1000_X_Y.txt" splits
                // into five parts, giving "1000" and the tag "dump_1000".
                String[] splited = key.split("_");
                if (splited != null) {
                    if (3 == splited.length) {
                        version = splited[2];
                    } else if (5 == splited.length) {
                        version = splited[2];
                    }
                }

                try {
                    String filelist = fileMap.get(key);
                    if (filelist != null) {
                        String[] filenames = filelist.split("[*][?][*]");
                        if (filenames != null) {
                            File[] groupFiles = new File[filenames.length];
                            for (int i = 0; i < filenames.length; i++) {
                                groupFiles[i] = new File(filenames[i]);
                            }
                            String dir = PreferenceStore.getString("tmp_dir");
                            File tmpDir = new File(dir);
                            if (!tmpDir.exists()) {
                                tmpDir.mkdirs();
                            }
                            // Groups run one after another and share the same crash.zip path,
                            // which zipAndUpload clears before and after each use.
                            zipAndUpload(groupFiles, dir, tag + version, uuid, type);
                        }
                    }
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Get singleton instance
     * 
     * @return the singleton instance
     */
    public static synchronized CrashDumpUploader getInstance() {
        if (instance == null) {
            instance = new CrashDumpUploader();
        }
        return instance;
    }

    private CrashDumpUploader() {
    }

    /**
     * Returns at once if an upload is already running; otherwise it claims the flag under the lock
     * before starting the thread, so two callers cannot both start one.
     */
    public final void uploadPendingDumps() {
        synchronized (lock) {
            if (uploading) {
                return;
            }
            uploading = true;
        }

        // The thread lists both directories before uploading anything: crash files go up with tag
        // "dump_" and type "dump", ANR files with "anr_" and "anr".
        Thread t = new Thread() {
            public final void run() {
                try {
                    CrashHandler crashHandler = CrashHandler.getInstance();
                    File[] crashes = crashHandler.listCrashFiles(
                                    PreferenceStore.getString("crash_file_dir"),
                                    "crash_");
                    File[] anrs = crashHandler.listCrashFiles(
                                    PreferenceStore.getString("anr_file_dir"),
                                    "anr_");
                    String uuid = UserManager.getUuid();
                    if (crashes != null && crashes.length != 0) {
                        uploadGroups(crashes,
                                        "dump_", uuid, "dump");
                    }
                    if (anrs != null && anrs.length != 0) {
                        uploadGroups(anrs, "anr_",
                                        uuid, "anr");
                    }
                } catch (Exception e) {
                } finally {
                    // Cleared in finally, so a thrown exception still lets a later call start a
                    // new upload.
                    synchronized (lock) {
                        uploading = false;
                    }
                }
            }
        };
        t.start();
    }

    /**
     * Appends "crash.zip" after exactly one separator: "/tmp" and "/tmp/" both give
     * "/tmp/crash.zip", an empty dir gives "/crash.zip", and null gives null.
     */
    private static String makeZipFilePath(String dir) {
        if (dir == null) {
            return null;
        }
        if (dir.length() == 0) {
            dir = File.separator;
        } else if (dir.charAt(dir.length() - 1) != File.separatorChar) {
            dir = dir + File.separatorChar;
        }
        return dir + "crash.zip";
    }

    /**
     * Does nothing for a null or empty array, and keeps the source files when zipping fails or the
     * upload is not confirmed.
     */
    static void zipAndUpload(File[] files, String tmpDir, String tag, String uuid, String type) {
        if (files != null && files.length != 0) {

            File f = new File(tmpDir);
            if (!f.exists()) {
                f.mkdirs();
            }
            String zipPath = makeZipFilePath(tmpDir);
            if (zipPath != null) {
                File zipFile = new File(zipPath);
                // Removes any archive left by an earlier group or run before zipping into the same
                // path.
                zipFile.delete();
                if (ZipUtils.zipFiles(files, zipFile)) {
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss");
                    Date curDate = new Date(System.currentTimeMillis());
                    String timeStr = sdf.format(curDate);
                    // The uploaded name joins tag, uuid, app version code and time with "__", e.g.
                    // "dump_1000__U__57__T.zip".
                    boolean isSuccess = DumpUploader.uploadDump(tag + "__" + uuid + "__"
                                    + WifiUtils.getAppVersionCode(KWifiApplication.getInstance()) + "__"
                                    + timeStr + ".zip", type, zipFile);
                    if (isSuccess) {
                        for (int i = 0; i < files.length; i++) {
                            files[i].delete();
                        }
                    }
                }
                // The archive is removed whether or not the upload succeeded.
                zipFile.delete();
            }
        }
    }
}
