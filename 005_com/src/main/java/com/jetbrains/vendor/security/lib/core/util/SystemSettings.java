// Declared from how the licensing files call it; it resolves and decodes nothing.
package com.jetbrains.vendor.security.lib.core.util;

public class SystemSettings {
    public SystemSettings() {
    }
    public static boolean getBoolean(Object p0, boolean p1, long p2) {
        return false;
    }
}
