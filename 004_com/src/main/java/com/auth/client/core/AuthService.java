// Declared from how the licensing files call it; it resolves and decodes nothing.
package com.auth.client.core;

public class AuthService {
    public AuthService() {
    }
    public com.auth.session.StateStore getStore() {
        return null;
    }
    public String getToken() {
        return null;
    }
    public static boolean isAuthorized(long p0) {
        return false;
    }
}
