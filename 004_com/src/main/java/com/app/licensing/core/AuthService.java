// Declared from how the licensing files call it; it resolves and decodes nothing.
package com.app.licensing.core;

public class AuthService {
    public AuthService() {
    }
    public static <T> T getCurrent() {
        return null;
    }
}
