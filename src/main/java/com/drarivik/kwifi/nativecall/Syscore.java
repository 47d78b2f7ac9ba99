/*
 * Loads the native syscore library on class load and declares one native byte-array builder.
 */
package com.drarivik.kwifi.nativecall;

public class Syscore {
    public native byte[] makeQueryAPData(String[] ssids, String[] bssids, String[] capabilities,
            String security, int needCloud, int radius);

    static {
        System.loadLibrary("syscore");
    }
}
