// Declared from how the licensing files call it; it resolves and decodes nothing.
package com.G.Q.Q.login;

public class Consumers {
    public Consumers() {
    }
    public void forEach(java.util.function.Function p0) {
    }
}
