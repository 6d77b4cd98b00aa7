// Declared from how the licensing files call it; it resolves and decodes nothing.
package com.G.Q.Q.login;

public class ListenerSource implements com.G.Q.Q.login.Listeners {
    public ListenerSource() {
    }
    public ListenerSource(Object p0, Object p1) {
    }
}
