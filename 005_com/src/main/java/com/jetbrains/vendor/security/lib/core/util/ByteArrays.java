// Declared from how the licensing files call it; it resolves and decodes nothing.
package com.jetbrains.vendor.security.lib.core.util;

public class ByteArrays {
    public ByteArrays() {
    }
    public static void fill(byte[] p0, byte p1) {
    }
}
