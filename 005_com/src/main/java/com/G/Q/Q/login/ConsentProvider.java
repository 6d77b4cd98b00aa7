// Declared from how the licensing files call it; it resolves and decodes nothing.
package com.G.Q.Q.login;

public class ConsentProvider {
    public ConsentProvider() {
    }
    public static <T> T getConsent(long p0) {
        return null;
    }
}
