// Declared from how the licensing files call it; it resolves and decodes nothing.
package com.G.Q.Q.login;

public class InputListener {
    public InputListener() {
    }
    public InputListener(Object p0, Object p1, Object p2, Object p3) {
    }
}
