// Declared from how the licensing files call it; it resolves and decodes nothing.
package com.jetbrains.ls.http;

public class Base64Encoder {
    public Base64Encoder() {
    }
    public static <T> T encode(byte[] p0) {
        return null;
    }
}
