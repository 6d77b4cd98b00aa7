// Declared from how the licensing files call it; it resolves and decodes nothing.
package com.G.Q.Q.activation;

public class GuardedCallback implements com.product.ide.licensing.CompletionCallback {
    public GuardedCallback() {
    }
    public GuardedCallback(Object p0, Object p1) {
    }
}
