// Declared from how the licensing files call it; it resolves and decodes nothing.
package com.G.Q.Q.activation;

public class MultiResultHandler implements com.G.Q.Q.activation.JsonHandler {
    public MultiResultHandler() {
    }
    public MultiResultHandler(Object p0, Object p1) {
    }
    public <T> T getResult() {
        return null;
    }
}
