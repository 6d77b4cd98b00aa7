// Declared from how the licensing files call it; it resolves and decodes nothing.
package com.app.plugin.core.auth;

public class AuthState {
    public static final AuthState LOGGED_IN = new AuthState();
    public AuthState() {
    }
}
