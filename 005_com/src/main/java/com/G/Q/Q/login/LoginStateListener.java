// Declared from how the licensing files call it; it resolves and decodes nothing.
package com.G.Q.Q.login;

public class LoginStateListener implements java.util.function.Consumer {
    public void accept(Object t) {
    }
    public LoginStateListener() {
    }
    public LoginStateListener(Object p0, Object p1, Object p2) {
    }
}
