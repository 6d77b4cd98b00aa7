// Declared from how the licensing files call it; it resolves and decodes nothing.
package com.G.Q.Q.listing;

public class UrlProvider {
    public UrlProvider() {
    }
    public <T> T pluginPageUrl(Object p0) {
        return null;
    }
    public <T> T pluginUrl(Object p0) {
        return null;
    }
    public <T> T productPageUrl() {
        return null;
    }
    public <T> T productUrl() {
        return null;
    }
}
