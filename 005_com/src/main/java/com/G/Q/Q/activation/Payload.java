// Declared from how the licensing files call it; it resolves and decodes nothing.
package com.G.Q.Q.activation;

public class Payload {
    public Payload() {
    }
    public Payload(Object p0) {
    }
    public <T> T query(Object p0) {
        return null;
    }
}
