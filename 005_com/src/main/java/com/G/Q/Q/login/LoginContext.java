// Declared from how the licensing files call it; it resolves and decodes nothing.
package com.G.Q.Q.login;

public interface LoginContext {
    LoginContext EAPContext = null;
    LoginContext ManualLoginContext = null;
    LoginContext SimpleLoginContext = null;
    default <T> T getCardName(Object p0, long p1) {
        return null;
    }
    default String getText(long p0, Object p1) {
        return null;
    }
}
