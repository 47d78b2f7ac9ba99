/*
 * Holds an access point's SSID and authentication type in public fields, and compares two
 * instances by both values. The SSID of the compared object is dereferenced, so it must be
 * non-null.
 */
package com.drarivik.kwifi.utils;

public final class ApInfo {
    public String ssid;
    public int authType;

    public ApInfo(String theSsid, int theAuthType) {
        ssid = theSsid;
        authType = theAuthType;
    }

    @Override
    public final String toString() {

        return "ssid:" + ssid + ", authType:" + authType;
    }

    @Override
    public final boolean equals(Object obj) {
        if (null != obj && obj instanceof ApInfo) {
            if (obj == this) {
                return true;
            } else {
                ApInfo other = (ApInfo) obj;
                return other.ssid.equals(this.ssid) && other.authType == this.authType;
            }
        }
        return false;
    }
}
