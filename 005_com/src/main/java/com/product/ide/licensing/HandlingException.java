// Declared from how the licensing files call it; it resolves and decodes nothing.
package com.product.ide.licensing;

public class HandlingException extends RuntimeException {
    public HandlingException() {
    }
}
