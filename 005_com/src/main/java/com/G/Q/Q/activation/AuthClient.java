// Declared from how the licensing files call it; it resolves and decodes nothing.
package com.G.Q.Q.activation;

public class AuthClient {
    public AuthClient() {
    }
    public com.G.Q.Q.activation.Deferred2<String> requestUserName(Object p0) {
        return null;
    }
    public com.G.Q.Q.activation.LoginTask<TokenResponse> startLogin(String p0, String p1, String p2, String p3, boolean p4, String p5, Object p6, java.util.function.Consumer<com.G.Q.Q.activation.TokenResponse> p7, Object p8) {
        return null;
    }
    public <T> T unload() {
        return null;
    }
}
