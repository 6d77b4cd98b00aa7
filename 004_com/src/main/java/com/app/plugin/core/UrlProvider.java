// Declared from how the licensing files call it; it resolves and decodes nothing.
package com.app.plugin.core;

public class UrlProvider {
    public UrlProvider() {
    }
    public com.app.plugin.core.UrlBuilder getBuilder() {
        return null;
    }
    public String getUrl(Object p0, Object p1) {
        return null;
    }
}
