// Declared from how the licensing files call it; it resolves and decodes nothing.
package com.product.plugin.core.activation;

public class ActivationException extends RuntimeException {
    public ActivationException() {
    }
}
