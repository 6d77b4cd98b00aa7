// Declared from how the licensing files call it; it resolves and decodes nothing.
package com.G.Q.Q.login;

public class ManualLoginListener {
    public ManualLoginListener() {
    }
    public ManualLoginListener(Object p0) {
    }
}
