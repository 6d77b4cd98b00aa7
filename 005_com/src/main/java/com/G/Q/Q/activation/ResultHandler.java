// Declared from how the licensing files call it; it resolves and decodes nothing.
package com.G.Q.Q.activation;

public class ResultHandler implements com.G.Q.Q.activation.JsonHandler {
    public static Object result;
    public ResultHandler() {
    }
    public ResultHandler(Object p0) {
    }
}
