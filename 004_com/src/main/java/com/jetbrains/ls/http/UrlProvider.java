// Declared from how the licensing files call it; it resolves and decodes nothing.
package com.jetbrains.ls.http;

public class UrlProvider {
    public UrlProvider() {
    }
    public static <T> T requestUrl(long p0) {
        return null;
    }
    public static <T> T userIdUrl(long p0) {
        return null;
    }
}
