// Declared from how the licensing files call it; it resolves and decodes nothing.
package com.plugin.auth.client;

public class AuthService {
    public AuthService() {
    }
    public static com.plugin.auth.client.AuthService getInstance() {
        return null;
    }
    public static boolean isLoaded() {
        return false;
    }
    public void onAccountChanged() {
    }
}
