// Declared from how the licensing files call it; it resolves and decodes nothing.
package com.auth.session;

public class LicenseSaveException extends RuntimeException {
    public LicenseSaveException() {
    }
    public LicenseSaveException(Object p0, Object p1) {
        super(String.valueOf(p0));
    }
}
