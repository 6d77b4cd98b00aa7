// Declared from how the licensing files call it; it resolves and decodes nothing.
package com.app.plugin.core;

public class UrlBuilder {
    public UrlBuilder() {
    }
    public String buildUrl(Object p0, Object p1, Object p2, Object p3) {
        return null;
    }
}
