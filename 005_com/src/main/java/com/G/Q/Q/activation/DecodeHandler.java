// Declared from how the licensing files call it; it resolves and decodes nothing.
package com.G.Q.Q.activation;

public class DecodeHandler implements java.lang.reflect.InvocationHandler {
    public Object invoke(Object proxy, java.lang.reflect.Method method, Object[] args) {
        return null;
    }
    public static final DecodeHandler INSTANCE = new DecodeHandler();
    public DecodeHandler() {
    }
}
