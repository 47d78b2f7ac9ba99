/*
 * Reads Android system properties by reflection on android.os.SystemProperties, returning a
 * default supplied by the caller when the lookup cannot run.
 */
package com.drarivik.kwifi.logic.crash;

import java.lang.reflect.Method;

public final class SystemPropertyReader {

    private static Class<?> systemPropertiesClass = null;
    private static Method getMethod = null;
    private static Method getIntMethod = null;

    public static String getProperty(String key, String def) {
        try {
            // The class and methods are looked up only while the cached class is null, so once the
            // class loads, later calls reuse the stored results.
            if (systemPropertiesClass == null) {
                systemPropertiesClass = Class.forName("android.os.SystemProperties");
                getMethod = systemPropertiesClass.getDeclaredMethod("get", String.class);
                getIntMethod = systemPropertiesClass.getDeclaredMethod("getInt", String.class,
                        int.class);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        String value = def;
        try {
            // If the reflective lookup failed, getMethod is null; the resulting exception is
            // caught and def is returned.
            value = (String) getMethod.invoke(systemPropertiesClass, key);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }
}
