// Declared from how the licensing files call it; it resolves and decodes nothing.
package com.auth.session;

public class AuthRepository {
    public AuthRepository() {
    }
    public com.auth.session.Provider<AuthToken> authorize(String p0, String p1, String p2, String p3, boolean p4, String p5, Object p6, java.util.function.Consumer<com.auth.session.AuthToken> p7, Object p8) {
        return null;
    }
    public void logout(Object p0) {
    }
    public <T> T requestUserId(Object p0, Object p1) {
        return null;
    }
}
