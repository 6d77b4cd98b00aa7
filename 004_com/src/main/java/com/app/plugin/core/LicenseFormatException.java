// Declared from how the licensing files call it; it resolves and decodes nothing.
package com.app.plugin.core;

public class LicenseFormatException extends RuntimeException {
    public LicenseFormatException() {
    }
    public <T> T getReason() {
        return null;
    }
}
