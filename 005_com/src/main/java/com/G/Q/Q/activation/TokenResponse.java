// Declared from how the licensing files call it; it resolves and decodes nothing.
package com.G.Q.Q.activation;

public class TokenResponse {
    public TokenResponse() {
    }
    public com.G.Q.Q.listing.Account getAccount() {
        return null;
    }
    public <T> T getToken() {
        return null;
    }
    public static <T> T parse(Object p0) {
        return null;
    }
}
