// Declared from how the licensing files call it; it resolves and decodes nothing.
package com.auth.core.license;

public class Fields {
    public Fields() {
    }
    public <T> T getKeys() {
        return null;
    }
}
