// Declared from how the licensing files call it; it resolves and decodes nothing.
package com.product.core.licensing;

public class PendingHandler extends RuntimeException {
    public PendingHandler() {
    }
    public String getDetail() {
        return null;
    }
}
