/*
 * Records an uncaught exception as a text report and then ends the process. init must run first:
 * it caches the app version, uuid, channel and context, and installs this instance as the default
 * uncaught exception handler while keeping the previous one. On a crash, uncaughtException derives
 * a dump key. saveCrashReport then prunes older "crash_" files and writes device details, the
 * message and the stack trace to a new file. After that the handler passes a checksummed report
 * URL to KCrashReportService, broadcasts ACTION_CRASH and kills the process. listCrashFiles lets
 * CrashDumpUploader find the saved files later.
 */
package com.drarivik.kwifi.logic.crash;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Process;

import com.drarivik.kwifi.interfaces.ActionNames;
import com.drarivik.kwifi.logic.KWifiApplication;
import com.drarivik.kwifi.logic.UserManager;
import com.drarivik.kwifi.services.KCrashReportService;
import com.drarivik.kwifi.utils.PreferenceStore;
import com.drarivik.kwifi.utils.StorageInfo;
import com.drarivik.kwifi.utils.StorageSpace;
import com.drarivik.kwifi.utils.WifiUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;
import java.util.zip.CRC32;

public final class CrashHandler implements Thread.UncaughtExceptionHandler {

    /**
     * Captured by init just before it installs this instance as the default.
     */
    private static Thread.UncaughtExceptionHandler previousHandler;

    private static CrashHandler instance = null;

    private String appVersion;

    private Context context;

    private final String tag = "KWifiCrashHandler";
    private final String dumpUrl = "http://crash-report.example/Api/index";
    private final String logcatFileName = "/logcat.log";
    private final String productId = "12";
    /**
     * With the pruning in cleanAndCreateFile, two older files plus the new one remain for a
     * prefix, three in all.
     */
    private final int maxCrashFiles = 3;

    private final int maxLogLines = 300;
    /**
     * Replaced on each crash in uncaughtException before saveCrashReport uses it in both the file
     * name and the body.
     */
    private String dumpKey = "0";
    /**
     * This field and channel keep these defaults until init replaces them.
     */
    private String uuid = "0";
    private String channel = "0";
    private boolean dumpEnabled = true;

    /**
     * Get singleton instance
     * 
     * @return the singleton instance
     */
    public static synchronized CrashHandler getInstance() {
        if (instance == null) {
            instance = new CrashHandler();
        }
        return instance;
    }

    public CrashHandler() {
    }

    /**
     * Init crash handler
     * 
     * @param context
     *            Context
     */
    public final void init(Context context) {
        // Must run before any crash reaches this handler, because uncaughtException uses the
        // stored context to send its broadcast.
        appVersion = String.valueOf(WifiUtils.getAppVersionCode(context));
        uuid = UserManager.getUuid();
        channel = WifiUtils.getChannel(context);
        this.context = context;
        // Saved before the default is replaced, so the older handler stays reachable for crashes
        // whose report was not saved.
        previousHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public final void uncaughtException(Thread thread, Throwable ex) {
        
        try {
            // Any failure to derive a key falls back to the fixed key "1000".
            dumpKey = DumpKeyGenerator.getDumpKey(ex);
        } catch (Exception e) {
            dumpKey = "1000";
        }

        // The crash is reported and the process killed only when saveCrashReport returns true.
        if (saveCrashReport(ex)) {
            String upload = dumpKey;
            String sys_ver = String.valueOf(android.os.Build.VERSION.SDK_INT);
            String ver = appVersion;
            StringBuilder sb = new StringBuilder();
            sb.append(dumpUrl);
            sb.append("?ver=1.6");
            sb.append("&upflag=0");
            sb.append("&dumpkey=" + upload);
            sb.append("&prod_id=" + productId);
            sb.append("&mdl_file_name=com.drarivik.kwifi");
            sb.append("&mdl_ver=" + sys_ver);
            sb.append("&proc_name=com.drarivik.kwifi");
            sb.append("&proc_ver=" + ver);
            sb.append("&uuid=" + uuid);
            sb.append("&product_ver=" + channel);
            String path = sb.toString();
            // The checksum covers every parameter plus a fixed "&calc=" suffix. The string's bytes
            // in the platform default charset go through CRC32, and the unsigned 32-bit result (0
            // to 4294967295) is appended in decimal. The fixed suffix is only hashed, never sent,
            // because sb never receives it.
            path += "&calc=SALT_PLACEHOLDER";
            CRC32 crc = new CRC32();
            crc.update(path.getBytes());
            long cc = crc.getValue();
            path = Long.toString(cc);
            sb.append("&calc=" + path);
            KCrashReportService.reportCrash(sb.toString());
            KCrashReportService.uploadCrashes();

            // Sent before shutdown; context is null unless init ran.
            Intent i = new Intent(ActionNames.ACTION_CRASH);
            context.sendBroadcast(i);
            try {
                // exitApp runs first, the 1.5 s pause lets it and the broadcast proceed, and then
                // the process is killed; System.exit(10) is reached only if killProcess returns.
                KWifiApplication.getInstance().exitApp();
                Thread.sleep(1500L);
                Process.killProcess(Process.myPid());
                System.exit(10);
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        } else if (previousHandler != null) {
            // A crash whose report could not be saved goes on to the handler that was there before.
            previousHandler.uncaughtException(thread, ex);
        }
    }

    /**
     * Builds dir/prefix+version_key_time.txt and creates the directory if needed, e.g. "/d",
     * "crash_", "57", "1000", T gives "/d/crash_57_1000_T.txt". Returns null for a null or empty
     * dir, or when the file cannot be created, including when a file of that name already exists
     * from a crash in the same second.
     */
    private String makeFilePath(String dir, String prefix, String version, String key,
            String time) {
        if (dir == null || dir.length() == 0) {
            return null;
        }
        File d = new File(dir);
        if (!d.exists()) {
            d.mkdirs();
        }
        String filePath = dir + "/" + prefix + version + "_" + key + "_" + time + ".txt";
        if (!cleanAndCreateFile(dir, prefix, filePath)) {
            return null;
        }
        return filePath;
    }

    /**
     * Returns false only when the file was never opened or closing it failed. An error while
     * writing is printed, but the partial file is still closed, copied and counted as saved. When
     * no path can be made, nothing is written and true is returned.
     */
    private boolean saveCrashReport(Throwable ex) {
        boolean isSuc = true;
        String version = appVersion;
        String path = PreferenceStore.getString("crash_file_dir");
        File dir = new File(path);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // The 15-character timestamp plus ".txt" forms the last 19 characters of the name, which
        // cleanAndCreateFile sorts on.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss");
        Date curDate = new Date(System.currentTimeMillis());
        String timeStr = sdf.format(curDate);
        path = makeFilePath(path, "crash_", version, dumpKey, timeStr);
        if (path != null) {
            FileOutputStream writer = null;
            try {
                File f = new File(path);
                writer = new FileOutputStream(f);
                String info = null;
                writer.write("----information---\n".getBytes());
                String storage = "";
                // Written as available/total bytes of the data directory, or left empty when
                // StorageInfo returns null.
                StorageSpace storageInfo = StorageInfo
                                .getStorageSpace(Environment.getDataDirectory());
                if (storageInfo != null) {
                    storage = storageInfo.availableBytes + "/" + storageInfo.totalBytes;
                }
                // One key=value line per item; several keys are written with nothing after "=",
                // and each system property falls back to "unknown".
                info = "-----infromation----\n" + "me=" + appVersion + "\n" + "codeme="
                                + appVersion + "\n" + "appflags=" + "\n" + "debug=" + "\n" + "imei="
                                + uuid + "\n" + "aid=" + uuid + "\n" + "board="
                                + SystemPropertyReader.getProperty("ro.product.board", "unknown")
                                + "\n" + "bootloader="
                                + SystemPropertyReader.getProperty("ro.bootloader", "unknown")
                                + "\n" + "brand="
                                + SystemPropertyReader.getProperty("ro.product.brand", "unknown")
                                + "\n" + "cpu_abi="
                                + SystemPropertyReader
                                                .getProperty("ro.product.cpu.abi", "unknown")
                                + "\n" + "cpu_abi2="
                                + SystemPropertyReader.getProperty("ro.product.cpu.abi2", "unknown")
                                + "\n" + "device="
                                + SystemPropertyReader.getProperty("ro.product.device", "unknown")
                                + "\n" + "display="
                                + SystemPropertyReader.getProperty("ro.build.display.id", "unknown")
                                + "\n" + "fingerprint="
                                + SystemPropertyReader
                                                .getProperty("ro.build.fingerprint", "unknown")
                                + "\n" + "hardware="
                                + SystemPropertyReader.getProperty("ro.hardware", "unknown") + "\n"
                                + "host=" + SystemPropertyReader.getProperty("ro.build.host", "unknown")
                                + "\n" + "id=" + SystemPropertyReader.getProperty("ro.build.id", "unknown")
                                + "\n" + "manufacturer="
                                + SystemPropertyReader.getProperty("ro.product.manufacturer",
                                                "unknown") + "\n" + "model="
                                + SystemPropertyReader.getProperty("ro.product.model", "unknown") + "\n"
                                + "product="
                                + SystemPropertyReader.getProperty("ro.product.name", "unknown") + "\n"
                                + "radio="
                                + SystemPropertyReader.getProperty("gsm.version.baseband", "unknown")
                                + "\n" + "tags="
                                + SystemPropertyReader.getProperty("ro.build.tags", "unknown") + "\n"
                                + "type="
                                + SystemPropertyReader.getProperty("ro.build.type", "unknown") + "\n"
                                + "user="
                                + SystemPropertyReader.getProperty("ro.build.user", "unknown") + "\n"
                                + "codename="
                                + SystemPropertyReader.getProperty("ro.build.version.codename",
                                                "unknown") + "\n" + "incremental="
                                + SystemPropertyReader.getProperty("ro.build.version.incremental",
                                                "unknown") + "\n" + "release="
                                + SystemPropertyReader.getProperty("ro.build.version.release",
                                                "unknown") + "\n" + "sdk="
                                + SystemPropertyReader.getProperty("ro.build.version.sdk", "unknown")
                                + "\n" + "language=" + Locale.getDefault().getLanguage() + "\n"
                                + "channel=" + channel + "\n" + "actnumber=" + "\n" + "foregact="
                                + "\n" + "meminfo="
                                + StorageInfo.getMemoryInfoString() + "\n" + "nativefd=" + "\n"
                                + "runtime=" + "\n"
                                + "Launcher=" + "\n" + "Root=" + "\n"
                                + "storage=" + storage + "\n" + "procname=com.drarivik.kwifi";
                if (info != null) {
                    writer.write(info.getBytes());
                }

                writer.write("\n----start to dump getLocalizedMsg---\n".getBytes());
                String localizedMessage = ex.getLocalizedMessage();
                if (localizedMessage != null) {
                    // Written without a trailing newline, so when a message is present the
                    // stack-trace marker follows on the same line.
                    writer.write(localizedMessage.getBytes());
                }

                writer.write("----start to dump StackTrace---\n".getBytes());
                String stackTrace = stackTraceToString(ex);
                if (stackTrace != null) {
                    writer.write(stackTrace.getBytes());
                }

                writer.write("----dumpkey---\n".getBytes());
                if (dumpKey != null) {
                    writer.write(("dumpkey=" + dumpKey + "\n\n").getBytes());
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    if (writer != null) {
                        writer.close();
                        // The copy to external storage happens only after close, so it sees the
                        // complete file.
                        saveDumpLog("crash_", path);
                    } else {
                        isSuc = false;
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    isSuc = false;
                }
            }
        }

        return isSuc;
    }

    /**
     * Deletes older files whose names start with tag, then creates filePath. The result is that of
     * createNewFile, which is false if the file already exists.
     */
    private boolean cleanAndCreateFile(String path, final String tag, String filePath) {
        boolean isSuc = false;

        File dir = new File(path);
        String[] fileList = dir.list(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                return name.startsWith(tag);
            }
        });
        if (fileList != null && fileList.length != 0) {

            // newest first by the time that ends each name (yyyyMMdd_HHmmss.txt); only the two
            // newest existing files are kept
            Arrays.sort(fileList, new Comparator<String>() {
                @Override
                public int compare(String one, String another) {
                    // Compares the last 19 characters of each name (the timestamp and ".txt") in
                    // reverse, so later times sort first.
                    return another.substring(another.length() - 19).compareTo(one.substring(one.length() - 19));
                }
            });

            // With maxCrashFiles at 3, index 2 and beyond are deleted; five old files lose their
            // three oldest.
            if (maxCrashFiles - 1 < fileList.length) {
                for (int i = maxCrashFiles - 1; i < fileList.length; i++) {
                    File f = new File(path + "/" + fileList[i]);
                    f.delete();
                }
            }
        }

        File file = new File(filePath);
        try {
            isSuc = file.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return isSuc;
    }

    /**
     * Throwable.printStackTrace already prints the cause chain as "Caused by" sections; the loop
     * then prints each cause again as its own trace followed by CRLF, so every cause appears
     * twice.
     */
    private static String stackTraceToString(Throwable ex) {
        StringWriter writer = new StringWriter();
        PrintWriter pw = new PrintWriter(writer);
        ex.printStackTrace(pw);
        Throwable cause = ex.getCause();
        while (cause != null) {
            cause.printStackTrace(pw);
            pw.append("\r\n");
            cause = cause.getCause();
        }
        pw.close();
        return writer.toString();
    }

    /**
     * When enabled, replaces LB_WIFI/Dump/<crashFlag>log.txt on external storage with a copy of
     * the latest report, so only the newest crash is kept there.
     */
    private void saveDumpLog(String crashFlag, String path) {
        if (dumpEnabled) {
            String sdRoot = Environment.getExternalStorageDirectory() + "/LB_WIFI/Dump/";

            File dir = new File(sdRoot);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            sdRoot += crashFlag + "log.txt";

            File f = new File(sdRoot);
            try {
                if (f.exists()) {
                    f.delete();
                }
                f.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
            copyFile(path, sdRoot);
        }
    }

    /**
     * Copies in 1444-byte chunks; a missing source does nothing, and any error is printed and
     * ignored.
     */
    private static void copyFile(String sourcePath, String destPath) {
        try {
            File f = new File(sourcePath);
            if (f.exists()) {
                InputStream is = new FileInputStream(sourcePath);
                FileOutputStream fs = new FileOutputStream(destPath);
                int byteread = 0;
                byte[] buffer = new byte[1444];
                while ((byteread = is.read(buffer)) != -1) {
                    fs.write(buffer, 0, byteread);
                }
                is.close();
                fs.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the files under path whose names start with tag, or null when the directory is
     * missing or has no match, so callers never get an empty array.
     */
    public final File[] listCrashFiles(String path, final String tag) {

        File dir = new File(path);
        if (!dir.exists()) {
            return null;
        }
        String[] fileList = dir.list(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                return name.startsWith(tag);
            }
        });
        if (fileList == null || fileList.length == 0) {
            return null;
        }
        
        Arrays.sort(fileList, new Comparator<String>() {
            @Override
            public int compare(String one, String another) {
                // Reverse lexicographic order of the full name; comparison starts at the front, so
                // version and dump key outrank the timestamp.
                return another.compareTo(one);
            }
        });

        File[] files = new File[fileList.length];
        for (int i = 0; i < fileList.length; i++) {
            files[i] = new File(path + "/" + fileList[i]);
        }

        return files;
    }

}
