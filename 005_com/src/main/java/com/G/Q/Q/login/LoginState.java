// Declared from how the licensing files call it; it resolves and decodes nothing.
package com.G.Q.Q.login;

public enum LoginState {
    LOGGED_OUT, LOGGED_IN;
}
