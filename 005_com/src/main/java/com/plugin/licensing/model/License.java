// Declared from how the licensing files call it; it resolves and decodes nothing.
package com.plugin.licensing.model;

public class License {
    public License() {
    }
    public boolean isActive() {
        return false;
    }
}
