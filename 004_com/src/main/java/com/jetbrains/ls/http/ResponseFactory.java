// Declared from how the licensing files call it; it resolves and decodes nothing.
package com.jetbrains.ls.http;

public class ResponseFactory {
    public ResponseFactory() {
    }
    public static String errorMessage(long p0, Object p1) {
        return null;
    }
    public static <T> T parse(long p0, Object p1) {
        return null;
    }
    public static com.jetbrains.ls.responses.ResponseCode responseCode(Object p0, char p1, short p2, int p3) {
        return null;
    }
}
