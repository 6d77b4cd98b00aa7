// Declared from how the licensing files call it; it resolves and decodes nothing.
package com.G.Q.Q.login;

public class LoginFutureCallback {
    public LoginFutureCallback() {
    }
    public LoginFutureCallback(Object p0) {
    }
}
