// Declared from how the licensing files call it; it resolves and decodes nothing.
package com.auth;

public class LicenseFormatException extends RuntimeException {
    public LicenseFormatException() {
    }
    public LicenseFormatException(Object p0) {
        super(String.valueOf(p0));
    }
}
