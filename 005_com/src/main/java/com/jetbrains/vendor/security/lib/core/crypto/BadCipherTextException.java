// Declared from how the licensing files call it; it resolves and decodes nothing.
package com.jetbrains.vendor.security.lib.core.crypto;

public class BadCipherTextException extends RuntimeException {
    public BadCipherTextException() {
    }
    public BadCipherTextException(Object p0) {
        super(String.valueOf(p0));
    }
}
