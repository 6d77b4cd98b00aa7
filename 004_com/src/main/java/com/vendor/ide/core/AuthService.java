// Declared from how the licensing files call it; it resolves and decodes nothing.
package com.vendor.ide.core;

public class AuthService {
    public AuthService() {
    }
    public static com.vendor.ide.core.AuthService getInstance() {
        return null;
    }
    public boolean isLicensed(long p0) {
        return false;
    }
}
