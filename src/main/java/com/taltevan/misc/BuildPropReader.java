package com.taltevan.misc;

import java.lang.reflect.Method;

/**
 * Reads system properties (such as a vendor's ROM version).
 */
public class BuildPropReader {
    private static final BuildPropReader instance = new BuildPropReader();

    public static BuildPropReader getInstance() {
        return instance;
    }

    /** The property, or defaultValue when it is unset or can't be read. */
    public String getProp(String key, String defaultValue) {
        try {
            Class<?> props = Class.forName("android.os.SystemProperties");
            Method get = props.getMethod("get", String.class);
            String value = (String) get.invoke(null, key);
            return value == null || value.isEmpty() ? defaultValue : value;
        } catch (Exception e) {
            return defaultValue;
        }
    }
}
