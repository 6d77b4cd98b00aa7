// Declared from how the licensing files call it; it resolves and decodes nothing.
package com.auth.session;

public class ValidationHandler {
    public static final ValidationHandler HANDLER = new ValidationHandler();
    public ValidationHandler() {
    }
}
