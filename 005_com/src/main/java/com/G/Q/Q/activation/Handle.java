// Declared from how the licensing files call it; it resolves and decodes nothing.
package com.G.Q.Q.activation;

public class Handle<P0> implements com.product.ide.licensing.Handle {
    public Handle() {
    }
}
