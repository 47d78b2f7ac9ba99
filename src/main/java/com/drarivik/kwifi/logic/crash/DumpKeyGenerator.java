package com.drarivik.kwifi.logic.crash;

import java.util.zip.CRC32;

/**
 * Names a crash by where it happened: the same exception type thrown from the same code gives the
 * same key, whatever its message.
 */
final class DumpKeyGenerator {
    private DumpKeyGenerator() {
    }

    /** The CRC32, in decimal, of the root cause's type and its stack's classes and methods. */
    static String getDumpKey(Throwable ex) {
        Throwable root = ex;
        while (root.getCause() != null && root.getCause() != root) {
            root = root.getCause();
        }
        StringBuilder sb = new StringBuilder(root.getClass().getName());
        for (StackTraceElement element : root.getStackTrace()) {
            sb.append('|').append(element.getClassName()).append('.').append(element.getMethodName());
        }
        CRC32 crc = new CRC32();
        crc.update(sb.toString().getBytes());
        return Long.toString(crc.getValue());
    }
}
