// Declared from how the licensing files call it; it resolves and decodes nothing.
package com.product.core.licensing;

public class Delegate {
    public Delegate() {
    }
    public String getContext() {
        return null;
    }
}
