// Declared from how the licensing files call it; it resolves and decodes nothing.
package com.G.Q.Q.login;

public class Session {
    public Session() {
    }
    public <T> T current() {
        return null;
    }
}
