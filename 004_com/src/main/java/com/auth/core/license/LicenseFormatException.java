// Declared from how the licensing files call it; it resolves and decodes nothing.
package com.auth.core.license;

public class LicenseFormatException extends RuntimeException {
    public LicenseFormatException() {
    }
    public String getDetails() {
        return null;
    }
}
