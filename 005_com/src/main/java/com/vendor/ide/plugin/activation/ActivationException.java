// Declared from how the licensing files call it; it resolves and decodes nothing.
package com.vendor.ide.plugin.activation;

public class ActivationException {
    public ActivationException() {
    }
    public Throwable getCause() {
        return null;
    }
    public String getMessage() {
        return null;
    }
}
