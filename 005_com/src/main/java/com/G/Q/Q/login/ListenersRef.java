// Declared from how the licensing files call it; it resolves and decodes nothing.
package com.G.Q.Q.login;

public class ListenersRef {
    public ListenersRef() {
    }
    public <T> T forEach(java.util.function.Function p0) {
        return null;
    }
}
